/*
 * Delivers push JSON strings and long-connection packets to the app. In the foreground it sends an
 * "appMsg" broadcast limited to this package, with the msgType and payload extras that
 * AppMsgBroadcast reads; in the background it stores the message through DatabaseAdapter and
 * starts AppNotificationService with the same extras. Foreground is decided by whether the top
 * activity of the top task belongs to this package. A pushed message that has extras is also
 * marked read on the server, and a successful mark triggers an offline query whose result is
 * rebuilt as push JSON and fed back through sentPushMsg, so marking and fetching drive each other.
 * init creates the shared instance on first use and returns it after that.
 */
package com.alvero.tm.appMsg;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.alvero.tm.appMsg.socketMsg.Packet;
import com.alvero.tm.bean.UMmsg;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.request.MsgReadRequest;
import com.alvero.tm.request.OfflineQueryRequest;
import com.alvero.tm.response.MsgOfflineResponse;
import com.alvero.tm.response.Response;
import com.alvero.tm.sqlite.DatabaseAdapter;
import com.umeng.message.entity.UMessage;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;
import xufeng.android.generalframework.utils.HLog;

public class AppMsgSentUtils {
    static AppMsgSentUtils appMsgSentUtils = null;
    /**
     * Replaced by a new adapter each time a background message is stored.
     */
    private DatabaseAdapter databaseAdapter;

    public static AppMsgSentUtils init() {
        if (appMsgSentUtils == null) {
            appMsgSentUtils = new AppMsgSentUtils();
        }
        return appMsgSentUtils;
    }

    /**
     * 推送消息
     *
     * @param msg message
     */
    public void sentPushMsg(Context context, String msg) {
        try {
            // Runs before the foreground check, so the read mark and any follow-up offline fetch
            // happen in both cases.
            MsgRead(context, msg);
            if (isBackground(context)) {//后台启动服务
                databaseAdapter = new DatabaseAdapter(context);
                // Saved with the tag "umMsg", the same key the service intent uses for the
                // payload.
                databaseAdapter.createMsg(msg, "umMsg");
                Intent intent1 = new Intent();
                intent1.setClass(context, AppNotificationService.class);
                intent1.putExtra("msgType", "0");
                intent1.putExtra("umMsg", msg);
                context.startService(intent1);
                HLog.d("TAG", "应用在后台收到推送消息");
            } else {//前台直接发送广播
                Intent bdIntent = new Intent();
                bdIntent.putExtra("msgType", "0");
                bdIntent.putExtra("umMsg", msg);
                bdIntent.setAction("appMsg");
                bdIntent.setPackage(context.getPackageName());
                context.sendBroadcast(bdIntent);
                HLog.d("TAG", "应用在前台收到推送消息");
            }
        } catch (Exception e) {
            // Any exception is only logged, and the message is neither stored nor broadcast.
            Log.e("TAG", "小奇发送长连接消息报错");
        }
    }

    /**
     * 长连接消息
     *
     * @param msg 长连接数据包
     */
    public void sentSocketMsg(Context context, Packet msg) {
        try {
            if (isBackground(context)) {//后台启动服务
                // In the background only KOT, audioDown and photoDown packets are stored and
                // forwarded, and every other command is dropped after the log line. In the
                // foreground every packet is broadcast.
                if (msg.getPackJbean().getCmd().equals("KOT")
                        || msg.getPackJbean().getCmd().equals("audioDown")
                        || msg.getPackJbean().getCmd().equals("photoDown")) {
                    databaseAdapter = new DatabaseAdapter(context);
                    // The database gets the packet as Gson JSON, while the intent carries the
                    // Packet itself as a Serializable extra.
                    databaseAdapter.createMsg(GsonUtils.toJsonStr(msg), "tcpMsg");
                    Intent intent1 = new Intent();
                    intent1.setClass(context, AppNotificationService.class);
                    intent1.putExtra("msgType", "1");
                    intent1.putExtra("tcpMsg", msg);
                    context.startService(intent1);
                }
                HLog.d("TAG", "应用在后台收到长连接消息");
            } else {//前台直接发送广播
                Intent bdIntent = new Intent();
                bdIntent.putExtra("msgType", "1");
                bdIntent.putExtra("tcpMsg", msg);
                bdIntent.setAction("appMsg");
                bdIntent.setPackage(context.getPackageName());
                context.sendBroadcast(bdIntent);
                HLog.d("TAG", "应用在前台收到长连接消息");
            }
        } catch (Exception e) {
            Log.e("TAG", "小奇发送推送消息报错");
        }
    }

    /**
     * 获得栈顶activity的类名
     *
     * @return 类名
     */
    private String getTopActivityName(Context context) {
        String topActivityClassName = null;
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        // Asks for at most one task; an empty or null list leaves the result null.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ComponentName f = runningTaskInfos.get(0).topActivity;
            topActivityClassName = f.getClassName();
        }
        return topActivityClassName;
    }

    /**
     * 判断应用是否在后台
     *
     * @param context Context
     * @return isBackground
     */
    private boolean isBackground(Context context) {
        String packageName = context.getPackageName();
        String topActivityClassName = getTopActivityName(context);
        // For package "com.alvero.tm", a top activity "com.alvero.tm.activity.MainActivity" gives
        // false (foreground). Another app's activity, or no task info, gives true (background).
        if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Posts imei, uid, cmdid and zt as JSON. A status "0" reply is turned into a UMmsg whose body
     * text is the alert and whose extras are copied from the reply, and is then pushed on; errors
     * are ignored.
     */
    public void getOfflineMsg(final String cmdid, String zt, final Context context) {
        OfflineQueryRequest request = new OfflineQueryRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        OfflineQueryRequest.OfflineData data = request.new OfflineData();
        data.setCmdid(cmdid);
        data.setZt(zt);
        request.setPara(data);
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/offLineQuery").content(GsonUtils.toJsonStr(request)).build()
                .execute(new ResponseCallBack<MsgOfflineResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(MsgOfflineResponse response, int id) {
                        // Any other status ends the chain of marking and fetching.
                        if (response.getStatus().equals("0")) {
                            UMmsg uMmsg = new UMmsg();
                            try {
                                UMmsg.Body body = uMmsg.new Body();
                                body.setText(response.getPara().getFullcmd().getAps().getAlert());
                                UMmsg.Extra extra = uMmsg.new Extra();
                                extra.setCmdid(response.getPara().getCmdid());
                                extra.setType(response.getPara().getFullcmd().getType());
                                extra.setImei(response.getPara().getFullcmd().getImei());
                                extra.setAgree(response.getPara().getFullcmd().getAgree());
                                extra.setTuid(response.getPara().getFullcmd().getTuid());
                                extra.setUwid(response.getPara().getFullcmd().getUwid());
                                uMmsg.setExtra(extra);
                                uMmsg.setBody(body);
                            } catch (Exception e) {
                                // An exception while reading the nested reply fields drops that
                                // offline message.
                                return; // 不完整的离线消息不推送
                            }
                            if (TextUtils.equals(cmdid, response.getPara().getCmdid())) {
                                // Stops when the server returns the cmdid just marked read;
                                // otherwise the same message would be pushed and marked again and
                                // again.
                                return; // 又是刚标为已读的那条: 不再重复推送
                            }
                            String jsonBean = new Gson().toJson(uMmsg);
                            // Re-entering sentPushMsg marks this message read, which fetches the
                            // next one, and delivers it like a live push.
                            AppMsgSentUtils.this.sentPushMsg(context, jsonBean);
                        }
                    }
                });
    }

    /**
     * Pushes without extras return early. Otherwise the message's cmdid is posted with the stored
     * uid and imei, and a status "0" reply starts getOfflineMsg with zt "1". JSON parse errors
     * only print a stack trace.
     */
    private void MsgRead(final Context context, String msg) {
        try {
            UMessage message = new UMessage(new JSONObject(msg));
            if (message.extra == null) { // 不是服务器的离线消息, 无需标为已读
                return;
            }
            final String cmdid = message.extra.get("cmdid");
            MsgReadRequest readRequest = new MsgReadRequest();
            readRequest.setUid(AppApplication.get().getUid());
            readRequest.setImei(AppApplication.get().getImie());
            MsgReadRequest.MsgPara msgPara = readRequest.new MsgPara();
            msgPara.setCmdid(cmdid);
            readRequest.setPara(msgPara);
            OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/offLineUpt").content(GsonUtils.toJsonStr(readRequest)).build()
                    .execute(new ResponseCallBack<Response>(new JsonResponseCallback()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(Response response, int id) {
                            if (response.getStatus().equals("0")) {
                                AppMsgSentUtils.this.getOfflineMsg(cmdid, "1", context);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
