/*
 * Turns in-app broadcasts into dialogs, HTTP replies, database records and listener callbacks. The
 * "msgType" extra picks the route: "0" carries a push JSON string under "umMsg", and "1" carries a
 * serialized Packet under "tcpMsg". A push is parsed as a UMessage: with no extras only its text
 * is shown, otherwise the extra "type" chooses a handler for bind requests, bind results, friend
 * requests and answers, unbinding, hfQuery results or guard notices. Socket packets are dispatched
 * on their command: audio and photos are stored and passed to listeners, upload answers update the
 * stored file state, and "KOT" forces a logout dialog. The context from the latest onReceive is
 * kept in a field and used by every dialog and callback, and each optional listener is
 * null-checked before use.
 */
package com.alvero.tm.appMsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.alvero.tm.R;
import com.alvero.tm.activity.GxnameActivity;
import com.alvero.tm.activity.MainActivity;
import com.alvero.tm.activity.UidCheckActivity;
import com.alvero.tm.appMsg.socketMsg.Packet;
import com.alvero.tm.appMsg.socketMsg.mina.SocketService;
import com.alvero.tm.bean.AgreePara;
import com.alvero.tm.bean.MsgFile;
import com.alvero.tm.bean.PackJbean;
import com.alvero.tm.config.UrlConfig;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.dialog.ImageDialog;
import com.alvero.tm.interfaces.setFriendListener;
import com.alvero.tm.interfaces.setQueryHfListener;
import com.alvero.tm.interfaces.setReceiveAudioListener;
import com.alvero.tm.interfaces.setReceivePushListener;
import com.alvero.tm.request.AgreeBindRequest;
import com.alvero.tm.response.ComResponse;
import com.alvero.tm.sqlite.DatabaseAdapter;
import com.alvero.tm.utils.AudioRecoderUtils;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import xufeng.android.generalframework.dialog.AlertDialog;
import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.Callback;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;
import xufeng.android.generalframework.utils.HLog;

public class AppMsgBroadcast extends BroadcastReceiver {
    /**
     * Overwritten on every onReceive and read later by dialog buttons and HTTP callbacks, so a
     * callback that is still pending sees the context of the most recent broadcast.
     */
    private Context context;
    private setQueryHfListener queryHfListener;
    private setReceivePushListener receivePushListener;
    private setFriendListener friendListener;
    private setReceiveAudioListener receiveAudioListener;
    /**
     * Typed with the audio listener interface, but only its OnReceivePhotoListener method is
     * called, from the photoDown branch.
     */
    private setReceiveAudioListener receivePhotoListener;
    /**
     * One instance per receiver, handed to DatabaseAdapter.create when an audioDown packet is
     * stored.
     */
    private AudioRecoderUtils mAudioRecoderUtils = new AudioRecoderUtils();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored before dispatch because every dialog, resource lookup and request callback below
        // reads this field.
        this.context = context;
        String msgType = intent.getStringExtra("msgType");
        // Any value other than "0" or "1" is ignored.
        if (msgType.equals("0")) {
            pushMsg(intent);
        } else if (msgType.equals("1")) {
            socketMsg(intent);
        }
    }

    /**
     * 获取到推送消息的监听
     *
     * @param receivePushListener
     */
    public void setReceivePushListener(setReceivePushListener receivePushListener) {
        this.receivePushListener = receivePushListener;
    }

    /**
     * 长连接接口监听
     *
     * @param receiveAudioListener
     */
    public void setReceiveAudioListener(setReceiveAudioListener receiveAudioListener) {
        this.receiveAudioListener = receiveAudioListener;
    }

    /**
     * 长连接接口监听
     *
     * @param receivePhotoListener
     */
    public void setReceivePhotoListener(setReceiveAudioListener receivePhotoListener) {
        this.receivePhotoListener = receivePhotoListener;
    }

    /**
     * 接收好友添加事件
     *
     * @param friendListener
     */
    public void setFriendListener(setFriendListener friendListener) {
        this.friendListener = friendListener;
    }

    /**
     * 接收hfQuery查询事件
     *
     * @param queryHfListener
     */
    public void setQueryHfListener(setQueryHfListener queryHfListener) {
        this.queryHfListener = queryHfListener;
    }

    /**
     * 推送消息处理
     *
     * @param intent
     */
    public void pushMsg(Intent intent) {
        String message = intent.getStringExtra("umMsg");
        // A push intent without the "umMsg" extra is dropped silently.
        if (message != null) {
            pushMsg(message);
        }
    }

    /**
     * 推送消息处理
     *
     * @param message
     */
    public void pushMsg(String message) {
        try {
            // Malformed JSON only prints a stack trace, so nothing is shown and no listener is
            // called.
            UMessage msg = new UMessage(new JSONObject(message));
            // A message with no extra map is treated as a plain notice and shows only its text.
            if (msg.extra == null) {
                MsgDialog(msg.text);
            } else {
                if (receivePushListener != null) {
                    // Called for every push that has extras, before the type is checked, so
                    // unknown types still notify the listener.
                    receivePushListener.OnReceivePushListener();
                }
                // Types not matched below produce no dialog; the listener call above is their only
                // effect.
                String type = msg.extra.get("type");
                if (type.equals("bangding")) {
                    bindDialog(msg);
                } else if (type.equals("bindingGl")) {
                    // BindResult saves the imei only when agree is "1".
                    BindResult(msg.text, msg.extra.get("agree"), msg.extra.get("imei"));
                } else if (type.equals("friendAdd")) {
                    String uwid = msg.extra.get("uwid");
                    String imei = msg.extra.get("imei");
                    AddFnDialog(msg.text, uwid, imei);
                } else if (type.equals("friendsAgree")) {
                    if (friendListener != null) {
                        friendListener.OnFriendLietener();
                    }
                    MsgDialog(msg.text);
                } else if (type.equals("bindDel")) {
                    UnBindDialog(msg.text);
                } else if (type.equals("hfQuery")) {
                    HfDialog(msg.text);
                } else if (type.equals("guardPush")) {
                    MsgDialog(msg.text);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the requesting user's tuid and cannot be dismissed by an outside touch. Agreeing opens
     * GxnameActivity with tuid and uwid so the user can continue from there; refusing posts a
     * reply at once.
     */
    private void bindDialog(UMessage msg) {
        String user = msg.extra.get("tuid");
        AlertDialog dilaog = new AlertDialog(context);
        dilaog.builder();
        dilaog.setTitle(context.getString(R.string.appmsg_text1));
        dilaog.setMsg(user + context.getString(R.string.appmsg_text2));
        dilaog.setCanceledOnTouchOutside(false);
        dilaog.setPositiveButton(context.getString(R.string.appmsg_agree), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("tuid", msg.extra.get("tuid"));
                intent.putExtra("uwid", msg.extra.get("uwid"));
                intent.setClass(AppApplication.get().getApplicationContext(), GxnameActivity.class);
                // Needed because the activity is started from the application context rather than
                // from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppApplication.get().getApplicationContext().startActivity(intent);
            }
        });
        dilaog.setNegativeButton(context.getString(R.string.appmsg_refuse), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refuseBind(msg.extra.get("uwid"), msg.extra.get("tuid"));
            }
        });
        dilaog.show();
    }

    /**
     * Sends the reply from the refuse button: ztid "0" with empty gxname and picid, the uwid from
     * the push, the stored uid and imei, the current watch's wear name and the requester's tuid.
     * The request is serialized with GsonUtils and posted as the body. A successful response is
     * ignored, and a network error shows a generic message through MsgDialog.
     */
    private void refuseBind(String uwid, String tuid) {
        AgreeBindRequest request = new AgreeBindRequest();
        request.setZtid("0");
        request.setGxname("");
        request.setUwid(uwid);
        request.setUid(AppApplication.get().getUid());
        request.setPicid("");
        AgreePara para = new AgreePara();
        para.setWatchname(AppApplication.get().getWatch().getWearName());
        para.setImei(AppApplication.get().getImie());
        para.setTuid(tuid);
        request.setPara(para);
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/bindingGl").content(GsonUtils.toJsonStr(request)).build()
                .execute(new ResponseCallBack<ComResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        MsgDialog(context.getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(ComResponse response, int id) {
                    }
                });
    }

    /**
     * 绑定结果
     *
     * @param msg
     * @param agree
     * @param imei
     */
    private void BindResult(String msg, String agree, String imei) {
        // Any exception while building or showing the dialog is swallowed, and nothing appears.
        try {
            AlertDialog dilaog = new AlertDialog(context);
            dilaog.builder();
            dilaog.setTitle(context.getString(R.string.dialog_msg));
            dilaog.setMsg(msg);
            dilaog.setPositiveButton(context.getString(R.string.dialog_Positive), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only agree "1" stores the new imei and opens MainActivity; any other value
                    // just closes the dialog.
                    if (agree.equals("1")) {
                        AppApplication.get().saveImei(imei);
                        context.startActivity(new Intent(context, MainActivity.class));
                    }
                }
            });
            dilaog.show();
        } catch (Exception e) {
        }
    }

    /**
     * 好友添加请求
     *
     * @param msg
     * @param uwid
     */
    private void AddFnDialog(String msg, final String uwid, final String himei) {
        // The agree button notifies the friend listener and posts act "1"; the refuse button posts
        // act "0". Both send the same uwid and himei. Server replies are discarded in both cases.
        AlertDialog dilaog = new AlertDialog(context);
        dilaog.builder();
        dilaog.setTitle(context.getString(R.string.appmsg_text3));
        dilaog.setMsg(msg);
        dilaog.setCanceledOnTouchOutside(false);
        dilaog.setPositiveButton(context.getString(R.string.appmsg_agree), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friendListener != null) {
                    friendListener.OnFriendLietener();
                }
                // The JSON is assembled by hand, with uwid under the key "imei". For example, uwid
                // "A" and himei "B" produce {"imei": "A","act": "1", "himei": "B"}.
                String json = "{" + "\"imei\": " + "\"" + uwid + "\"" + "," + "\""
                        + "act" + "\"" + ":" + " " + "\"" + "1" + "\"" + ", " + "\"" + "himei"
                        + "\"" + ":" + " " + "\"" + himei + "\"" + "}";
                OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/friendsAgree").content(json).build().execute(new Callback<Object>() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }
                });
            }
        });
        dilaog.setNegativeButton(context.getString(R.string.appmsg_refuse), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String json = "{" + "\"imei\": " + "\"" + uwid + "\"" + "," + "\""
                        + "act" + "\"" + ":" + " " + "\"" + "0" + "\"" + ", " + "\"" + "himei"
                        + "\"" + ":" + " " + "\"" + himei + "\"" + "}";
                // Same request as the agree branch except that act is "0", and the friend listener
                // is not notified.
                OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/friendsAgree").content(json).build().execute(new Callback<Object>() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }
                });
            }
        });
        dilaog.show();
    }

    /**
     * hfQuery查询结果
     *
     * @param msg
     */
    private void HfDialog(String msg) {
        // A registered listener takes precedence; the dialog is the fallback only when none is
        // set.
        if (queryHfListener != null) {
            queryHfListener.OnQueryHfListener(msg);
        } else {
            try {
                AlertDialog dilaog = new AlertDialog(context);
                dilaog.builder();
                dilaog.setTitle(context.getString(R.string.dialog_msg));
                dilaog.setMsg(msg);
                dilaog.setPositiveButton(context.getString(R.string.dialog_Positive), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                dilaog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The unbind listener fires only after the user presses the confirm button, not when the push
     * arrives.
     */
    private void UnBindDialog(String msg) {
        try {
            AlertDialog dilaog = new AlertDialog(context);
            dilaog.builder();
            dilaog.setTitle(context.getString(R.string.dialog_msg));
            dilaog.setMsg(msg);
            dilaog.setPositiveButton(context.getString(R.string.dialog_Positive), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (receivePushListener != null) {
                        receivePushListener.OnReveiveUnbindListener();
                    }
                }
            });
            dilaog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shared fallback for plain notices and request failures; the button only closes the dialog,
     * and exceptions are swallowed.
     */
    private void MsgDialog(String msg) {
        try {
            AlertDialog dilaog = new AlertDialog(context);
            dilaog.builder();
            dilaog.setTitle(context.getString(R.string.dialog_msg));
            dilaog.setMsg(msg);
            dilaog.setPositiveButton(context.getString(R.string.dialog_Positive), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dilaog.show();
        } catch (Exception e) {
        }
    }

    /**
     * 长连接消息处理
     *
     * @param intent
     */
    public void socketMsg(Intent intent) {
        // Each missing layer (packet, its PackJbean, or the command) only logs the same error, and
        // the packet is skipped.
        Packet packet = (Packet) intent.getExtras().getSerializable("tcpMsg");
        if (packet != null) {
            if (packet.getPackJbean() != null) {
                if (packet.getPackJbean().getCmd() != null) {
                    socketMsg(packet);
                } else {
                    HLog.e("TAG", "未知错误格式消息");
                }
            } else {
                HLog.e("TAG", "未知错误格式消息");
            }
        } else {
            HLog.e("TAG", "未知错误格式消息");
        }
    }

    /**
     * 长连接消息处理
     *
     * @param packet
     */
    public void socketMsg(Packet packet) {
        // Commands other than audioDown, KOT, ans and photoDown are ignored.
        if (packet.getPackJbean().getCmd().equals("audioDown")) {
            DatabaseAdapter databaseAdapter = new DatabaseAdapter(context);
            // The adapter stores the packet and returns the MsgFile record that is handed to the
            // audio listener.
            MsgFile msgFile = databaseAdapter.create(packet, mAudioRecoderUtils);
            if (receiveAudioListener != null) {
                receiveAudioListener.OnReceiveAudioListener(msgFile);
            }
        } else if (packet.getPackJbean().getCmd().equals("KOT")) {
            // repeatLoginSocketMsg checks the command again before acting.
            repeatLoginSocketMsg(packet);
        } else if (packet.getPackJbean().getCmd().equals("ans")) {
            DatabaseAdapter databaseAdapter = new DatabaseAdapter(context);
            PackJbean.VoicePara para = packet.getPackJbean().getPara();
            // Only answers to audioUp are handled, and cmdID serves as the name of the uploaded
            // file.
            if (para.getRecmd().equals("audioUp")) {
                String fileName = para.getCmdID();
                HLog.d("TAG", fileName + "fileName");
                // Status "0" marks the file's upload state "1" and reports "1". Any other status
                // restarts SocketService, marks the state "2" and reports "2".
                if (para.getStatus().equals("0")) {
                    databaseAdapter.setAmrFileUp("1", fileName);
                    if (receiveAudioListener != null) {
                        receiveAudioListener.OnReceiveAnsListener(fileName, "1");
                    }
                } else {
                    Intent socketInt = new Intent(context, SocketService.class);
                    context.startService(socketInt);
                    databaseAdapter.setAmrFileUp("2", fileName);
                    if (receiveAudioListener != null) {
                        receiveAudioListener.OnReceiveAnsListener(fileName, "2");
                    }
                }
            }
        } else if (packet.getPackJbean().getCmd().equals("photoDown")) {
            try {
                // The photo is written to a file named after the current time in milliseconds
                // under UrlConfig.PATH, and its bytes come from the packet's getVoice() payload.
                String url = UrlConfig.PATH + System.currentTimeMillis() + ".jpeg";
                File file = new File(url);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(packet.getVoice(), 0, packet.getVoice().length);
                    fos.flush();
                } finally {
                    // Closes the stream even when the write fails; the exception then reaches the
                    // outer catch, so no dialog, record or callback follows.
                    fos.close();
                }
                // The preview is shown before the record is saved, so a database failure leaves
                // the dialog up but skips the photo listener.
                ImageDialog dialog = new ImageDialog(context, url);
                dialog.show();
                DatabaseAdapter databaseAdapter = new DatabaseAdapter(context);
                MsgFile msgFile = databaseAdapter.create(packet, url);
                if (receivePhotoListener != null) {
                    receivePhotoListener.OnReceivePhotoListener(msgFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                HLog.e("TAG", "远程拍照图片保存出错");
            }
        }
    }

    /**
     * 重复登陆消息
     *
     * @param packet
     */
    public void repeatLoginSocketMsg(Packet packet) {
        if (packet.getPackJbean().getCmd().equals("KOT")) {
            // Guards direct calls made before any broadcast has set the context. The dialog is
            // built before the socket is disconnected.
            if (null != context) {
                repeatDialog(packet.getPackJbean().getUserID());
                AppApplication.get().disConnectSocket();
            }
        }
    }

    private void repeatDialog(String uid) {
        try {
            // Clears the stored imei as soon as the dialog is built, then again when the button is
            // pressed.
            AppApplication.get().saveImei("");
            AlertDialog dilaog = new AlertDialog(context);
            dilaog.builder();
            dilaog.setTitle(context.getString(R.string.dialog_msg));
            dilaog.setCanceledOnTouchOutside(false);
            // The message includes the uid taken from the packet.
            dilaog.setMsg("账号:" + uid + "\n在其他设备登录,请确保账号安全!" + "\n可通过忘记密码修改密码!");
            dilaog.setPositiveButton(context.getString(R.string.appmsg_repeat), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppApplication.get().saveImei("");
                    Intent intent = new Intent(context, UidCheckActivity.class);
                    context.startActivity(intent);
                }
            });
            // Consuming the back key, together with the outside-touch setting above, leaves the
            // button as the only way out.
            dilaog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            dilaog.show();
        } catch (Exception e) {

        }
    }
}
