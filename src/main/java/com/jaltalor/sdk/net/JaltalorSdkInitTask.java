/*
 * Calls the SDK initialization endpoint as a POST, taking the URL from the first argument passed
 * to execute. The response is handled on the UI thread. A 200 reply is parsed into an InitResult.
 * A status of "true" with a non-empty URL calls onSuccess and then starts PushManager. Every other
 * outcome calls onError with a numeric code: 0 unparseable, 2 incomplete data, 3 HTTP error, 4
 * rejected.
 */
package com.jaltalor.sdk.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.jaltalor.sdk.JaltalorServiceListener;
import com.jaltalor.sdk.model.HttpEntity;
import com.jaltalor.sdk.model.InitResult;
import com.jaltalor.sdk.push.PushManager;

import java.util.Map;

/**
 * 用以掉用初始化接口的异步任务
 *
 * @hide
 */
public class JaltalorSdkInitTask extends AsyncTask<Object, Void, HttpEntity> {
	private static final String TAG="JaltalorSdkInitTask";
	private Map<String, String> mParams;
	private JaltalorServiceListener mListener;
	private Context mContext;

	/**
	 * @param jaltalorServiceListener  初始化LIstener
	 * @param params                post请求的参数
	 * @param context               context
	 */
	public JaltalorSdkInitTask(JaltalorServiceListener jaltalorServiceListener
			, Map<String, String> params, Context context) {
		this.mListener = jaltalorServiceListener;
		this.mParams = params;
		this.mContext = context;
	}

	@Override
	protected HttpEntity doInBackground(Object... params) {
		// String.valueOf turns a null argument into the literal URL "null". The body is never
		// decompressed here.
		return HttpClientUtils.getInstance().getInfoPost(mParams, String.valueOf(params[0]),false);
	}

	@Override
	protected void onPostExecute(HttpEntity httpEntity) {
		if (mListener != null) {
			if (httpEntity.getStatusCode() == 200) {
				String responseString = httpEntity.getContent();
				InitResult result = InitResult.parse(responseString);
				if(result==null){
					//实体创建失败
					String errMsg = "服务器异常，返回的结果为null";
					mListener.onError(errMsg,0);
					Log.e(TAG,errMsg);
				}else{
					// A missing status counts as "false", so it takes the rejection path with code
					// 4.
					String status= TextUtils.isEmpty(result.getStatus())?"false":result.getStatus();
					if("true".equals(status)){
						//sdk正常返回
						InitResult.ResultEntity resultEntity =  result.getResult();
						// A success flag alone is not enough; the result entity must exist and
						// carry a non-empty URL.
						if (resultEntity!=null && !TextUtils.isEmpty(resultEntity.getUrl())) {
							//返回成功
							mListener.onSuccess(resultEntity.getUrl(), resultEntity.getId(), resultEntity.getToken());
							// Push setup starts only after the listener has received the URL, id
							// and token.
							PushManager.init(resultEntity.getPushUrl(),resultEntity.getId(),mContext);
						} else {
							//返回数据不全
							String errMsg = "操作成功，服务器返回的数据异常！";
							Log.e(TAG, errMsg);
							mListener.onError(errMsg, 2);
						}
					}else{
						String message = TextUtils.isEmpty(result.getMessage())?"操作失败----token校验失败":result.getMessage();
						Log.e(TAG,message);
						mListener.onError(message,4);
					}
				}
			} else {
				//服务器连接错误
				String errMsg = "Server Error + statusCode:" + httpEntity.getStatusCode();
				Log.e(TAG, errMsg);
				mListener.onError(errMsg, 3);
			}
		}
	}
}
