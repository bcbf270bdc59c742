/*
 * Full-screen splash that waits for three events before leaving: a 2-second timer, the ad-image
 * request and the menu-config request. Each event calls checkShowAdv, which counts calls in flgGo
 * and acts only on the third. If an ad image URL arrived, an ad dialog is shown and its dismissal
 * moves on. Otherwise the next screen opens at once. The config request stores route URLs for menu
 * entries through AppConent.
 */
package com.alvero.tm.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.WindowManager;

import com.alvero.tm.R;
import com.alvero.tm.bean.ConfigPara;
import com.alvero.tm.config.AppConent;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.dialog.SplashAdvDialog;
import com.alvero.tm.request.CommRequest;
import com.alvero.tm.request.ImgRequest;
import com.alvero.tm.response.CommConfigResponse;
import com.alvero.tm.response.ImgResponse;
import com.alvero.tm.utils.TimeUtils;

import java.util.Iterator;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;
import xufeng.android.generalframework.utils.HLog;

public class SplashActivity extends Activity {

	/**
	 * Counts calls to checkShowAdv that arrived before all three events had finished. It goes 0,
	 * 1, 2, and the call that finds it at 2 proceeds.
	 */
	private int flgGo = 0;//记录已经请求完配置的数量
	/**
	 * Equals the number of events (three) minus one, because the final caller moves on instead of
	 * incrementing.
	 */
	private final int canGoNext = 2;
	/**
	 * Stays empty when the ad request fails or returns no entries, and then no ad is shown.
	 */
	private String adImgUrl = "";
	private String htmlUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HLog.d("TIME", SplashActivity.class.getName() + System.currentTimeMillis());
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		// The timer starts before either request is sent, so the screen shows for at least about 2
		// seconds even if both replies come back sooner.
		timer.start();
		getAdvImg();
		getCommomConfig();
	}

	private void getAdvImg() {
		 ImgRequest req=new ImgRequest();
		 req.setImgid("splashAdv");
		OkHttpUtils.postString()
				 .url("http://203.0.113.2:8080/watchUnicom/imgUrlGet")
				 .content(GsonUtils.toJsonStr(req))
				 .build()
				 .execute(new ResponseCallBack<ImgResponse>(new JsonResponseCallback()) {
					 @Override
					 public void onError(Call call, Exception e, int i) {

						 // A failed ad request still counts as a finished event, so the splash
						 // never waits forever on this call.
						 checkShowAdv();
					 }

					 @Override
					 public void onResponse(ImgResponse imgResponse, int i) {
						 // Only the first returned entry is used. Its image URL and link URL are
						 // passed to the ad dialog later.
						 if (imgResponse.getStatus().equals("0")&&imgResponse.getPara().size()>0){
							 adImgUrl=imgResponse.getPara().get(0).getImgurl();
							 htmlUrl=imgResponse.getPara().get(0).getLinkurl();
						 }
						 checkShowAdv();
					 }
				 });
	}

	/**
	 * 获取各个栏目的路由
	 */
	public void getCommomConfig() {
		if (!TimeUtils.getToday().equals(TimeUtils.getToday()+"1")){
			// Stores today's date under "sp_day" before the menu request is sent.
			AppApplication.get().SpSave("sp_day",TimeUtils.getToday());
			CommRequest commmonRequest = new CommRequest();
			commmonRequest.setUid(AppApplication.get().getUid());
			OkHttpUtils.postString().url("http://203.0.113.1:8080/watchApp/menuGet").content(GsonUtils.toJsonStr(commmonRequest)).build().execute(new ResponseCallBack<CommConfigResponse>(new JsonResponseCallback()) {
				@Override
				public void onError(Call call, Exception e, int which) {
					checkShowAdv();
				}

				@Override
				public void onResponse(CommConfigResponse response, int which) {
					// Each configured menuid is matched to an AppConent setter that saves its
					// htmlurl. menuids not listed here are skipped.
					if (response != null && response.getStatus().equals("0") && response.getPara() != null) {
						Iterator<ConfigPara> listIt = response.getPara().iterator();
						while (listIt.hasNext()) {
							ConfigPara configPara = listIt.next();
							if (configPara.getMenuid().equals("checkAdmin")) {
								AppConent.saveCheckName(configPara.getHtmlurl());
							} else if (configPara.getMenuid().equals("checkNameProcess")) {
								AppConent.saveRelaName(configPara.getHtmlurl());
							} else if (configPara.getMenuid().equals("meAboutUs")) {
								AppConent.saveAboutUs(configPara.getHtmlurl());
							} else if (configPara.getMenuid().equals("meHelp")) {
								AppConent.saveCommHelp(configPara.getHtmlurl());
							} else if (configPara.getMenuid().equals("cubTitle")) {
								AppConent.saveCubTitle(configPara.getHtmlurl());
							}
						}
					}
					// Counted as finished whatever the status, so a rejected config reply does not
					// stop navigation.
					checkShowAdv();
				}
			});
		}
	}
	private void checkShowAdv() {
		// For example, if the ad reply comes first (0→1) and the config reply comes second (1→2),
		// the timer's onFinish finds 2 and navigates. Any order of the three events works the same
		// way.
		if (flgGo==canGoNext){
			if (!(adImgUrl==null||adImgUrl.isEmpty())){
				// The next activity is started from the dismiss listener, so the user stays on the
				// splash until the ad dialog closes.
				SplashAdvDialog dialog =new SplashAdvDialog(SplashActivity.this,adImgUrl,htmlUrl);
				dialog.show();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						toNextActivity();
					}
				});
			}else {
				toNextActivity();
			}
		}else {
			flgGo++;
		}
	}

	private void toNextActivity() {
		Intent ints = new Intent();
		ints.setClass(SplashActivity.this, UidCheckActivity.class);
		startActivity(ints);
		// Finishing the splash keeps it out of the back stack.
		this.finish();
	}


	CountDownTimer timer=new CountDownTimer(2000,1000) {
		@Override
		public void onTick(long millisUntilFinished) {

		}
		@Override
		public void onFinish() {
			// Skips the check if the activity is already closing, so it does not show a dialog or
			// start an activity from a finishing screen.
			if (!SplashActivity.this.isFinishing()){
				checkShowAdv();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels any pending countdown so onFinish cannot run after the activity is destroyed.
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
}
