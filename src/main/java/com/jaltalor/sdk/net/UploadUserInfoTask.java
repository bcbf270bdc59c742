/*
 * Posts user information to the URL given as the first argument to execute, and reports to an
 * UploadUserInfoListener on the UI thread. A 200 reply is parsed as a BaseResult. The server's
 * message and status go to onSuccess only when the status is "true". An unparseable reply or a
 * non-200 code calls onError with the status "false".
 */
package com.jaltalor.sdk.net;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.jaltalor.sdk.UploadUserInfoListener;
import com.jaltalor.sdk.model.BaseResult;
import com.jaltalor.sdk.model.HttpEntity;

import java.util.Map;

/**
 * 用户上传信息的异步网络请求任务
 *
 * @hide
 */
public class UploadUserInfoTask extends AsyncTask<Object, Void, HttpEntity> {
	/**
	 * The same tag string as the init task, so both tasks' logs appear under one tag.
	 */
	private static final String TAG = "JaltalorSdkInitTask";
	private Map<String, String> mParams;
	private UploadUserInfoListener mListener;

	/**
	 * @param jaltalorServiceListener  上传用户信息Ｌｉｓｔｅｎｅｒ
	 * @param params                post请求的参数
	 */
	public UploadUserInfoTask(UploadUserInfoListener jaltalorServiceListener, Map<String, String> params) {
		this.mListener = jaltalorServiceListener;
		this.mParams = params;
	}

	@Override
	protected HttpEntity doInBackground(Object... params) {
		return HttpClientUtils.getInstance().getInfoPost(mParams, String.valueOf(params[0]),false);
	}

	@Override
	protected void onPostExecute(HttpEntity httpEntity) {
		if (mListener != null) {
			if (httpEntity.getStatusCode() == 200) {
				String responseString = httpEntity.getContent();
				BaseResult result = BaseResult.parse(responseString);
				if (result == null) {
					//实体创建失败
					String errMsg = "Server response null";
					mListener.onError(errMsg, "false");
					Log.e(TAG, errMsg);
				} else {
					// A missing status is treated as "false", so it goes to onError.
					String status = TextUtils.isEmpty(result.getStatus()) ? "false" : result.getStatus();
					if ("true".equals(status)) {
						//sdk正常返回
						mListener.onSuccess(result.getMessage(), result.getStatus());
					} else {
						// The server's raw status is passed on, so onError may receive a null or
						// empty status here rather than "false".
						mListener.onError(result.getMessage(), result.getStatus());
					}
				}
			} else {
				//服务器连接错误
				String errMsg = "Server Error + statusCode:" + httpEntity.getStatusCode();
				Log.e(TAG, errMsg);
				mListener.onError(errMsg, "false");
			}
		}
	}
}
