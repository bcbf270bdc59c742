/*
 * Receives WeChat SDK callbacks and turns a successful auth code into a backend login. With a
 * stored uid, onResp calls wxLogin directly; otherwise it hands the code to WXnumberActivity,
 * which collects a phone number and calls the same static wxLogin. wxLogin posts a JSON request
 * behind a wait dialog and, depending on the status, opens MainActivity or BindWatchActivity and
 * stores the uid in AppApplication. The finishAlways flag decides whether the calling screen also
 * closes when the login fails.
 */
package com.alvero.tm.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.alvero.tm.R;
import com.alvero.tm.activity.BindWatchActivity;
import com.alvero.tm.activity.MainActivity;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.WxLoginRequest;
import com.alvero.tm.response.LoginResponse;
import com.alvero.tm.utils.CommomUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

/**
 * 微信回调：拿到授权 code 后登录；还不知道用户手机号时先到 WXnumberActivity 填写
 */
public class WXEntryActivity extends MsgActivity implements IWXAPIEventHandler {

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // When the SDK does not handle the launching intent there is no callback to wait for, so
        // the screen closes at once.
        if (!mApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void widgeClick(View v) {
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests sent from WeChat are not processed; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any response other than a successful auth goes to the else branch, including a
        // successful response of another type.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            String code = ((SendAuth.Resp) baseResp).code;
            String mobile = AppApplication.get().getUid();
            // The stored uid doubles as the phone number sent to the backend; without one, the
            // code travels to WXnumberActivity as the extra extraCode.
            if (mobile == null || mobile.isEmpty()) {
                Intent intent = new Intent(this, WXnumberActivity.class);
                intent.putExtra("extraCode", code);
                startActivity(intent);
                finish();
            } else {
                // finishAlways is true because this screen has no input to retry with, so every
                // outcome closes it.
                wxLogin(this, code, mobile, true);
            }
        } else {
            // A user cancel closes silently; every other failure shows wx_login_fail first.
            if (baseResp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast(getString(R.string.wx_login_fail));
            }
            finish();
        }
    }

    /**
     * 微信登录 (一次): 4100 进主页, 4102 去绑定手表 (fromType 为发起登录的界面), 之后关闭该界面;
     * 其他结果提示后, finishAlways 时也关闭
     */
    static void wxLogin(final MsgActivity host, String code, final String mobile, final boolean finishAlways) {
        WxLoginRequest request = new WxLoginRequest();
        request.setCode(code);
        request.setUid(mobile);
        request.setMobile(mobile);
        request.setPver("1.0.1");
        request.setSver(getVersion(host));
        request.setLang(CommomUtils.getSystemLanguage());
        request.setCoopid("xq");
        request.setSetver("111");
        request.setDeviceToken(AppApplication.get().getDeviceToken());
        request.setNodeid("");
        // Shown before the request and dismissed first in both callbacks, so neither outcome
        // leaves it on screen.
        host.showWaitDialog();
        OkHttpUtils.postString()
                .url("http://203.0.113.10:8080/watchApp/wxLogin_p")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<LoginResponse>(new JsonResponseCallback()) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        host.dismissWaitDialog();
                        host.Toast(host.getString(R.string.toast_0));
                        if (finishAlways) {
                            host.finish();
                        }
                    }

                    @Override
                    public void onResponse(LoginResponse response, int id) {
                        host.dismissWaitDialog();
                        if (response.getStatus().equals("4100")) {
                            // The uid is saved only on 4100 or 4102, so a number the backend
                            // rejects is never stored.
                            AppApplication.get().saveUid(mobile);
                            AppApplication.get().saveImei(response.getPara().getImei());
                            host.startActivity(new Intent(host, MainActivity.class));
                        } else if (response.getStatus().equals("4102")) {
                            AppApplication.get().saveUid(mobile);
                            Intent intent = new Intent(host, BindWatchActivity.class);
                            // fromType carries the host's class name, so with the shown callers
                            // BindWatchActivity receives either WXEntryActivity or
                            // WXnumberActivity.
                            intent.putExtra("fromType", host.getClass().getName());
                            host.startActivity(intent);
                        } else {
                            host.Toast(response.getMsg());
                            // With finishAlways false the host stays open after the message, which
                            // lets WXnumberActivity's user correct the number and try again.
                            if (!finishAlways) {
                                return;
                            }
                        }
                        host.finish();
                    }
                });
    }

    /**
     * Returns the installed versionName, or the text ERROR！ when the package lookup throws.
     */
    private static String getVersion(Context context) {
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
