/*
 * Collects an after-sales service request (problem description, phone number and contact name) and
 * posts it as JSON to the server. onCreate inflates the layout, and initView binds the widgets,
 * registers the activity as click listener for the back text and the confirm button, and starts an
 * asynchronous fetch of a heading text. widgeClick handles those two ids. On confirm it checks the
 * required fields in order and only then calls submitInfo, whose callback closes the screen on
 * success.
 */
package com.alvero.tm.activity.indexCu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.ServiceRequest;
import com.alvero.tm.request.TxtRequest;
import com.alvero.tm.response.ComResponse;
import com.alvero.tm.response.TxtResponse;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

public class ServiceActivity extends MsgActivity {

    private TextView mTextLeft;
    private TextView mTextCenter;
    private TextView mTextRight;
    private TextView mTextTitle;
    private EditText mEditDetail;
    private EditText mEditPhone;
    private EditText mEditName;
    private Button mBtnCofm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        initView();
    }

    @Override
    public void widgeClick(View v) {
        // Only the back text and the confirm button are handled; any other view id that reaches
        // here does nothing.
        switch (v.getId()) {
            case R.id.textLeft:
                finish();
                break;
            case R.id.btn_cofm:
                String detail = mEditDetail.getText().toString();
                String phone = mEditPhone.getText().toString();
                String name = mEditName.getText().toString();
                // The description is checked before the phone, so when both are empty only the
                // description prompt appears. The name is optional and is sent as an empty string
                // when blank.
                if (detail.isEmpty()) {
                    Toast("请输入详细的问题描述");
                } else if (phone.isEmpty()) {
                    Toast("请输入您的联系电话");
                } else {
                    submitInfo(detail, phone, name);
                }
                break;
        }
    }

    /**
     * Must run after setContentView, because every findViewById searches the inflated
     * activity_service layout.
     */
    private void initView() {
        mTextLeft = (TextView) findViewById(R.id.textLeft);
        mTextLeft.setOnClickListener(this);
        mTextRight = (TextView) findViewById(R.id.textRight);
        mTextCenter = (TextView) findViewById(R.id.textCenter);
        mEditDetail = (EditText) findViewById(R.id.editDetail);
        mEditPhone = (EditText) findViewById(R.id.editPhone);
        mEditName = (EditText) findViewById(R.id.editName);
        mBtnCofm = (Button) findViewById(R.id.btn_cofm);
        mBtnCofm.setOnClickListener(this);
        mTextCenter.setText("申请售后");
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        // The title request starts only after mTextTitle is bound, because its callback writes
        // straight into that field.
        getTxtTitle();
    }

    /**
     * Fetches the text stored under the key "serviceTitle" and shows it in mTextTitle. A network
     * failure shows the generic toast_0 message. A status other than "0" leaves the title as laid
     * out, with no message.
     */
    private void getTxtTitle(){
        TxtRequest request = new TxtRequest();
        request.setTxtid("serviceTitle");
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/txtGet")
                .content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<TxtResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast(getString(R.string.toast_0));
            }

            @Override
            public void onResponse(TxtResponse response, int id) {
                if(response.getStatus().equals("0")){
                    mTextTitle.setText(response.getPara().getTxt());
                }
            }
        });
    }

    /**
     * The wait dialog is shown before posting, and both callbacks dismiss it first, so it never
     * outlives the request. The uid comes from the AppApplication singleton, and detail, phone and
     * name go into setWtms, setLxdh and setLxr in that order.
     */
    private void submitInfo(String detail, String phone, String name) {
        showWaitDialog();
        ServiceRequest request = new ServiceRequest();
        request.setUid(AppApplication.get().getUid());
        request.setWtms(detail);
        request.setLxdh(phone);
        request.setLxr(name);
        OkHttpUtils.postString().url("http://203.0.113.20:8080/watchUnicom/shwtInput")
                .content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<ComResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissWaitDialog();
                Toast(getString(R.string.toast_0));
            }

            @Override
            public void onResponse(ComResponse response, int id) {
                dismissWaitDialog();
                // Status "0" shows the success toast and finishes the activity. Any other status
                // toasts the server's msg and keeps the form filled so the user can submit again.
                if(response.getStatus().equals("0")){
                    Toast("提交成功");
                    finish();
                } else {
                    Toast(response.getMsg());
                }
            }
        });
    }
}
