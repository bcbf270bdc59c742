package com.alvero.tm.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.activity.BindWatchActivity;
import com.alvero.tm.activity.MainActivity;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.WxLoginRequest;
import com.alvero.tm.response.LoginResponse;
import com.alvero.tm.utils.CommomUtils;
import com.alvero.tm.utils.MatchUtis;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

/**
 * 微信登录：填写手机号后登录 (extra extraCode 为微信授权 code)
 */
public class WXnumberActivity extends MsgActivity {

    private TextView textLeft, textRight, textCenter;
    private EditText editPhone;
    private Button btnCofm;
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_number);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        editPhone = (EditText) findViewById(R.id.edit_phone);
        btnCofm = (Button) findViewById(R.id.btn_cofm);
        textCenter.setText(getString(R.string.wx_number_title));
        textLeft.setOnClickListener(this);
        btnCofm.setOnClickListener(this);

        if (getIntent().getStringExtra("extraCode") != null) {
            code = getIntent().getStringExtra("extraCode");
        }
    }

    @Override
    public void widgeClick(View v) {
        switch (v.getId()) {
            case R.id.textLeft:
                finish();
                break;
            case R.id.btn_cofm:
                String phone = editPhone.getText().toString();
                if (!MatchUtis.isPhoneNum(phone)) {
                    Toast(getString(R.string.uidcheck_toast1));
                    return;
                }
                wxLogin(phone);
                break;
        }
    }

    //微信登录
    private void wxLogin(final String mobile) {
        WxLoginRequest request = new WxLoginRequest();
        request.setCode(code);
        request.setUid(mobile);
        request.setMobile(mobile);
        request.setPver("1.0.1");
        request.setSver(getVersion(this));
        request.setLang(CommomUtils.getSystemLanguage());
        request.setCoopid("xq");
        request.setSetver("111");
        request.setDeviceToken(AppApplication.get().getDeviceToken());
        request.setNodeid("");
        showWaitDialog();
        OkHttpUtils.postString()
                .url("http://203.0.113.10:8080/watchApp/wxLogin_p")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<LoginResponse>(new JsonResponseCallback()) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(LoginResponse response, int id) {
                        dismissWaitDialog();
                        if (response.getStatus().equals("4100")) {
                            AppApplication.get().saveUid(mobile);
                            AppApplication.get().saveImei(response.getPara().getImei());
                            startActivity(new Intent(WXnumberActivity.this, MainActivity.class));
                            finish();
                        } else if (response.getStatus().equals("4102")) {
                            AppApplication.get().saveUid(mobile);
                            Intent intent = new Intent(WXnumberActivity.this, BindWatchActivity.class);
                            intent.putExtra("fromType", WXnumberActivity.class.getName());
                            startActivity(intent);
                            finish();
                        } else {
                            Toast(response.getMsg());
                        }
                    }
                });
    }

    private String getVersion(Context context) {
        String nowVersion = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            nowVersion = pinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            nowVersion = "ERROR！";
        }
        return nowVersion;
    }
}
