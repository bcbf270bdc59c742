/*
 * Shows the user agreement text. onCreate binds the title bar and the content view, then getRulers
 * posts a JSON request for the text with id "userRulers" and fills the content view from the
 * reply. A wait dialog covers the request, and the back label closes the screen.
 */
package com.alvero.tm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.TxtRequest;
import com.alvero.tm.response.TxtResponse;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

/**
 * 用户协议
 */
public class UserRulersActivity extends MsgActivity {

    private TextView textLeft, textRight, textCenter;
    private TextView textContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_rulers);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        textContent = (TextView) findViewById(R.id.textContent);
        textCenter.setText(getString(R.string.rulers_title));
        // Only the left label gets a listener. textRight is looked up but is given no text or
        // handler here.
        textLeft.setOnClickListener(this);
        // Called last, after textContent is bound, because the response callback writes into it.
        getRulers();
    }

    @Override
    public void widgeClick(View v) {
        switch (v.getId()) {
            case R.id.textLeft:
                finish();
                break;
        }
    }

    //获取用户协议
    private void getRulers() {
        TxtRequest request = new TxtRequest();
        request.setTxtid("userRulers");
        // Both callback branches dismiss this dialog, so it does not outlive the request.
        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/txtGet")
                .content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<TxtResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissWaitDialog();
                Toast(getString(R.string.toast_0));
            }

            @Override
            public void onResponse(TxtResponse response, int id) {
                dismissWaitDialog();
                // Status "0" means success. Any other status shows the server's message as a toast
                // and leaves the content view unchanged.
                if (response.getStatus().equals("0")) {
                    textContent.setText(response.getPara().getTxt());
                } else {
                    Toast(response.getMsg());
                }
            }
        });
    }
}
