/*
 * Builds a menu page of service entries, most of which open another screen. One entry instead
 * cancels the watch's phone number after a confirmation. After the view is created, initView makes
 * this fragment the click listener of every entry, and a text request fills the caption from the
 * server. onClick routes by view id; the cancel entry goes through showCancleDialog, whose
 * positive button calls canclePhone, and the server's answer is reported as a toast.
 */
package com.alvero.tm.activity.indexCu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.request.CanclePhoneRequest;
import com.alvero.tm.request.TxtRequest;
import com.alvero.tm.response.ComResponse;
import com.alvero.tm.response.TxtResponse;

import okhttp3.Call;

import xufeng.android.generalframework.activity.BaseFragment;
import xufeng.android.generalframework.dialog.AlertDialog;
import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

public class CuFragment extends BaseFragment implements View.OnClickListener {
    private TextView mTextCenter;
    private RelativeLayout mRelateRecharge;
    private RelativeLayout mRelateService;
    private RelativeLayout mRelateOldtonew;
    private RelativeLayout mRelateAaaa;
    private RelativeLayout mRelateRelayName;
    private RelativeLayout mRelateCheckName;
    private RelativeLayout mRelateCanclePhone;
    private RelativeLayout mRelateUnQuery;
    private TextView mCubText;

    private View view;
    /**
     * The host activity, captured in onCreateView. Intents, dialogs and the error string later use
     * it, so it is null until the view has been created.
     */
    private Context context;

    /**
     * Returns a fresh instance on each call, with no arguments set.
     */
    public static CuFragment getInstance() {
        return new CuFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout parameters are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_cu, null);
        context = this.getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        getTxtTitle();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall to the default branch and do nothing. The cancel entry opens a
        // confirmation instead of a screen.
        switch (v.getId()) {
            default:
                break;
            case R.id.relateRecharge:
                this.startActivity(new Intent(context, ReChargeActivity.class));
                break;
            case R.id.relateService:
                this.startActivity(new Intent(context, ServiceActivity.class));
                break;
            case R.id.relateOldtonew:
                this.startActivity(new Intent(context, Old2NewActivity.class));
                break;
            case R.id.relateAaaa:
                this.startActivity(new Intent(context, AaaaActivity.class));
                break;
            case R.id.relateRelayName:
                this.startActivity(new Intent(context, CheckNameProcessActivity.class));
                break;
            case R.id.relateCheckName:
                this.startActivity(new Intent(context, QuickCheckNameActivity.class));//快速实名认证
                break;
            case R.id.relateCanclePhone:
                showCancleDialog();
                break;
            case R.id.relateUnQuery:
                this.startActivity(new Intent(context, UnQueryActivity.class));
                break;
        }
    }

    private void initView(View view){
        mTextCenter = (TextView) view.findViewById(R.id.textCenter);
        mRelateRecharge = (RelativeLayout) view.findViewById(R.id.relateRecharge);
        mRelateRecharge.setOnClickListener(this);
        mRelateService = (RelativeLayout) view.findViewById(R.id.relateService);
        mRelateService.setOnClickListener(this);
        mRelateOldtonew = (RelativeLayout) view.findViewById(R.id.relateOldtonew);
        mRelateOldtonew.setOnClickListener(this);
        mRelateAaaa = (RelativeLayout) view.findViewById(R.id.relateAaaa);
        mRelateAaaa.setOnClickListener(this);
        mRelateRelayName = (RelativeLayout) view.findViewById(R.id.relateRelayName);
        mRelateRelayName.setOnClickListener(this);
        mRelateCheckName = (RelativeLayout) view.findViewById(R.id.relateCheckName);
        mRelateCheckName.setOnClickListener(this);
        mRelateCanclePhone = (RelativeLayout) view.findViewById(R.id.relateCanclePhone);
        mRelateCanclePhone.setOnClickListener(this);
        mRelateUnQuery = (RelativeLayout) view.findViewById(R.id.relateUnQuery);
        mRelateUnQuery.setOnClickListener(this);
        mCubText = (TextView) view.findViewById(R.id.cubText);
    }

    /**
     * showdialog
     */
    private void showCancleDialog(){
        // The message includes the watch's current mobile number. The negative handler is empty,
        // so declining sends no request.
        AlertDialog dilaog = new AlertDialog(context);
        dilaog.builder();
        dilaog.setTitle(getString(R.string.dialog_msg));
        dilaog.setMsg("确定将号码:" + AppApplication.get().getWatch().getMobile() + "进行注销吗？");
        dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canclePhone();
            }
        });

        dilaog.setNegativeButton(getString(R.string.dialog_Negative), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dilaog.show();
    }

    /**
     * 注销
     */
    private void canclePhone(){
        // Sends the user id and the same mobile number shown in the dialog, and dismisses the wait
        // dialog on both error and response. An error shows no message, while a status other than
        // "0" shows the server's msg text.
        this.showWaitDialog();
        CanclePhoneRequest request = new CanclePhoneRequest();
        request.setUid(AppApplication.get().getUid());
        request.setMobile(AppApplication.get().getWatch().getMobile());
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchUnicom/cancelWatchNum")
                .content(GsonUtils.toJsonStr(request)).build()
                .execute(new ResponseCallBack<ComResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        CuFragment.this.dismissWaitDialog();
                    }

                    @Override
                    public void onResponse(final ComResponse response,int id) {
                        CuFragment.this.dismissWaitDialog();
                        if(response.getStatus().equals("0")){
                            CuFragment.this.Toast("注销成功");
                        }else{
                            CuFragment.this.Toast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * 获取标题
     */
    private void getTxtTitle(){
        // Asks for the text entry with the key cubTitle. Status "0" puts the returned text into
        // mCubText, any other status leaves it unchanged, and a failure shows the generic toast.
        TxtRequest request = new TxtRequest();
        request.setTxtid("cubTitle");
        OkHttpUtils.postString().url("http://203.0.113.11:8080/watchApp/txtGet")
                .content(GsonUtils.toJsonStr(request)).build()
                .execute(new ResponseCallBack<TxtResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        CuFragment.this.Toast(context.getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(final TxtResponse response,int id) {
                        if(response.getStatus().equals("0")){
                            mCubText.setText(response.getPara().getTxt());
                        }
                    }
                });
    }
}
