package com.alvero.tm.activity.indexHome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.CommRequest;
import com.alvero.tm.response.InviteCodeResponse;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

/**
 * 邀请好友
 */

public class InvateFmActivity extends MsgActivity {
    private TextView textLeft, textRight, textCenter;
    private Button btnCofm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invatefm);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        btnCofm = (Button) findViewById(R.id.btn_cofm);

        textLeft.setOnClickListener(this);
        textCenter.setText(getString(R.string.invate_title));
        btnCofm.setOnClickListener(this);
    }

    @Override
    public void widgeClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cofm:
                getCode();
                break;
            case R.id.textLeft:
                finish();
                break;
            default:
        }
    }

    /**
     * 获取code
     */
    private void getCode() {
        CommRequest request = new CommRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        showWaitDialog();
        OkHttpUtils.postString()
                .url("http://203.0.113.10:8080/watchApp/inviteNew")
                .content(GsonUtils.toJsonStr(request))
                .build().execute(new ResponseCallBack<InviteCodeResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissWaitDialog();
                Toast(getString(R.string.toast_0));
            }

            @Override
            public void onResponse(InviteCodeResponse response, int id) {
                dismissWaitDialog();
                if (response.getStatus().equals("0")) {
                    Intent intent = new Intent();
                    intent.setClass(InvateFmActivity.this, InvateShareActivity.class);
                    intent.putExtra("extraCode", response.getInvite());
                    startActivity(intent);
                } else {
                    Toast(response.getMsg());
                }
            }
        });
    }

}
