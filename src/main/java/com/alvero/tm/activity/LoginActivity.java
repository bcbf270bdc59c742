/*
 * Logs in the stored user id with a typed password. A confirm tap checks that the password is
 * present and that MatchUtis accepts it, then doLogin posts the request. Status 4100 saves the
 * returned IMEI and opens MainActivity, status 4102 opens BindWatchActivity, and any other status
 * shows the server message. Leaving through the top-left text or the back key clears the stored
 * IMEI before finishing.
 */
package com.alvero.tm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.LoginRequest;
import com.alvero.tm.response.LoginResponse;
import com.alvero.tm.utils.CommomUtils;
import com.alvero.tm.utils.MatchUtis;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

public class LoginActivity extends MsgActivity {
    private TextView textLeft;
    /**
     * Read once in onCreate from the application and sent as the login uid.
     */
    private String mUid = "";
    private EditText editPwd;
    private Button btnCofm;
    private TextView textForget;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mUid = AppApplication.get().getUid();
        textLeft = (TextView) findViewById(R.id.textLeft);
        editPwd = (EditText)findViewById(R.id.edit_pwd);
        btnCofm = (Button)findViewById(R.id.btn_cofm);
        textForget = (TextView) findViewById(R.id.text_forget);
        textLeft.setOnClickListener(this);
        btnCofm.setOnClickListener(this);
        textForget.setOnClickListener(this);
    }

    @Override
    public void widgeClick(View v) {
        switch (v.getId()){
            case R.id.textLeft:
                // Clears the saved IMEI by storing an empty string, the same step onKeyDown takes,
                // so both ways out leave the same state.
                AppApplication.get().saveImei("");
                finish();
                break;
            case R.id.btn_cofm:
                String pwd = editPwd.getText().toString();
                // The empty check runs first so an empty field gets its own message before the
                // format check in MatchUtis.
                if (pwd.isEmpty()){
                    Toast(getString(R.string.toast_15));
                    return;
                }
                if (!MatchUtis.isPassword(pwd)){
                    Toast(getString(R.string.toast_16));
                    return;
                }
                doLogin();
                break;
            case R.id.text_forget:
                startActivity(new Intent(LoginActivity.this,RsetPwdActivity.class));
                break;
        }
    }


    /**
     * Returns true for back so the default back handling does not also run; other keys fall
     * through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if(keyCode==KeyEvent.KEYCODE_BACK){
            AppApplication.get().saveImei("");
            finish();
            b= true;
        }else{
            b= super.onKeyDown(keyCode, event);
        }
        return b;
    }

    private void doLogin(){
        final String pwd = editPwd.getText().toString();
        LoginRequest request = new LoginRequest();
        request.setUid(mUid);
        request.setPwd(pwd);
        // The protocol version is fixed, while the software version comes from getVersion.
        request.setPver("1.0.1");
        request.setSver(getVersion(this));
        request.setLang(CommomUtils.getSystemLanguage());
        request.setCoopid("xq");
        request.setSetver("111");
        request.setDeviceToken(AppApplication.get().getDeviceToken());
        request.setNodeid("");
        showWaitDialog();
        OkHttpUtils.postString()
                .url("http://203.0.113.10:8080/watchApp/userLogin_p")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<LoginResponse>(new JsonResponseCallback()){

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(LoginResponse response, int id) {
                        dismissWaitDialog();
                        String pwd = editPwd.getText().toString();
                        // The field is read again when the response arrives, and its text is
                        // stored under "sp_pwd" before the status is checked.
                        AppApplication.get().SpSave("sp_pwd",pwd);
                        if (response.getStatus().equals("4100")){
                            // This screen is not finished on either success path, so it stays in
                            // the back stack under the next screen.
                            String imei = response.getPara().getImei();
                            AppApplication.get().saveImei(imei);
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                        }else if (response.getStatus().equals("4102")){
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, BindWatchActivity.class);
                            // Passes this class's fully qualified name as "fromType".
                            intent.putExtra("fromType",LoginActivity.class.getName());
                            startActivity(intent);
                        }else {
                            Toast(response.getMsg());
                        }


                    }
                });

    }


    /**
     * Returns the package's versionName. Any exception, such as a missing package or a null
     * versionName reaching toString, is printed and replaced by a fixed marker string, so callers
     * always get a non-null value.
     */
    private String getVersion(Context context) {
        String nowVersion = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            nowVersion = pinfo.versionName.toString();
        } catch (Exception e) {
            e.printStackTrace();
            nowVersion = "ERROR！";
        }
        return nowVersion;
    }


}
