/*
 * Base screen that shows an in-layout banner for received audio notices and sends any messages
 * queued in the local database. onCreate builds the handler, the database adapter and the
 * broadcast receiver. onResume registers the receiver for the appMsg action and replays every
 * stored message, and onPause unregisters it. Received audio notices go from the receiver through
 * OnReceiveAudioListener into IoHandler, which slides the relate_audio view in, holds it, then
 * slides it out. Taps are debounced in onClick before they reach the subclass's widgeClick.
 */
package com.alvero.tm.extendAct;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alvero.tm.R;
import com.alvero.tm.appMsg.AppMsgBroadcast;
import com.alvero.tm.appMsg.AppMsgSentUtils;
import com.alvero.tm.appMsg.socketMsg.Packet;
import com.alvero.tm.bean.MsgBean;
import com.alvero.tm.bean.MsgFile;
import com.alvero.tm.interfaces.setReceiveAudioListener;
import com.alvero.tm.sqlite.DatabaseAdapter;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import xufeng.android.generalframework.activity.BaseActivity;
import xufeng.android.generalframework.utils.HLog;

public abstract class MsgActivity extends BaseActivity implements
        View.OnClickListener, setReceiveAudioListener {
    private IntentFilter filter;
    public AppMsgBroadcast appMsgBroadcast;
    private DatabaseAdapter mDataAdapter;
    private IoHandler msgHandler;
    /**
     * Time of the previous tap in milliseconds; starting at 0 lets the first tap through the
     * debounce in onClick.
     */
    private long lastClickTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the receiver is registered in onResume, because OnReceiveAudioListener
        // posts through this handler.
        msgHandler = new IoHandler(this);
        PushAgent.getInstance(this).onAppStart();
        mDataAdapter = new DatabaseAdapter(this);
        appMsgBroadcast = new AppMsgBroadcast();
        // The activity is both the audio and the photo callback; photo and answer notices are
        // accepted and ignored below.
        appMsgBroadcast.setReceiveAudioListener(this);
        appMsgBroadcast.setReceivePhotoListener(this);
        filter = new IntentFilter();
        filter.addAction("appMsg");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed in onPause, so banners only appear while the
        // screen is in the foreground.
        registerReceiver(appMsgBroadcast, filter);
        // Replays messages queued in the local database: tcpMsg rows hold a Packet serialized as
        // JSON and go out over the socket, and umMsg rows go out as push messages.
        ArrayList<MsgBean> msgBeans = mDataAdapter.findAllMsg();
        if (msgBeans != null) {
            for (int t = 0; t < msgBeans.size(); t++) {
                MsgBean msgBean = msgBeans.get(t);
                if (msgBean.getMsgType().equals("tcpMsg")) {
                    Packet packet = new Gson().fromJson(msgBean.getMessage(),
                            Packet.class);
                    AppMsgSentUtils.init().sentSocketMsg(this, packet);
                } else if (msgBean.getMsgType().equals("umMsg")) {
                    AppMsgSentUtils.init().sentPushMsg(this,
                            msgBean.getMessage());
                }
                // Each row is deleted by its time value right after the send call, so a row with
                // an unrecognized type is discarded without being sent.
                mDataAdapter.deleteMsg(msgBean.getTime());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the exception is logged and swallowed so onPause does not fail.
        try {
            unregisterReceiver(appMsgBroadcast);
        } catch (IllegalArgumentException e) {
            HLog.e("TAG", " Receiver not registered: ");
        }
    }

    @Override
    public void OnReceiveAudioListener(MsgFile msgFile) {
        // A new Message has what 0, which IoHandler treats as the show step; obj carries the
        // sender's user name for the banner text.
        Message msg = new Message();
        msg.obj = msgFile.getUserName();
        msgHandler.sendMessage(msg);
    }

    @Override
    public void OnReceiveAnsListener(String fileId, String type) {
    }

    @Override
    public void OnReceivePhotoListener(MsgFile msgFile) {
    }

    public abstract void widgeClick(View v);

    /**
     * Drives the banner. what 0 slides relate_audio in from above over 500 ms, and 2000 ms after
     * that ends it posts what 1, which slides the view back out and hides it. The WeakReference
     * lets the activity be collected while messages are still queued, and a message that arrives
     * after that is ignored.
     */
    private static class IoHandler extends Handler {
        private final WeakReference<MsgActivity> mActivty;
        private RelativeLayout relateAudio = null;
        private TextView textMsg = null;

        private IoHandler(MsgActivity mActivty) {
            this.mActivty = new WeakReference<MsgActivity>(mActivty);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivty.get() == null) {
                return;
            }
            // Views are looked up on each message, so a layout without relate_audio or textMsg
            // skips that part.
            relateAudio = (RelativeLayout) mActivty.get().findViewById(
                    R.id.relate_audio);
            textMsg = (TextView) mActivty.get().findViewById(R.id.textMsg);
            // Only the show message carries obj, so the delayed hide message leaves the text
            // unchanged; the text is the user name followed by the receive_msg string.
            if (msg.obj != null) {
                if (textMsg != null) {
                    String msgStr = msg.obj.toString() + mActivty.get().getResources().getString(R.string.receive_msg);
                    textMsg.setText(msgStr);
                }
            }
            if (relateAudio != null) {
                if (msg.what == 0) {
                    relateAudio.setVisibility(View.VISIBLE);
                    // Y moves from -1.0 to 0 of the view's own height, so the view drops in from
                    // just above its final spot.
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f,
                            Animation.RELATIVE_TO_SELF, 0f);
                    animation.setDuration(500);
                    animation.setFillAfter(false);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            // Chains the hide step: what 1 arrives on this same handler 2000 ms
                            // after the slide-in ends.
                            sendEmptyMessageDelayed(1, 2000);
                        }
                    });
                    relateAudio.startAnimation(animation);
                } else if (msg.what == 1) {
                    // Y moves from 0 to -1.0 of the view's own height, the reverse of the show
                    // animation.
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, -1.0f);
                    animation.setDuration(500);
                    animation.setFillAfter(false);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            // fillAfter is false, so the view would jump back into place after
                            // sliding out; setting GONE here hides it instead.
                            relateAudio.setVisibility(View.GONE);
                            relateAudio.invalidate();
                        }
                    });
                    relateAudio.startAnimation(animation);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap less than 800 ms after the previous one is dropped. lastClickTime is updated even
        // for dropped taps, so with taps at 0, 500 and 1000 ms only the first gets through,
        // because each gap is 500 ms. A zero or negative gap is not dropped.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {

        } else {
            widgeClick(v);
        }
        lastClickTime = time;
    }
}
