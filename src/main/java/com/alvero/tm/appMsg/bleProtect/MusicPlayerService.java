/*
 * Plays a looping alarm sound on the phone when any Bluetooth ACL link drops, and keeps it playing
 * until the service is destroyed. A receiver registered in onCreate listens for the disconnect
 * broadcast and calls startAlarm, which builds one MediaPlayer on the alarm stream. onDestroy
 * unregisters the receiver and releases that player. The mediaPlayer field is the only shared
 * state.
 */
package com.alvero.tm.appMsg.bleProtect;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

import xufeng.android.generalframework.utils.HLog;

/**
 * 蓝牙防丢：手表的蓝牙连接断开时，手机响起闹铃，直到服务停止
 */
public class MusicPlayerService extends Service {

    /**
     * Non-null only while the alarm is playing. startAlarm uses it as the guard against creating a
     * second player.
     */
    private MediaPlayer mediaPlayer;

    private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                startAlarm();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service. The filter matches any device's disconnect, not one chosen watch.
        registerReceiver(bleReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which registers
        // the receiver again through onCreate.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //响铃
    private void startAlarm() {
        // A further disconnect while the alarm is already ringing is ignored, so at most one
        // player exists.
        if (mediaPlayer != null) {
            return;
        }
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // Falls back to the default ringtone when no alarm sound is configured.
        if (uri == null) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setLooping(true);
            // prepare is synchronous, so calling start right after it is valid. setLooping keeps
            // the sound going until onDestroy stops it.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            HLog.e("TAG", "防丢响铃出错" + e);
            // Releasing and nulling on any failure lets the next disconnect try again.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(bleReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
