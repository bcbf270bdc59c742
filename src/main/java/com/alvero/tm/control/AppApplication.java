/*
 * Process-wide application object that sets up crash reporting, the socket library, push
 * registration and the info SDK at startup. It then acts as a static hub for one long-lived socket
 * connection and for cached account, device and watch data. Each getter returns the in-memory
 * field when it is set and otherwise falls back to the framework's preference store. Each save
 * method writes to both, so the values survive restarts. connectSocket must run before sendSocket
 * can return true, and disConnectSocket undoes it.
 */
package com.alvero.tm.control;

import android.widget.Toast;

import com.jaltalor.sdk.JaltalorServiceListener;
import com.jaltalor.sdk.openapi.JaltalorApi;
import com.jaltalor.sdk.openapi.JaltalorServiceConfig;
import com.alvero.tm.appMsg.pushMsg.UmengNotificationService;
import com.alvero.tm.bean.UserInfo;
import com.alvero.tm.bean.Watch;
import com.alvero.tm.bean.Watchposi;
import com.alvero.tm.newSocket.HeaderDecode;
import com.alvero.tm.newSocket.SocketAdapter;
import com.alvero.tm.newSocket.socketHelp.sdk.ConnectionInfo;
import com.alvero.tm.newSocket.socketHelp.sdk.OkSocket;
import com.alvero.tm.newSocket.socketHelp.sdk.OkSocketOptions;
import com.alvero.tm.newSocket.socketHelp.sdk.bean.ISendable;
import com.alvero.tm.newSocket.socketHelp.sdk.connection.IConnectionManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import xufeng.android.generalframework.control.BaseAppManager;
import xufeng.android.generalframework.control.BaseApplication;
import xufeng.android.generalframework.utils.HLog;
import xufeng.android.generalframework.utils.NetWorkUtil;

public class AppApplication extends BaseApplication {

    /**
     * Set in onCreate, so get() returns null until the framework has created the application.
     */
    private static AppApplication appApplication;

    /**
     * Stays null until connectSocket runs; sendSocket and disConnectSocket both check for that.
     */
    private IConnectionManager mManager;

    private SocketAdapter socketAdapter;

    private Watch watch;
    private Watchposi watchposi;

    private UserInfo userInfo;

    /**
     * Starts empty, so getDeviceToken falls back to the stored token until a registration succeeds
     * in this process.
     */
    private String deviceToken = "";

    private String uid;
    private String imei;

    @Override
    public void onCreate() {
        super.onCreate();
        HLog.d("TIME",AppApplication.class.getName()+System.currentTimeMillis());
        // Assigned before the worker thread starts, because that thread and the push callbacks use
        // appApplication as their Context.
        appApplication = this;
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        OkSocket.initialize(this, true);
        final PushAgent mPushAgent = PushAgent.getInstance(this);
        // The network is polled every 3 seconds off the main thread. An interrupt is only printed
        // and the loop keeps polling, so the thread runs until the network is reported available.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 等待网络可用后再注册推送
                while (!NetWorkUtil.isNetWorkEnable(appApplication)) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

                mPushAgent.register(new IUmengRegisterCallback() {
                    @Override
                    public void onSuccess(String deviceToken) {
                        HLog.d("TAG",deviceToken);
                        // A null or empty token counts as a failed registration: the user sees a
                        // toast and the app exits, the same as in onFailure.
                        if(deviceToken!=null&&!deviceToken.isEmpty()){
                            saveDeviceToken(deviceToken);
                        }else {
                            Toast.makeText(appApplication,"应用初始化失败，请重新启动",Toast.LENGTH_LONG).show();
                            BaseAppManager.getAppManager().AppExit(appApplication);
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        Toast.makeText(appApplication,"应用初始化失败，请重新启动",Toast.LENGTH_LONG).show();
                        BaseAppManager.getAppManager().AppExit(appApplication);
                    }
                });

            }
        }).start();

        //设置自定义推送服务
        mPushAgent.setPushIntentServiceClass(UmengNotificationService.class);
        initInfoSDK();
    }


    /**
     * 初始化资讯sdk
     */
    private void initInfoSDK(){
        // On success only the web URL is stored. The uid and token passed to the callback are not
        // kept, and errors are ignored.
        JaltalorServiceConfig config = JaltalorServiceConfig.newBuilder().setJaltalorServiceListener(new JaltalorServiceListener() {
            @Override
            public void onSuccess(String webUrl, String uid, String token) {
                saveUrl(webUrl);
                HLog.d("TAG",webUrl);
            }

            @Override
            public void onError(String message, int code) {
            }
        }).build();
        JaltalorApi.init(this, config);
    }



    /**
     * 连接socket
     */
    public void connectSocket(){
        ConnectionInfo info = new ConnectionInfo("203.0.113.10", 8000);
        // Each call opens a new manager and a new adapter and overwrites the previous references;
        // the adapter is registered to receive this connection's events.
        mManager = OkSocket.open(info);
        socketAdapter=new SocketAdapter(mManager);
        mManager.registerReceiver(socketAdapter);

        OkSocketOptions mOkOptions = mManager.getOption();
        // The options are copied from the manager's current ones, changed, and applied before
        // connect, so the timeout, pulse and header settings take effect for this connection.
        OkSocketOptions.Builder okOptionsBuilder = new OkSocketOptions.Builder(mOkOptions);
        okOptionsBuilder.setConnectTimeoutSecond(5);
        okOptionsBuilder.setPulseFeedLoseTimes(3);
        // The pulse frequency is 1000*60*2 = 120000 ms, one pulse every two minutes, and the
        // pulse-feed loss count above is 3.
        okOptionsBuilder.setPulseFrequency(1000*60*2);
        okOptionsBuilder.setHeaderProtocol(new HeaderDecode());
        mManager.option(okOptionsBuilder.build());

        mManager.connect();
    }


    /**
     * 断开socket
     */
    public void disConnectSocket(){
        HLog.d("TAG","关闭长连接");
        // Nothing happens if connectSocket was never called. Any exception during teardown is only
        // logged.
        if(mManager!=null){
            try {
                mManager.disconnect();
                mManager.unRegisterReceiver(socketAdapter);
                OkSocket.holder.clearManager();
            } catch (Exception e) {
                HLog.d("TAG","关闭长连接错误"+e);
            }

        }
    }

    /**
     * 通过长连接发送数据, 未连接时返回false
     */
    public boolean sendSocket(ISendable sendable){
        // Returns false without sending when there is no manager or it is not connected. true only
        // means the packet was handed to the manager.
        if(mManager!=null&&mManager.isConnect()){
            mManager.send(sendable);
            return true;
        }
        return false;
    }



    /**
     * 保存url
     */
    private void saveUrl(String imgUrl){
        SpSave("sp_url", imgUrl);
    }

    public String getUrl(){
        return SpGet("sp_url");
    }


    /**
     * 获取应用实例
     */
    public static synchronized AppApplication get() {
        return appApplication;
    }

    private void saveDeviceToken(String device){
        deviceToken = device;
        SpSave("sp_d_token", device);
    }

    public String getDeviceToken(){
        // An empty in-memory token falls back to the stored one. Unlike getUid, the loaded value
        // is not cached back into the field.
        return (deviceToken!=null&&!deviceToken.isEmpty())?deviceToken:SpGet("sp_d_token");
    }

    public String getUid(){
        // When the field is null or empty, the value is loaded from preferences and cached into
        // the field in the same expression.
        return (uid!=null&&!uid.isEmpty())?uid:(uid=SpGet("sp_uid"));
    }
    public void saveUid(String uid){
        this.uid=uid;
        SpSave("sp_uid",uid);
    }

    /**
     * 获取/存储imei
     */
    public String getImie(){
        return (imei!=null&&imei.length()>0)?imei:(imei=SpGet("sp_imei"));
    }
    public void saveImei(String imei){
        this.imei=imei;
        SpSave("sp_imei",imei);
    }

    /**
     * 存储/获取绑定的Watch
     * @param watch 当前绑定的手表
     */
    public void saveWatch(Watch watch){
        this.watch = watch;
        SpSaveObject("sp_watch", watch);
    }
    public Watch getWatch(){
        // Loaded from preferences only while the field is null. If nothing is stored, the field
        // stays null and the next call reads the preferences again.
        if(watch==null)
        watch =(Watch)SpGetObject("sp_watch");
        return watch;
    }

    /**
     * 存储/获取Watchposi
     */
    public void saveWatchPosi(Watchposi watchposi){
        this.watchposi = watchposi;
        SpSaveObject("sp_watchposi", watchposi);
    }
    public Watchposi getWatchPosi(){
        if(watchposi==null)
        watchposi = (Watchposi)SpGetObject("sp_watchposi");
        return watchposi;
    }


    /**
     * 存储/获取账户信息
     * @param userInfo 当前登录的账户信息
     */
    public void saveUserInfo(UserInfo userInfo){
        this.userInfo=userInfo;
        SpSaveObject("sp_user_info", userInfo);
    }

    public UserInfo getUserInfo(){
        if(userInfo==null)
        userInfo =(UserInfo)SpGetObject("sp_user_info");

        return userInfo;
    }
















    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }



}
