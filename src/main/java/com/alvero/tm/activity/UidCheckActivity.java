/*
 * Entry screen where the user enters a phone number. The server's userIDCheck reply decides
 * whether the user goes to LoginActivity or RegisterActivity, and the number is saved as the
 * app-wide uid first. If AppApplication already holds a non-empty getImie value on resume, it goes
 * straight to MainActivity. It also opens the user-agreement screen and starts a WeChat
 * authorization request. The back key sends the task to the background.
 */
package com.alvero.tm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.UidCheckRequest;
import com.alvero.tm.response.ComResponse;
import com.alvero.tm.utils.CommomUtils;
import com.alvero.tm.utils.MatchUtis;
import com.alvero.tm.views.StateButton;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;
import xufeng.android.generalframework.utils.HLog;
import xufeng.android.generalframework.utils.StatusBarUtil;

public class UidCheckActivity extends MsgActivity {
	private TextView mTextRulers;
	private StateButton mBtnLogin;
	private EditText mEdPwd;
	private ImageView loginpswIvWecha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uidcheck);
		HLog.d("TIME", UidCheckActivity.class.getName() + System.currentTimeMillis());
		mEdPwd = (EditText) this.findViewById(R.id.loginpsw_ed_psw);
		mBtnLogin = (StateButton) this.findViewById(R.id.loginpsw_but_login);
		loginpswIvWecha =(ImageView)this.findViewById(R.id.loginpsw_iv_wecha);
		mTextRulers=(TextView)this.findViewById(R.id.textRulers);

		mBtnLogin.setOnClickListener(this);
		loginpswIvWecha.setOnClickListener(this);
		mTextRulers.setOnClickListener(this);
		// Binds the login button to the phone field. ifCanClick on this button later decides
		// whether a click is handled.
		mBtnLogin.setEditListener(mEdPwd);
		new StatusBarUtil().setColor(this,Color.WHITE);//沉浸状态栏
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen while the value is set opens
		// MainActivity again. This activity is not finished here.
		if (AppApplication.get().getImie()!=null&&!AppApplication.get().getImie().isEmpty()){
			Intent ints = new Intent(UidCheckActivity.this, MainActivity.class);
			startActivity(ints);
		}
	}

	@Override
	public void widgeClick(View v) {
		if (v.getId() == R.id.loginpsw_but_login) {
			if (mBtnLogin.ifCanClick()) {
				final String phone = mEdPwd.getText().toString();
				// The number is checked locally before any request, and a failed check only shows
				// a toast.
				if (!MatchUtis.isPhoneNum(phone)) {
					Toast(getString(R.string.uidcheck_toast1));
					return;
				}
				UidCheckRequest uidCheckRequest = new UidCheckRequest();
				uidCheckRequest.setUid(phone);
				uidCheckRequest.setLanguage(CommomUtils.getSystemLanguage());
				showWaitDialog();
				OkHttpUtils
						.postString()
						.url("http://203.0.113.1:8080/watchApp/userIDCheck")
						.content(GsonUtils.toJsonStr(uidCheckRequest))
						.build()
						.execute(new ResponseCallBack<ComResponse>(new JsonResponseCallback()) {

							@Override
							public void onError(Call call, Exception e, int id) {
								dismissWaitDialog();
								Toast(getString(R.string.toast_0));
							}

							@Override
							public void onResponse(ComResponse response, int id) {
								dismissWaitDialog();
								Intent ints = new Intent();
								// The uid is saved before the branch, so LoginActivity,
								// RegisterActivity and RsetPwdActivity all read this number
								// through AppApplication.
								AppApplication.get().saveUid(phone);
								// A re of "0" sends the user to login, and any other value sends
								// them to registration. The reply's status field is not checked
								// here.
								if (response.getRe().equals("0"))
									ints.setClass(UidCheckActivity.this, LoginActivity.class);
								else  {
									ints.setClass(UidCheckActivity.this, RegisterActivity.class);
								}
								startActivity(ints);
							}

						});
			}

		}else if (v.getId()==R.id.textRulers){
			// 用户协议
			startActivity(new Intent(this,UserRulersActivity.class));
		}else if (v.getId()==R.id.loginpsw_iv_wecha){
			// The app is registered with the same id it was created with before isWXAppInstalled
			// and sendReq are called.
			IWXAPI mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
			mApi.registerApp("YOUR_WECHAT_APP_ID");
			if (mApi != null && mApi.isWXAppInstalled()) {
				final SendAuth.Req req = new SendAuth.Req();
				// Asks WeChat for the user-info scope. The state string is sent with the request
				// and returned in WeChat's reply.
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo_test_neng";
				mApi.sendReq(req);
			} else {
				// If WeChat is not installed, only a toast is shown and no request is sent.
				Toast.makeText(this, getString(R.string.uidcheck_toast2), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back moves the whole task to the background and keeps this activity alive instead of
			// finishing it.
			moveTaskToBack(true);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		// Returns true for back, which consumes the key. Other keys return whatever the superclass
		// handler returns.
		return result;
	}
}
