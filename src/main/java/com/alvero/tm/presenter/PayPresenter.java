/*
 * Runs an app payment in two network steps and then hands off to the Alipay or WeChat SDK.
 * createOrder posts the order as JSON, and on status "0" it asks the server for payment parameters
 * for the returned order id. It then passes those parameters to toZfbPay or toWXPay according to
 * payType. The Alipay result comes back from a worker thread through mHandler, which reports
 * success or failure to the OnPayStatsListener. That listener drives the progress dialog and the
 * toasts on every path, so it must be set through setOnPayStatsListener before createOrder is
 * called.
 */
package com.alvero.tm.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alvero.tm.bean.PayInfoWx;
import com.alvero.tm.bean.PayResult;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.dialog.BottomStyleDialog;
import com.alvero.tm.interfaces.OnPayStatsListener;
import com.alvero.tm.request.CreateOrderRequest;
import com.alvero.tm.request.PayInfoRequest;
import com.alvero.tm.response.CreateOrderResponse;
import com.alvero.tm.response.PayInfoWxResponse;
import com.alvero.tm.response.PayInfoZfbResponse;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

public class PayPresenter {
    
    /**
     * Used for toasts and for both SDKs; the Alipay path casts it to Activity.
     */
    Context context;
    private OnPayStatsListener onPayStatsListener;
    
    public PayPresenter(Context context) {
        this.context =  context;
    }

    /**
     * 创建订单
     * @param createOrderRequest
     * @param payType
     */
    public void createOrder(final CreateOrderRequest createOrderRequest, final BottomStyleDialog.PayType payType, String url) {
        // The dialog shown here is closed by whichever step ends the flow: an error, a status
        // other than "0", or the response to the payment-parameter request.
        onPayStatsListener.showDialog();
        OkHttpUtils.postString().url(url)
        		.content(GsonUtils.toJsonStr(createOrderRequest)).build()
        .execute(new ResponseCallBack<CreateOrderResponse>(new JsonResponseCallback()) {
            // Any network or parse failure ends the flow with the listener's failure toast.
            @Override
            public void onError(Call call, Exception e, int id) {
                onPayStatsListener.dismissDialog();
                onPayStatsListener.payToast("支付失败");
            }

            @Override
            public void onResponse(CreateOrderResponse response, int id) {
                // Only status "0" continues, passing the returned order id together with the imei
                // from the original request.
                if (response.getStatus().equals("0")){
                    //支付宝
                    if (payType == BottomStyleDialog.PayType.ZFB){
                        payInfoZfb(response.getPara().getDdid(),createOrderRequest.getImei());
                    }
                    //微信
                    else if (payType == BottomStyleDialog.PayType.WX){
                        payInfoWx(response.getPara().getDdid(),createOrderRequest.getImei());
                    }

                }else {
                    // The server message is shown with a direct Toast rather than through
                    // payToast.
                    onPayStatsListener.dismissDialog();
                    Toast.makeText(context,response.getMsg(),Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 获取支付宝支付参数
     * @param ddid
     */
    private void payInfoZfb(String ddid,String imei){
        // Builds the parameter request from the order id, the imei and the app-wide uid; fl is "0"
        // here and "1" in payInfoWx, which is the only field that differs between the two
        // requests.
        PayInfoRequest payInfoRequest = new PayInfoRequest();
        payInfoRequest.setImei(imei);
        payInfoRequest.setUid(AppApplication.get().getUid());
        payInfoRequest.setFl("0");
        payInfoRequest.setDdid(ddid);
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchUnicom/alipay")
                .content(GsonUtils.toJsonStr(payInfoRequest)).build()
                .execute(new ResponseCallBack<PayInfoZfbResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                onPayStatsListener.dismissDialog();
                onPayStatsListener.payToast("支付失败");
            }

            @Override
            public void onResponse(PayInfoZfbResponse response, int id) {
                // The dialog is closed before the SDK takes over, whatever the status.
                onPayStatsListener.dismissDialog();
                if (response.getStatus().equals("0")){
                    // The para.tep string is passed unchanged as the Alipay order info.
                    toZfbPay(response.getPara().getTep());
                }else {
                    Toast.makeText(context,response.getMsg(),Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 去支付宝支付
     * @param orderInfo
     */
    private void toZfbPay(String orderInfo){

        //SDK支付相关变量
        final String orderInfos = orderInfo;
        // payV2 blocks until the payment UI returns, so it runs on its own thread and hands its
        // outcome to mHandler as a Message.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // If context is not an Activity this cast throws; the catch below turns that,
                    // and any exception the SDK throws, into SDK_PAY_FAIL.
                    PayTask alipay = new PayTask((Activity)context);
                    // The second argument asks the SDK to show its loading indicator.
                    Map<String, String> result = alipay.payV2(orderInfos, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = SDK_PAY_FAIL;
                    mHandler.sendMessage(msg);
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 获取微信支付参数
     * @param ddid
     */
    private void payInfoWx(String ddid,String imei){
        PayInfoRequest payInfoRequest = new PayInfoRequest();
        payInfoRequest.setImei(imei);
        payInfoRequest.setUid(AppApplication.get().getUid());
        payInfoRequest.setFl("1");
        payInfoRequest.setDdid(ddid);
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchUnicom/alipay")
                .content(GsonUtils.toJsonStr(payInfoRequest)).build()
                .execute(new ResponseCallBack<PayInfoWxResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                onPayStatsListener.dismissDialog();
                onPayStatsListener.payToast("支付失败");
            }

            @Override
            public void onResponse(PayInfoWxResponse response, int id) {
                onPayStatsListener.dismissDialog();
                if (response.getStatus().equals("0")){
                    // para supplies every server-side field that toWXPay copies into the PayReq.
                    toWXPay(response.getPara());
                }else {
                    Toast.makeText(context,response.getMsg(),Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 微信支付
     * @param payInfoWx
     */
    private void toWXPay(final PayInfoWx payInfoWx){
        final IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, null); //初始化微信api
        iwxapi.registerApp("YOUR_WX_APP_ID"); //注册appid
        // sendReq only opens the WeChat app; unlike the Alipay path, nothing is posted to
        // mHandler, so this class never calls paySuccess or payFail for WeChat payments.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = payInfoWx.getAppid();
                request.partnerId = payInfoWx.getMch_id();
                request.prepayId= payInfoWx.getPrepay_id();
                // A fixed literal; every other field is copied from the server's para.
                request.packageValue = "Sign=WXPay";
                request.nonceStr= payInfoWx.getNonce_str();
                request.timeStamp= payInfoWx.getTimestamp();
                request.sign= payInfoWx.getSign();
                iwxapi.sendReq(request);//发送调起微信的请求
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * SDK_PAY_FLAG carries the payV2 result map in obj, while SDK_PAY_FAIL carries nothing and
     * means the pay thread caught an exception.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_PAY_FAIL = 2;
    /**
     * Created with no Looper argument during construction, so it binds to the constructing
     * thread's Looper, and that thread must have one (for example the main thread). Every Alipay
     * result callback therefore runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onPayStatsListener.paySuccess();
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        onPayStatsListener.payFail();
                    }
                    break;
                }
                case SDK_PAY_FAIL: {
                    onPayStatsListener.payFail();
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * Each callback reads this field when it runs, so replacing the listener mid-flow redirects
     * callbacks that are still pending.
     */
    public void setOnPayStatsListener(OnPayStatsListener onPayStatsListener) {
        this.onPayStatsListener = onPayStatsListener;
    }
}
