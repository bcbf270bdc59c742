/*
 * Handles click and dismiss broadcasts from the app's notifications: "MSG" picks the socket or
 * push branch, and "ACTION" picks click or dismiss. Push payloads are rebuilt into a UMessage so
 * that the event can be reported to Umeng tracking. A click also clears
 * AppNotificationService.oldMessage, opens MainActivity and forwards the raw text through
 * AppMsgSentUtils. A socket click opens MainActivity and forwards the Packet instead.
 */
package com.alvero.tm.appMsg.pushMsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvero.tm.activity.MainActivity;
import com.alvero.tm.appMsg.AppMsgSentUtils;
import com.alvero.tm.appMsg.AppNotificationService;
import com.alvero.tm.appMsg.socketMsg.Packet;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import xufeng.android.generalframework.utils.HLog;

public class NotificationBroadcast extends BroadcastReceiver {

    public static final String EXTRA_KEY_MSG = "MSG";
    public static final String EXTRA_KEY_ACTION = "ACTION";
    /**
     * An intent without ACTION gets this value and falls to the default branches, which do
     * nothing.
     */
    public static final int EXTRA_ACTION_NOT_EXIST = -1;

    public static final int ACTION_CLICK = 10;
    public static final int ACTION_DISMISS = 11;


    private static final String TAG = NotificationBroadcast.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_KEY_MSG);
        int action = intent.getIntExtra(EXTRA_KEY_ACTION, EXTRA_ACTION_NOT_EXIST);
        if (type.equals("tcpMsg")) {
            switch (action) {
                case ACTION_CLICK:
                    Intent intent1 = new Intent(context, MainActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);

                    // The Packet comes back from the serialized "appMsg" extra set by
                    // AppNotificationService.
                    Packet packet = (Packet) intent.getSerializableExtra("appMsg");
                    AppMsgSentUtils.init().sentSocketMsg(context, packet);

                    break;

                case ACTION_DISMISS:
                    // A socket dismissal needs no tracking or forwarding.
                    break;

                default:
                    break;
            }
        } else if (type.equals("umMsg")) {
            try {
                String message = intent.getStringExtra("umMsg");
                UMessage msg = new UMessage(new JSONObject(message));
                HLog.d("TAG",message+"//NotificationBroadcast");

                switch (action) {
                    case ACTION_CLICK:
                        //友盟自带的统计
                        UTrack.getInstance(context).setClearPrevMessage(true);
                        // Cleared so that AppNotificationService does not report this clicked
                        // message as dismissed when the next push arrives.
                        AppNotificationService.oldMessage = null;
                        UTrack.getInstance(context).trackMsgClick(msg);

                        //我们自己的
                        Intent intent11 = new Intent(context, MainActivity.class);
                        intent11.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent11);
                        AppMsgSentUtils.init().sentPushMsg(context,message);

                        break;

                    case ACTION_DISMISS:
                        UTrack.getInstance(context).setClearPrevMessage(true);
                        UTrack.getInstance(context).trackMsgDismissed(msg);
                        break;
                    default:
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
