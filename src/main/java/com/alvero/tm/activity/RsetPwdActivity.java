/*
 * Resets the signed-in user's password in two steps: an SMS code is requested and then checked
 * against the server, and only after that succeeds is the new password posted. Each request
 * serializes a request object to JSON and posts it with OkHttpUtils, and a status of "0" in the
 * reply counts as success. The timer field and canGetCode work together to lock the get-code
 * button for the length of a countdown after a code is sent. Every network call shows the wait
 * dialog, and the dialog is closed once that step's chain of requests ends.
 */
package com.alvero.tm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.CheckCodeRequest;
import com.alvero.tm.request.EditPwdRequest;
import com.alvero.tm.request.GetSmsRequest;
import com.alvero.tm.response.ComResponse;
import com.alvero.tm.response.GetSmsResponse;
import com.alvero.tm.utils.MatchUtis;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;
import xufeng.android.generalframework.utils.MyCountDownTimer;

public class RsetPwdActivity extends MsgActivity {

    private TextView textLeft;
    private TextView textRight;
    private TextView textCenter;
    private EditText editCode; //验证码
    private Button btnGetCode;
    private EditText editPwd;
    private Button btnRegist;
    /**
     * Set to false when the server accepts an SMS request, and set back to true only by the
     * timer's onFinish, so there is at most one code request per countdown.
     */
    private boolean canGetCode=true;  // 记录是否可以点击 验证码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the register layout and changes its title and button text below to fit the reset
        // flow.
        setContentView(R.layout.activity_register);
        textLeft=(TextView)findViewById(R.id.textLeft);
        textRight=(TextView)findViewById(R.id.textRight);
        textCenter=(TextView)findViewById(R.id.textCenter);
        editCode=(EditText)findViewById(R.id.edit_Code);
        btnGetCode=(Button)findViewById(R.id.btn_getCode);
        editPwd=(EditText)findViewById(R.id.edit_pwd);
        btnRegist=(Button)findViewById(R.id.btn_regist);

        textLeft.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnRegist.setOnClickListener(this);

        textCenter.setText(getString(R.string.str_login_psw));
        btnRegist.setText(getString(R.string.str_complete));

    }




    @Override
    public void widgeClick(View v) {
        switch (v.getId()) {
            case R.id.textLeft:
                finish();
                break;
            case R.id.btn_getCode:
                // While the countdown runs, clicks on the button do nothing, so no second request
                // is sent before the timer ends.
                if (canGetCode){
                    getSmsCode();
                }
                break;
            case R.id.btn_regist:
                // The checks run in order: empty code, then empty password, then password format,
                // and each shows its own toast. checkCode is reached only when all three pass.
                String code = editCode.getText().toString();
                String pwd = editPwd.getText().toString();
                if (code.isEmpty()) {
                    Toast(getString(R.string.toast_3));
                } else if (pwd.isEmpty()) {
                    Toast(getString(R.string.reset_toast1));
                } else if (!MatchUtis.isPassword(pwd)) {
                    Toast(getString(R.string.register_toast));
                } else {
                    checkCode();
                }
                break;
        }
    }
    private void getSmsCode() {
        GetSmsRequest req=new GetSmsRequest();
        req.setUid(AppApplication.get().getUid());
        // UidCheckActivity saves the entered phone number as the uid, so the same value fills both
        // the uid and the mobile field.
        req.setMobile(AppApplication.get().getUid());
        showWaitDialog();
        OkHttpUtils.postString()
                .url("http://203.0.113.1:8080/watchApp/codeGet")
                .content(GsonUtils.toJsonStr(req))
                .build()
                .execute(new ResponseCallBack<GetSmsResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(GetSmsResponse getSmsResponse, int i) {
                        dismissWaitDialog();
                        // Only status "0" starts the lockout. Any other status shows the server's
                        // message and leaves the button usable.
                        if (getSmsResponse.getStatus().equals("0")){
                            canGetCode=false;
                            timer.setmCountdownInterval(1000);
                            // 180000 ms with a 1000 ms interval gives a countdown of about three
                            // minutes, with the label updated once per second.
                            timer.setmMillisInFuture(180000);
                            timer.start();
                        }else {
                            Toast(getSmsResponse.getMsg());
                        }
                    }
                });
    }


    /**
     * Shared countdown for the get-code button. getSmsCode sets its timing before starting it, and
     * onDestroy cancels it.
     */
    MyCountDownTimer timer=new MyCountDownTimer() {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the leftover milliseconds, so 179400 ms left shows as 179.
            int miao=(int)(millisUntilFinished/1000);
            btnGetCode.setText(miao+getString(R.string.second));
        }

        @Override
        public void onElse() {

        }

        @Override
        public void onFinish() {
            // Unlocks the button and restores its original label after the countdown ends.
            canGetCode=true;
            btnGetCode.setText(getString(R.string.str_get_sms));
        }
    };






    /**
     * 验证短信验证码
     */
    private void checkCode() {

        // The code is read again from the field when the request is built, and is not passed in
        // from widgeClick.
        String code = editCode.getText().toString();
        CheckCodeRequest req=new CheckCodeRequest();
        req.setMobile(AppApplication.get().getUid());
        req.setUid(AppApplication.get().getUid());
        req.setCode(code);
        showWaitDialog();
        OkHttpUtils.postString()
                .url("http://203.0.113.1:8080/watchApp/codeCheck")
                .content(GsonUtils.toJsonStr(req))
                .build()
                .execute(new ResponseCallBack<ComResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(ComResponse comResponse, int i) {

                        // On success the wait dialog stays open, because resetPwd goes on with the
                        // next request and closes the dialog in its own callbacks.
                        if (comResponse.getStatus().equals("0")){
                            resetPwd();
                        }else {
                            dismissWaitDialog();
                            Toast(comResponse.getMsg());
                        }
                    }
                });

    }

    /**
     *  设置密码
     */
    private void resetPwd() {
        String pwd = editPwd.getText().toString();
        EditPwdRequest req=new EditPwdRequest();
        // The form has a single password field, so the same value is sent as both pwd1 and pwd2.
        req.setPwd1(pwd);
        req.setPwd2(pwd);
        req.setUid(AppApplication.get().getUid());
        OkHttpUtils.postString()
                .url("http://203.0.113.1:8080/watchApp/pwdEdit")
                .content(GsonUtils.toJsonStr(req))
                .build()
                .execute(new ResponseCallBack<ComResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(ComResponse comResponse, int i) {
                        dismissWaitDialog();
                        // On success the activity closes. On failure it stays open with the
                        // entered values so the user can try again.
                        if (comResponse.getStatus().equals("0")){
                            Toast(getString(R.string.reset_toast2));
                            finish();
                        }else {
                            Toast(comResponse.getMsg());
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTick and onFinish do not update the button after the activity
        // is destroyed.
        timer.cancel();
    }
}
