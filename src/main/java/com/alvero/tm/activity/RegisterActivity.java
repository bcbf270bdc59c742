/*
 * Completes registration for the uid stored in the application. It requests an SMS code, which
 * starts a 180-second countdown that blocks repeat requests, and it checks the typed code and
 * password before sending the registration. A successful registration saves the password and uid,
 * then moves on to NickSetActivity. The countdown timer is cancelled when the screen is destroyed.
 */
package com.alvero.tm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.BindUserRequest;
import com.alvero.tm.request.GetSmsRequest;
import com.alvero.tm.response.GetSmsResponse;
import com.alvero.tm.response.Response;
import com.alvero.tm.utils.CommomUtils;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;
import xufeng.android.generalframework.utils.MyCountDownTimer;

public class RegisterActivity extends MsgActivity {
    private TextView textLeft,textRight,textCenter;

    private String mUid = "";

    private EditText editCode,editPwd;

    private Button btnGetCode,btnRegist;

    /**
     * Set false only after a successful code request and set back to true by the timer's onFinish;
     * while false, taps on the code button are ignored.
     */
    private boolean canGetCode = true;

    /**
     * Runs with no interval or duration until getSmsCode sets them just before start.
     */
    MyCountDownTimer timer = new MyCountDownTimer() {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 179,400 ms left shows 179 followed by the "second"
            // string.
            int miao = (int) (millisUntilFinished/1000);
            btnGetCode.setText(miao+getString(R.string.second));
        }

        @Override
        public void onFinish() {
            // Re-enables code requests and restores the button label once the countdown ends.
            canGetCode = true;
            btnGetCode.setText(getString(R.string.str_get_sms));
        }

        @Override
        public void onElse() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mUid=AppApplication.get().getUid();
        textLeft = (TextView)findViewById(R.id.textLeft);
        textRight=(TextView)findViewById(R.id.textRight);
        textCenter=(TextView)findViewById(R.id.textCenter);
        textCenter.setText(getString(R.string.str_binding_sms_number_text));
        editCode = (EditText)findViewById(R.id.edit_Code);
        btnGetCode = (Button)findViewById(R.id.btn_getCode);
        editPwd = (EditText)findViewById(R.id.edit_pwd);
        btnRegist = (Button)findViewById(R.id.btn_regist);
        textLeft.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnRegist.setOnClickListener(this);
    }

    @Override
    public void widgeClick(View v) {
        switch (v.getId()){
            case R.id.textLeft:
                finish();
                break;
            case R.id.btn_getCode:
                // A tap during the countdown does nothing and shows no message.
                if (canGetCode){
                    getSmsCode();
                }
                break;
            case R.id.btn_regist:
                String code =  editCode.getText().toString();
                String pwd = editPwd.getText().toString();
                if (code.isEmpty()){
                    Toast(getString(R.string.toast_3));
                    return;
                }
                // Only the length is checked: "12345" is rejected and any six characters pass.
                if (pwd.length()<6){
                    Toast(getString(R.string.register_toast));
                    return;
                }
                registUser(code,pwd);
                break;
        }
    }


    private void getSmsCode(){
        GetSmsRequest request = new GetSmsRequest();
        request.setUid(mUid);
        // The stored uid is also sent as the mobile number that receives the SMS.
        request.setMobile(mUid);
        showWaitDialog();
        OkHttpUtils.postString()
                .url("http://203.0.113.10:8080/watchApp/codeGet")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<GetSmsResponse>(new JsonResponseCallback()){

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(GetSmsResponse response, int id) {
                        dismissWaitDialog();
                        // Status "0": a 1000 ms interval over 180000 ms gives a three-minute
                        // countdown that updates the label about once per second.
                        if (response.getStatus().equals("0")){
                            canGetCode = false;
                            timer.setmCountdownInterval(1000);
                            timer.setmMillisInFuture(180000);
                            timer.start();
                        }else {
                            Toast(response.getMsg());
                        }
                    }
                });


    }

    private void registUser(String code,String pwd){
        BindUserRequest request = new BindUserRequest();
        request.setUid(mUid);
        request.setPwd(pwd);
        request.setCode(code);
        request.setLanguage(CommomUtils.getSystemLanguage());
        request.setDeviceToken(AppApplication.get().getDeviceToken());
        request.setCoopid("xq");
        showWaitDialog();
        OkHttpUtils.postString()
                .url("http://203.0.113.10:8080/watchApp/userReg")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<Response>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(Response response, int id) {
                        dismissWaitDialog();
                        if (response.getStatus().equals("0")){
                            // Reads the field again when the response arrives, stores it under
                            // "sp_pwd", and saves the uid before opening the nickname screen.
                            String pwd = editPwd.getText().toString();
                            AppApplication.get().SpSave("sp_pwd",pwd);
                            AppApplication.get().saveUid(mUid);
                            Intent intent = new Intent(RegisterActivity.this,NickSetActivity.class);
                            startActivity(intent);
                            finish();
                        }else {
                            Toast(response.getMsg());
                        }
                    }
                });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no further tick or finish callback updates this screen's button
        // after it is destroyed.
        timer.cancel();
    }


}
