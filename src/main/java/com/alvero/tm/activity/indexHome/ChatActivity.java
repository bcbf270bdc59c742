/*
 * Chat screen for the current watch's voice and photo messages, backed by DatabaseAdapter. Holding
 * btnTalk records through AudioRecoderUtils. Releasing it stores a MsgFile row marked as sending
 * and passes the audio to AppApplication.sendSocket. Incoming audio and photos are appended by the
 * receive overrides, and OnReceiveAnsListener updates the upload state by file name. msgFiles is
 * the one list read by the adapter and changed by all these paths, and each change is followed by
 * an adapter notification. stopPlay releases the single MediaPlayer before new playback, before
 * recording and on pause.
 */
package com.alvero.tm.activity.indexHome;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.appMsg.socketMsg.SocketUtils;
import com.alvero.tm.bean.MsgFile;
import com.alvero.tm.bean.UserInfo;
import com.alvero.tm.config.UrlConfig;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.dialog.ImageDialog;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.newSocket.SentVoiceData;
import com.alvero.tm.sqlite.DatabaseAdapter;
import com.alvero.tm.utils.AudioRecoderUtils;
import com.alvero.tm.utils.GlideLoadUtils;
import com.alvero.tm.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;

import xufeng.android.generalframework.utils.HLog;

/**
 * 微聊界面: 与当前手表的语音/图片消息
 */
public class ChatActivity extends MsgActivity {
    /**
     * These are the adapter view types. Rows whose ifSent is "0" are this user's and use
     * item_chat_right; all others use item_chat_left.
     */
    private static final int TYPE_WATCH = 0;//手表发来的
    private static final int TYPE_MINE = 1;//我发出的

    private TextView textLeft, textRight, textCenter;
    private TextView textMore;
    private TextView btnTalk;
    private RecyclerView recycleView;
    private LinearLayoutManager layoutManager;
    private MasonryAdapter adapter;

    private DatabaseAdapter databaseAdapter;
    private AudioRecoderUtils audioRecoderUtils;
    private ArrayList<MsgFile> msgFiles = new ArrayList<>();
    /**
     * Only queryMore increases this value; nothing resets it while the screen lives.
     */
    private int page = 1;//已加载的页数, 每页10条

    private MediaPlayer mediaPlayer;
    /**
     * File name of the voice now playing, or null. playVoice compares against it so that a second
     * tap on the same item stops playback instead of restarting it.
     */
    private String playingFile;

    /**
     * Null when no recording is running. stopRecord checks it, so an UP or CANCEL after a failed
     * start, or a second stop, does nothing.
     */
    private String recordFileName;//正在录音的文件名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        textMore = (TextView) findViewById(R.id.text_more);
        btnTalk = (TextView) findViewById(R.id.btn_talk);
        recycleView = (RecyclerView) findViewById(R.id.recycleView);

        textLeft.setOnClickListener(this);
        textMore.setOnClickListener(this);
        textCenter.setText(getString(R.string.chat_title));
        textRight.setText("");

        databaseAdapter = new DatabaseAdapter(this);
        audioRecoderUtils = new AudioRecoderUtils();
        //打开界面时仍未发送成功的语音标记为失败
        databaseAdapter.setAmrFileFailed();

        layoutManager = new LinearLayoutManager(this);
        recycleView.setLayoutManager(layoutManager);
        adapter = new MasonryAdapter();
        recycleView.setAdapter(adapter);

        // Returning true consumes the DOWN, so this view keeps getting the later UP or CANCEL. UP
        // sends the recording and CANCEL discards it.
        btnTalk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        stopRecord(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        stopRecord(false);
                        break;
                }
                return true;
            }
        });

        queryMsg();
        // Scrolls to the last row after the first load, which is skipped when the history is
        // empty.
        if (msgFiles.size() > 0) {
            recycleView.scrollToPosition(msgFiles.size() - 1);
        }
    }

    /**
     * 读取最新的 page*10 条记录
     */
    private void queryMsg() {
        // Replaces the list object wholesale. The adapter reads the msgFiles field each time, so
        // it sees the new list after notifyDataSetChanged.
        msgFiles = databaseAdapter.findAll(AppApplication.get().getImie(), page);
        // A full result suggests more history, so the load-more label stays visible. For example,
        // page 2 with 14 rows hides it, and page 2 with 20 rows shows it.
        textMore.setVisibility(msgFiles.size() >= page * 10 ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载更早的10条
     */
    private void queryMore() {
        // Scrolls to position "added". For example, 10 rows before and 20 after scrolls to
        // position 10, which is where the former first row sits when the older rows come first.
        int before = msgFiles.size();
        page++;
        queryMsg();
        int added = msgFiles.size() - before;
        if (added > 0) {
            layoutManager.scrollToPositionWithOffset(added, 0);
        }
    }

    private void startRecord() {
        // On API 23 and later, a press without the microphone permission only requests it and
        // returns, so the user must press again after granting it.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                return;
            }
        }
        // Playback is stopped first so the player and the recorder are not active together.
        stopPlay();
        recordFileName = audioRecoderUtils.startRecord();
        // A null name means recording did not start. recordFileName stays null, so the matching
        // release is ignored.
        if (recordFileName == null) {
            Toast(getString(R.string.chat_record_fail));
            return;
        }
        btnTalk.setText(getString(R.string.chat_release_send));
    }

    /**
     * 松开: 发送; 取消或太短: 丢弃
     */
    private void stopRecord(boolean send) {
        if (recordFileName == null) {
            return;
        }
        // The field is cleared before any early return, so overlapping stops, such as UP followed
        // by onPause, act only once.
        String fileName = recordFileName;
        recordFileName = null;
        btnTalk.setText(getString(R.string.chat_hold_talk));
        if (!send) {
            audioRecoderUtils.cancelRecord();
            return;
        }
        // Duration in whole seconds. Anything under 1 second deletes the file and sends nothing.
        int second = audioRecoderUtils.stopRecord();
        File file = new File(UrlConfig.PATH + fileName);
        if (second < 1) {
            file.delete();
            Toast(getString(R.string.chat_too_short));
            return;
        }
        // A missing or zero-byte file is reported as a failure, and no database row is created.
        if (!file.exists() || file.length() == 0) {
            Toast(getString(R.string.chat_record_fail));
            return;
        }
        sendVoice(fileName, String.valueOf(second));
    }

    /**
     * 存为 file 记录并通过长连接发送 audioUp, 服务器应答后由 OnReceiveAnsListener 更新状态
     */
    private void sendVoice(String fileName, String second) {
        String imei = AppApplication.get().getImie();
        String path = UrlConfig.PATH + fileName;
        UserInfo userInfo = AppApplication.get().getUserInfo();
        MsgFile msgFile = new MsgFile();
        msgFile.setUid(imei);
        msgFile.setUserName(userInfo != null ? userInfo.getNickName() : "");
        msgFile.setFileName(fileName);
        msgFile.setPath(path);
        msgFile.setCreateTime(TimeUtils.getTodayHour());
        msgFile.setDuartion(second);
        // ifSent "0" places the row on the right, ifRead "1" keeps the unread dot hidden, and ifUp
        // "0" shows it as sending until an answer arrives.
        msgFile.setIfSent("0");
        msgFile.setIfRead("1");
        msgFile.setIfUp("0");
        msgFile.setPicUrl(userInfo != null ? userInfo.getIcon() : "");
        // The row is stored before sending, so it exists even if the send fails or no answer
        // comes.
        databaseAdapter.create(msgFile);

        byte[] data = SocketUtils.voiceData(fileName, AppApplication.get().getUid(), path, second, imei);
        // False means there is no connection. Both the stored row and the in-memory item become
        // "2", which the adapter shows as a failed send.
        if (!AppApplication.get().sendSocket(new SentVoiceData(data))) {
            HLog.d("TAG", "长连接未连接, 语音发送失败");
            databaseAdapter.setAmrFileUp("2", fileName);
            msgFile.setIfUp("2");
        }
        // Reached whether or not sending succeeded, so a failed voice is still listed.
        addMsg(msgFile);
    }

    private void addMsg(MsgFile msgFile) {
        msgFiles.add(msgFile);
        // Inserted at the end and scrolled into view, matching the newest-last order used in
        // onCreate.
        adapter.notifyItemInserted(msgFiles.size() - 1);
        recycleView.scrollToPosition(msgFiles.size() - 1);
    }

    /**
     * 点击语音: 播放并标记已读, 再点停止
     */
    private void playVoice(MsgFile msgFile, int position) {
        // An unread ("0") item is marked read in both the database and memory, then redrawn at its
        // position before playback starts.
        if ("0".equals(msgFile.getIfRead())) {
            databaseAdapter.setAmrFileRead(msgFile.getFileName());
            msgFile.setIfRead("1");
            adapter.notifyItemChanged(position);
        }
        // Checked before stopPlay, because stopPlay clears playingFile. A tap on the item already
        // playing only stops it.
        boolean same = msgFile.getFileName() != null && msgFile.getFileName().equals(playingFile);
        stopPlay();
        if (same) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(msgFile.getPath());
            // Completion releases the player and clears playingFile, so the next tap on the same
            // item plays it again.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlay();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Set only after start succeeds. Any exception from setDataSource through start
            // releases the player and shows a toast.
            playingFile = msgFile.getFileName();
        } catch (Exception e) {
            HLog.e("TAG", "播放语音出错" + e);
            stopPlay();
            Toast(getString(R.string.chat_play_fail));
        }
    }

    private void stopPlay() {
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException in some player states. The exception is
                // logged, and release still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                HLog.e("TAG", "停止播放出错" + e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingFile = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing discards a recording in progress without sending it, and stops playback.
        stopRecord(false);
        stopPlay();
    }

    @Override
    public void OnReceiveAudioListener(MsgFile msgFile) {
        addMsg(msgFile);
    }

    @Override
    public void OnReceivePhotoListener(MsgFile msgFile) {
        addMsg(msgFile);
    }

    @Override
    public void OnReceiveAnsListener(String fileId, String type) {
        // Scans every row by file name, so each row with that name gets the new upload state and
        // is redrawn.
        for (int i = 0; i < msgFiles.size(); i++) {
            MsgFile msgFile = msgFiles.get(i);
            if (fileId != null && fileId.equals(msgFile.getFileName())) {
                msgFile.setIfUp(type);
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void widgeClick(View v) {
        switch (v.getId()) {
            case R.id.textLeft:
                finish();
                break;
            case R.id.text_more:
                queryMore();
                break;
        }
    }

    private boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public class MasonryAdapter extends RecyclerView.Adapter<MasonryAdapter.MasonryView> {

        @Override
        public int getItemViewType(int position) {
            // The same ifSent rule as the TYPE_ constants chooses the layout passed to
            // onCreateViewHolder.
            return "0".equals(msgFiles.get(position).getIfSent()) ? TYPE_MINE : TYPE_WATCH;
        }

        @Override
        public MasonryView onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(ChatActivity.this).inflate(
                    viewType == TYPE_MINE ? R.layout.item_chat_right : R.layout.item_chat_left, viewGroup, false);
            return new MasonryView(view);
        }

        @Override
        public void onBindViewHolder(final MasonryView holder, int position) {
            final MsgFile msgFile = msgFiles.get(position);
            holder.textTime.setText(msgFile.getCreateTime());
            holder.textName.setText(msgFile.getUserName());
            // Avatar falls back to the default drawable when picUrl is null or empty.
            if (isEmpty(msgFile.getPicUrl())) {
                GlideLoadUtils.getInstance().glideLoad(ChatActivity.this, R.mipmap.defalutavatar, holder.circleImg, R.mipmap.defalutavatar);
            } else {
                GlideLoadUtils.getInstance().glideLoad(ChatActivity.this, msgFile.getPicUrl(), holder.circleImg, R.mipmap.defalutavatar);
            }

            // A row with imgUrl is shown as a photo. Otherwise it is a voice row, and an empty
            // duration is displayed as "0".
            if (!isEmpty(msgFile.getImgUrl())) {
                //图片
                holder.textVoice.setVisibility(View.GONE);
                holder.imgPhoto.setVisibility(View.VISIBLE);
                GlideLoadUtils.getInstance().glideLoad(ChatActivity.this, msgFile.getImgUrl(), holder.imgPhoto, R.mipmap.defalutavatar);
            } else {
                //语音
                holder.imgPhoto.setVisibility(View.GONE);
                holder.textVoice.setVisibility(View.VISIBLE);
                holder.textVoice.setText(getString(R.string.chat_duration, isEmpty(msgFile.getDuartion()) ? "0" : msgFile.getDuartion()));
            }

            // The unread dot and state label may be missing from one of the two layouts. These
            // null checks let both layouts share one holder.
            if (holder.viewUnread != null) {
                holder.viewUnread.setVisibility("0".equals(msgFile.getIfRead()) ? View.VISIBLE : View.GONE);
            }
            if (holder.textState != null) {
                if ("0".equals(msgFile.getIfUp())) {
                    holder.textState.setVisibility(View.VISIBLE);
                    holder.textState.setText(getString(R.string.chat_sending));
                } else if ("2".equals(msgFile.getIfUp())) {
                    holder.textState.setVisibility(View.VISIBLE);
                    holder.textState.setText(getString(R.string.chat_send_fail));
                } else {
                    holder.textState.setVisibility(View.GONE);
                }
            }

            // Listeners are set on every bind, so a recycled holder acts on its current msgFile.
            // getAdapterPosition supplies the live position that notifyItemChanged needs.
            holder.textVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoice(msgFile, holder.getAdapterPosition());
                }
            });
            holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ImageDialog(ChatActivity.this, msgFile.getImgUrl()).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return msgFiles != null ? msgFiles.size() : 0;
        }

        public class MasonryView extends RecyclerView.ViewHolder {
            private TextView textTime;
            private TextView textName;
            private ImageView circleImg;
            private TextView textVoice;
            private ImageView imgPhoto;
            private View viewUnread;
            private TextView textState;

            public MasonryView(View itemView) {
                super(itemView);
                textTime = (TextView) itemView.findViewById(R.id.text_time);
                textName = (TextView) itemView.findViewById(R.id.text_name);
                circleImg = (ImageView) itemView.findViewById(R.id.circleImg);
                textVoice = (TextView) itemView.findViewById(R.id.text_voice);
                imgPhoto = (ImageView) itemView.findViewById(R.id.img_photo);
                viewUnread = itemView.findViewById(R.id.view_unread);
                textState = (TextView) itemView.findViewById(R.id.text_state);
            }
        }
    }
}
