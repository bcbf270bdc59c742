/*
 * Base screen for per-device settings stored on the server. On creation it fetches every config
 * entry for the current IMEI and user id and hands the list to the subclass through queryResult.
 * getWatchConfig reads one value from that list. saveConfig and saveConfigNodg post one key and
 * value back: the first shows a wait dialog and a success toast, the second stays silent unless
 * the request fails.
 */
package com.alvero.tm.extendAct;

import android.os.Bundle;
import android.view.View;

import com.alvero.tm.R;
import com.alvero.tm.bean.WatchConfig;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.request.SaveConfigRequest;
import com.alvero.tm.request.WatchConfigRequest;
import com.alvero.tm.response.WatchConfigResponse;

import java.util.List;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

public abstract class WatchConfiActivity extends MsgActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after MsgActivity.onCreate, so the messaging setup is in place before the request
        // starts.
        queryCofig();
    }

    /**
     * The wait dialog is dismissed in both the error and the response callback, so it does not
     * stay up after the request ends.
     */
    private void queryCofig(){
        WatchConfigRequest watchConfigRequest = new WatchConfigRequest();
        watchConfigRequest.setImei(AppApplication.get().getImie());
        watchConfigRequest.setUid(AppApplication.get().getUid());
        showWaitDialog();
        OkHttpUtils.postString()
                .url("http://203.0.113.1:8080/watchApp/cfgGet")
                .content(GsonUtils.toJsonStr(watchConfigRequest))
                .build()
                .execute(new ResponseCallBack<WatchConfigResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(WatchConfigResponse response, int id) {
                        dismissWaitDialog();
                        // Status 0 means success; any other status shows the server's msg text
                        // instead of calling queryResult.
                        if(response.getStatus().equals("0")){
                            queryResult(response.getPara());
                        }else {
                            Toast(response.getMsg());
                        }
                    }
                });
    }
    public abstract void queryResult(List<WatchConfig> para);
    /**
     * Left empty so subclasses that need no click handling do not have to implement widgeClick.
     */
    @Override
    public void widgeClick(View v) {
    }
    /**
     * Linear scan in which the first entry whose key matches wins; a missing key returns 0, the
     * same as an entry stored as 0.
     */
    public String getWatchConfig(List<WatchConfig> para,String key){
        for (WatchConfig watchConfig : para){
            if(watchConfig.getCfgkey().equals(key)){
                return watchConfig.getCfgvalue();
            }
        }
        return "0";
    }
    /**
     * Shows the wait dialog, then toasts toast_13 on status 0 and the server's msg otherwise.
     */
    public void saveConfig(String key,String value){
        SaveConfigRequest configRequest =  new SaveConfigRequest();
        configRequest.setImei(AppApplication.get().getImie());
        configRequest.setUid(AppApplication.get().getUid());
        configRequest.setKey(key);
        configRequest.setValue(value);
        showWaitDialog();
        OkHttpUtils.postString()
                .url("http://203.0.113.1:8080/watchApp/cfgoneSet")
                .content(GsonUtils.toJsonStr(configRequest))
                .build()
                .execute(new ResponseCallBack<WatchConfigResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(WatchConfigResponse response, int id) {
                        dismissWaitDialog();
                        if(response.getStatus().equals("0")){
                            Toast(getString(R.string.toast_13));
                        }else {
                            Toast(response.getMsg());
                        }
                    }
                });
    }
    /**
     * Same request as saveConfig but without the wait dialog or a success toast; only network
     * errors and a non-zero status are shown.
     */
    public void saveConfigNodg(String key,String value){
        SaveConfigRequest configRequest =  new SaveConfigRequest();
        configRequest.setImei(AppApplication.get().getImie());
        configRequest.setUid(AppApplication.get().getUid());
        configRequest.setKey(key);
        configRequest.setValue(value);
        OkHttpUtils.postString()
                .url("http://203.0.113.1:8080/watchApp/cfgoneSet")
                .content(GsonUtils.toJsonStr(configRequest))
                .build()
                .execute(new ResponseCallBack<WatchConfigResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(WatchConfigResponse response, int id) {
                        if(!response.getStatus().equals("0")){
                            Toast(response.getMsg());
                        }
                    }
                });
    }
}
