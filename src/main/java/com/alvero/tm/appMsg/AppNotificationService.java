/*
 * Shows a system notification for each start intent, where the "msgType" extra selects either a
 * push message given as JSON text or a socket Packet. Both paths cancel all of the app's
 * notifications and then post a new one under a random id. Tapping the notification opens
 * MainActivity, and dismissing it broadcasts to NotificationBroadcast with the same payload. The
 * static oldMessage holds the last push message shown and is shared with NotificationBroadcast,
 * which clears it on click; a new push that finds it still set first reports it to Umeng tracking
 * as dismissed.
 */
package com.alvero.tm.appMsg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alvero.tm.R;
import com.alvero.tm.activity.MainActivity;
import com.alvero.tm.appMsg.pushMsg.NotificationBroadcast;
import com.alvero.tm.appMsg.socketMsg.Packet;
import com.alvero.tm.sqlite.DatabaseAdapter;
import com.alvero.tm.utils.AudioRecoderUtils;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * app 消息通知
 */
public class AppNotificationService extends Service {
    //存储上次的消息
    public static UMessage oldMessage = null;

    /**
     * The service is only started, never bound, so there is no binder to return.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the service after killing it, so nothing
        // is shown.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String msgType = intent.getStringExtra("msgType");
        if (msgType == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // "0" carries push JSON under "umMsg" and "1" a Packet under "tcpMsg"; any other value
        // shows nothing.
        if (msgType.equals("0")) {
            String message = intent.getStringExtra("umMsg");
            UMessage msg = null;
            try {
                // Malformed JSON is caught below, so nothing is posted and oldMessage keeps its
                // value.
                msg = new UMessage(new JSONObject(message));

                // This must run before showNotification, which overwrites oldMessage and calls
                // cancelAll. A cancel made by the app does not fire the old deleteIntent, so
                // without this report the replaced message would never be tracked as dismissed.
                if (oldMessage != null) {
                    //如果设置了此消息，则表示只针对自定义通知设置点击或dissmiss只接收最新的一条消息。否则dismiss或点击应该是针对该消息对应的通知的。
                    UTrack.getInstance(getApplicationContext()).setClearPrevMessage(true);

                    //因为oldMessage和msg都不为空，所以表示现在该oldMesage对应的通知没有被点击或dismiss,此时设定一定要将该oldMessage的通知dismiss。
                    UTrack.getInstance(getApplicationContext()).trackMsgDismissed(oldMessage);
                }
                showNotification(msg,message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msgType.equals("1")) {
            Packet packet = (Packet) intent.getExtras().getSerializable("tcpMsg");
            showNotification(packet);
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * 自定义消息的通知展示。
     *
     * @param msg
     * @param message
     */
    private void showNotification(UMessage msg,String message) {
        // A repeated id would only replace a notification, and cancelAll has already cleared them
        // anyway.
        Random localRandom = new Random(System.nanoTime());
        int id = localRandom.nextInt();

        // Kept so the next push can report this one as dismissed.
        oldMessage = msg;

        NotificationManager nm = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Also removes socket notifications, so only the newest message stays visible.
        nm.cancelAll();

        Notification.Builder mBuilder =
                new Notification.Builder(this);

        mBuilder.setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.ticker)//通知首次出现在通知栏，带上升动画效果的
                .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);//设置这个标志当用户单击面板就可以让通知将自动取消

        // getNotification is the older name for build(); the intents and defaults are then set
        // directly on the built object.
        Notification notification = mBuilder.getNotification();
        PendingIntent contentIntent = getClickPendingIntent(this, msg, message);
        PendingIntent deleteIntent = getDismissPendingIntent(this, msg, message);
        notification.deleteIntent = deleteIntent;
        notification.contentIntent = contentIntent;
        notification.defaults = Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        nm.notify(id, notification);
    }

    /**
     * The raw JSON travels in "umMsg" so the receiver can rebuild the UMessage, and "MSG" uses the
     * same key as NotificationBroadcast.EXTRA_KEY_MSG.
     */
    public PendingIntent getClickPendingIntent(Context context, UMessage msg, String message) {
        // 点击的intent
        Intent clickIntent = new Intent();
        clickIntent.setClass(context, MainActivity.class);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.putExtra("MSG", "umMsg");
        clickIntent.putExtra("umMsg", message);
        clickIntent.putExtra(NotificationBroadcast.EXTRA_KEY_ACTION, NotificationBroadcast.ACTION_CLICK);
        // PendingIntent matching ignores extras, so a clock-based request code keeps each
        // notification's payload separate, and FLAG_CANCEL_CURRENT discards any earlier
        // PendingIntent that does match.
        PendingIntent clickPendingIntent = PendingIntent.getActivity(
                context, (int) System.currentTimeMillis(), clickIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return clickPendingIntent;
    }

    public PendingIntent getDismissPendingIntent(Context context, UMessage msg, String message) {
        // 移除通知时的intent
        Intent deleteIntent = new Intent();
        deleteIntent.setClass(context, NotificationBroadcast.class);
        deleteIntent.putExtra("MSG", "umMsg");
        deleteIntent.putExtra("umMsg", message);
        deleteIntent.putExtra(NotificationBroadcast.EXTRA_KEY_ACTION, NotificationBroadcast.ACTION_DISMISS);
        // The cast keeps only the low 32 bits of the millisecond clock, so the request code can be
        // negative.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(
                context,
                (int)(System.currentTimeMillis() + 1),
                deleteIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return deletePendingIntent;
    }


    private void showNotification(Packet packet) {
        String message = "";
        // "KOT" maps to repeat_login and "audioDown" to receive_msg. Any other cmd still posts a
        // notification, with empty text.
        if (packet.getPackJbean().getCmd().equals("KOT")) {

            message = getString(R.string.repeat_login);

        } else if (packet.getPackJbean().getCmd().equals("audioDown")) {
            message = getString(R.string.receive_msg);

        }

        // Same steps as the push variant except that oldMessage is left untouched, so socket
        // notifications play no part in dismissal reporting.
        Random localRandom = new Random(System.nanoTime());
        int id = localRandom.nextInt();
        NotificationManager nm = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

        Notification.Builder mBuilder =
                new Notification.Builder(this);

        mBuilder.setContentTitle(getString(R.string.dialog_msg))
                .setContentText(message)
                .setTicker(message)//通知首次出现在通知栏，带上升动画效果的
                .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);//设置这个标志当用户单击面板就可以让通知将自动取消

        Notification notification = mBuilder.getNotification();
        PendingIntent contentIntent = getClickPendingIntent(this, packet);
        PendingIntent deleteIntent = getDismissPendingIntent(this, packet);
        notification.deleteIntent = deleteIntent;
        notification.contentIntent = contentIntent;
        notification.defaults = Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        nm.notify(id, notification);
    }

    /**
     * The whole Packet, voice bytes included, is serialized into "appMsg".
     */
    public PendingIntent getClickPendingIntent(Context context, Packet packet) {
        // 点击的intent
        Intent clickIntent = new Intent();
        clickIntent.setClass(context, MainActivity.class);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.putExtra("MSG", "tcpMsg");
        clickIntent.putExtra("appMsg", packet);
        clickIntent.putExtra(NotificationBroadcast.EXTRA_KEY_ACTION, NotificationBroadcast.ACTION_CLICK);
        PendingIntent clickPendingIntent = PendingIntent.getActivity(
                context, (int) System.currentTimeMillis(), clickIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return clickPendingIntent;
    }

    public PendingIntent getDismissPendingIntent(Context context, Packet packet) {
        // 移除通知时的intent
        Intent deleteIntent = new Intent();
        deleteIntent.setClass(context, NotificationBroadcast.class);
        deleteIntent.putExtra("MSG", "tcpMsg");
        deleteIntent.putExtra("appMsg", packet);
        deleteIntent.putExtra(NotificationBroadcast.EXTRA_KEY_ACTION, NotificationBroadcast.ACTION_DISMISS);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(
                context,
                (int)(System.currentTimeMillis() + 1),
                deleteIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return deletePendingIntent;
    }
}
