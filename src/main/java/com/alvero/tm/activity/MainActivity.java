/*
 * Runs the app's main screen: a four-tab bottom bar that swaps fragments into one content frame,
 * plus the startup work done once in onCreate. onCreate builds the bar, shows the first tab and
 * wires a broadcast receiver whose callbacks refresh the home fragment and post banner messages to
 * IoHandler. It then restarts the socket connection and fires the update, advert and user-info
 * requests. Each onResume checks the SIM status with the server, asks for missing permissions
 * until a denial turns checking off, registers the receiver and replays queued messages. The
 * update flow shares updateResponse and ifForce across its dialogs, the install-permission
 * settings round trip and downLoadApp.
 */
package com.alvero.tm.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.google.gson.Gson;
import com.alvero.tm.R;
import com.alvero.tm.activity.indexCu.CheckNameProcessActivity;
import com.alvero.tm.activity.indexCu.CuFragment;
import com.alvero.tm.activity.indexCu.ReChargeActivity;
import com.alvero.tm.activity.indexHome.HomeFragment;
import com.alvero.tm.activity.indexMe.MeFragment;
import com.alvero.tm.activity.indexNews.NewsListFragment;
import com.alvero.tm.appMsg.AppMsgBroadcast;
import com.alvero.tm.appMsg.AppMsgSentUtils;
import com.alvero.tm.appMsg.socketMsg.Packet;
import com.alvero.tm.bean.MsgBean;
import com.alvero.tm.bean.MsgFile;
import com.alvero.tm.bean.UserInfo;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.dialog.DownDialog;
import com.alvero.tm.dialog.MainAdvDialog;
import com.alvero.tm.interfaces.setReceiveAudioListener;
import com.alvero.tm.interfaces.setReceivePushListener;
import com.alvero.tm.request.CommRequest;
import com.alvero.tm.request.ImgRequest;
import com.alvero.tm.request.UpdateRequest;
import com.alvero.tm.response.GetUserinfoResponse;
import com.alvero.tm.response.ImgResponse;
import com.alvero.tm.response.Response;
import com.alvero.tm.response.UpdateResponse;
import com.alvero.tm.sqlite.DatabaseAdapter;
import com.alvero.tm.utils.CommomUtils;
import com.alvero.tm.utils.FragmentUtils;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import xufeng.android.generalframework.activity.BaseFragmentActivity;
import xufeng.android.generalframework.control.BaseAppManager;
import xufeng.android.generalframework.dialog.AlertDialog;
import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;
import xufeng.android.generalframework.utils.HLog;

/**
 * Also acts as the bar's tab listener, so each tab change arrives at onTabSelected and is
 * forwarded to doOnTabSelected, the same method onCreate uses for the first tab.
 */
public class MainActivity extends BaseFragmentActivity implements BottomNavigationBar.OnTabSelectedListener {

    /**
     * Frame whose id is passed to FragmentUtils.switchContent as the container for every tab
     * fragment.
     */
    private FrameLayout mContent;
    private BottomNavigationBar bottomNavigationBar;
    private FragmentManager fragmentManager;
    /**
     * Fragment now on screen; each switch passes it as the one being left and stores the fragment
     * that switchContent returns, so the two must stay in step.
     */
    private Fragment mCurrentFragment;
    /**
     * The four tab fragments are created on first selection and then reused, so each keeps its
     * state across tab changes. The receiver callbacks in onCreate also call into homeFragment.
     */
    private HomeFragment homeFragment;
    private CuFragment cuFragment;
    private MeFragment meFragment;
    private NewsListFragment newsListFragment;
    /**
     * Main-thread handler for the incoming-audio banner; it is built after setContentView because
     * its constructor looks up views.
     */
    private IoHandler msgHandler;
    private AppMsgBroadcast myBroadCastReceiver;
    private IntentFilter filter;
    /**
     * Local store that holds messages queued for sending; onResume reads them, sends them and
     * deletes them.
     */
    private DatabaseAdapter mDataAdapter;
    private RelativeLayout relateAudio;
    /**
     * Permissions requested together under request code 5 on each resume while isNeedCheck is
     * true.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Set to false once the user denies any requested permission, so later resumes neither request
     * again nor reopen the settings dialog.
     */
    private boolean isNeedCheck = true;
    /**
     * Tab shown at startup and written to the saved state; no method here changes it when the user
     * picks another tab.
     */
    private int selectIndex = 0;
    /**
     * Response that announced a newer version, kept for downLoadApp, which reads the new version
     * number and download URL from it and does nothing while it is null.
     */
    private UpdateResponse updateResponse;
    /**
     * Set when the server marks the update as required; every cancel path in the update flow then
     * finishes the app instead of just closing a dialog.
     */
    private boolean ifForce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        HLog.d("TIME", MainActivity.class.getName() + System.currentTimeMillis() + "///////" + this);
        mContent = findViewById(R.id.mContent);
        bottomNavigationBar =  findViewById(R.id.navigation);
        relateAudio = findViewById(R.id.relate_audio);
        //底部导航栏监听事件
        bottomNavigationBar.setTabSelectedListener(this).setMode(BottomNavigationBar.MODE_FIXED).setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_RIPPLE)
                .setActiveColor("#FFFFFF").setInActiveColor("#B4B4B4").setBarBackgroundColor("#ffa545");
        // From API 21 each tab gets a single drawable; older releases get separate selected and
        // unselected images set through setInactiveIconResource.
        if (Build.VERSION.SDK_INT >= 21) {
            // The order of the addItem calls fixes tab positions 0 to 3, and these positions must
            // match the cases in doOnTabSelected.
            bottomNavigationBar
                    .addItem(new BottomNavigationItem(R.drawable.ic_24dp_xiaoqi, getString(R.string.str_str_xiaoqi)))
                    .addItem(new BottomNavigationItem(R.drawable.ic_24dp_liantong, getString(R.string.str_main_me_nocard2)))
                    .addItem(new BottomNavigationItem(R.drawable.ic_24dp_zixun, getString(R.string.str_main_news)))
                    .addItem(new BottomNavigationItem(R.drawable.ic_24dp_wode, getString(R.string.str_main_me_text)))
                    .setFirstSelectedPosition(selectIndex)
                    .initialise();
        } else {
            BottomNavigationItem btnXiaoqi = new BottomNavigationItem(R.mipmap.nacation_xiaoqi_select, getString(R.string.str_str_xiaoqi));
            btnXiaoqi.setInactiveIconResource(R.mipmap.nacation_xiaoqi_unselect);

            BottomNavigationItem btnUn = new BottomNavigationItem(R.mipmap.nacation_un_select, getString(R.string.str_main_me_nocard2));
            btnUn.setInactiveIconResource(R.mipmap.nacation_un_unselect);

            BottomNavigationItem btnNews = new BottomNavigationItem(R.mipmap.nacation_news_select, getString(R.string.str_main_news));
            btnNews.setInactiveIconResource(R.mipmap.nacation_news_unselect);

            BottomNavigationItem btnMe = new BottomNavigationItem(R.mipmap.nacation_me_select, getString(R.string.str_main_me_text));
            btnMe.setInactiveIconResource(R.mipmap.nacation_me_unselect);

            bottomNavigationBar
                    .addItem(btnXiaoqi)
                    .addItem(btnUn)
                    .addItem(btnNews)
                    .addItem(btnMe)
                    .setFirstSelectedPosition(selectIndex)
                    .initialise();
        }

        // Must be set before the first doOnTabSelected, since every fragment switch goes through
        // this manager.
        fragmentManager = getSupportFragmentManager();
        // Puts the fragment for the starting tab into mContent; mCurrentFragment is still null at
        // this point.
        doOnTabSelected(selectIndex);
        // Created after setContentView so its constructor can find the banner and its text view.
        msgHandler = new IoHandler(this);
        // Reports the app start to the push agent before the receiver and socket are set up.
        PushAgent.getInstance(this).onAppStart();
        mDataAdapter = new DatabaseAdapter(this);
        myBroadCastReceiver = new AppMsgBroadcast();
        filter = new IntentFilter();
        // The receiver only gets intents with this action, and only while it is registered between
        // onResume and onPause.
        filter.addAction("appMsg");
        myBroadCastReceiver.setReceiveAudioListener(new setReceiveAudioListener() {
            @Override
            public void OnReceiveAudioListener(MsgFile msgFile) {
                // The home list is refreshed only when its fragment is attached; the banner is
                // shown either way.
                if (homeFragment.isAdded()) {
                    homeFragment.queryNoRead();
                }
                // A new Message has what equal to 0, which IoHandler takes as the slide-in
                // request; obj carries the sender name shown in the banner text.
                Message msg = new Message();
                msg.obj = msgFile.getUserName();
                msgHandler.sendMessage(msg);
            }

            @Override
            public void OnReceivePhotoListener(MsgFile object) {

            }

            @Override
            public void OnReceiveAnsListener(String fileName, String status) {

            }
        });
        // Push callbacks only touch the home fragment: a push refreshes its bill data and an
        // unbind notice reloads its watch list, each only while the fragment is added.
        myBroadCastReceiver.setReceivePushListener(new setReceivePushListener() {
            @Override
            public void OnReceivePushListener() {
                if (homeFragment.isAdded()) {
                    homeFragment.queryBill();
                }
            }

            @Override
            public void OnReveiveUnbindListener() {
                if (homeFragment.isAdded()) {
                    homeFragment.refreshWatchList();
                }
            }
        });
        // Disconnecting first means any existing socket connection is closed before a new one is
        // opened each time this activity is created.
        AppApplication.get().disConnectSocket();
        AppApplication.get().connectSocket();
        // The startup requests below run asynchronously; only the version check shows the wait
        // dialog, and their callbacks may open dialogs in any order.
        getVersion();
        AppMsgSentUtils.init().getOfflineMsg("", "", this);
        checkAdv();
        getUserInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the start tab under key_select_index; onCreate does not read it back from
        // savedInstanceState.
        outState.putInt("key_select_index", selectIndex);
    }

    @Override
    public void onTabSelected(int position) {
        // Tab clicks and the startup call share one switch path so fragment creation stays in one
        // place.
        doOnTabSelected(position);
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    /**
     * Maps a bar position to its fragment, creating it through getInstance on first use, and lets
     * FragmentUtils.switchContent replace mCurrentFragment with it inside mContent. The int
     * argument passed along is the position itself, and a position outside 0 to 3 changes nothing.
     */
    public void doOnTabSelected(int position) {
        switch (position) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = HomeFragment.getInstance();
                }
                mCurrentFragment = FragmentUtils.switchContent(fragmentManager, mCurrentFragment, homeFragment, mContent.getId(), 0, false);
                break;
            case 1:
                if (cuFragment == null) {
                    cuFragment = CuFragment.getInstance();
                }
                mCurrentFragment = FragmentUtils.switchContent(fragmentManager, mCurrentFragment, cuFragment, mContent.getId(), 1, false);
                break;
            case 2:
                if (newsListFragment == null) {
                    newsListFragment = NewsListFragment.getInstance();
                }
                mCurrentFragment = FragmentUtils.switchContent(fragmentManager, mCurrentFragment, newsListFragment, mContent.getId(), 2, false);
                break;
            case 3:
                if (meFragment == null) {
                    meFragment = MeFragment.getInstance();
                }
                mCurrentFragment = FragmentUtils.switchContent(fragmentManager, mCurrentFragment, meFragment, mContent.getId(), 3, false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a non-zero SIM status brings its dialog back each time the
        // activity returns to the front.
        getSimSate();
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        }
        // Paired with the unregister in onPause, so broadcasts only reach the UI while the
        // activity is in the foreground.
        registerReceiver(myBroadCastReceiver, filter);
        // Replays queued messages: a tcpMsg row holds a JSON Packet that is sent over the socket,
        // and a umMsg row holds text that is sent as a push message.
        ArrayList<MsgBean> msgBeans = mDataAdapter.findAllMsg();
        if (msgBeans != null) {
            for (int i = 0; i < msgBeans.size(); i++) {
                MsgBean msgBean = msgBeans.get(i);
                if (msgBean.getMsgType().equals("tcpMsg")) {
                    Packet packet = new Gson().fromJson(msgBean.getMessage(), Packet.class);
                    AppMsgSentUtils.init().sentSocketMsg(this, packet);
                } else if (msgBean.getMsgType().equals("umMsg")) {
                    AppMsgSentUtils.init().sentPushMsg(this, msgBean.getMessage());
                }
                // Each row is deleted by its time value after the send call, whatever its type, so
                // a row of any other type is dropped without being sent.
                mDataAdapter.deleteMsg(msgBean.getTime());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the register in onResume; unregistering a receiver that is not registered
        // throws, so the two calls must stay paired.
        unregisterReceiver(myBroadCastReceiver);
    }

    /**
     * Drives the incoming-audio banner on the main thread: a message with what 0 slides the banner
     * into view and, when that animation ends, queues what 1 for two seconds later, which slides
     * it back out and hides it. It holds the activity only weakly and finds its two views once, in
     * the constructor.
     */
    private static class IoHandler  extends Handler {
        private final WeakReference<BaseFragmentActivity> mActivty;
        private RelativeLayout relateAudio = null;
        private TextView textMsg = null;

        private IoHandler(BaseFragmentActivity mActivty) {
            // A weak reference means a queued delayed message does not keep a strong reference to
            // the activity through this handler.
            this.mActivty = new WeakReference<>(mActivty);
            relateAudio = mActivty.findViewById(R.id.relate_audio);
            textMsg = mActivty.findViewById(R.id.textMsg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Text is updated only when obj is set; the delayed hide message carries no obj, so
            // the shown name stays during the slide-out.
            if (msg.obj != null) {
                if (textMsg != null) {
                    String msgStr = msg.obj.toString() + mActivty.get().getResources().getString(R.string.receive_msg);
                    textMsg.setText(msgStr);
                }
            }

            if (relateAudio != null) {
                if (msg.what == 0) {
                    relateAudio.setVisibility(View.VISIBLE);
                    // Offsets are fractions of the banner's own height: Y goes from -1, one full
                    // height above its place, to 0, so the banner drops into position over 500 ms.
                    Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f);
                    animation.setDuration(500);
                    animation.setFillAfter(false);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Keeps the banner on screen for 2000 ms after the slide-in ends
                            // before what 1 starts the slide-out.
                            sendEmptyMessageDelayed(1, 2000);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    relateAudio.startAnimation(animation);
                } else if (msg.what == 1) {
                    // Reverse of the slide-in: Y goes from 0 to -1 of the banner's height, ending
                    // one full height above its place.
                    Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f);
                    animation.setDuration(500);
                    animation.setFillAfter(false);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Fill-after is off, so without GONE here the banner would jump back
                            // to its layout position when the animation ends.
                            relateAudio.setVisibility(View.GONE);
                            relateAudio.invalidate();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    relateAudio.startAnimation(animation);
                }
            }
        }
    }


    /**
     * Asks for the main advert by its fixed image id. On status 0 with at least one entry it shows
     * the first entry's image URL and link in MainAdvDialog; an empty image URL, another status or
     * a network error shows nothing.
     */
    public void checkAdv() {
        ImgRequest request = new ImgRequest();
        request.setImgid("mainAdv");
        OkHttpUtils.postString()
                .url("http://203.0.113.10:8080/watchUnicom/imgUrlGet")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<ImgResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(ImgResponse response, int id) {
                        if (response.getStatus().equals("0")) {
                            if (response.getPara().size() > 0) {
                                String adImgUrl = response.getPara().get(0).getImgurl();
                                String htmlUrl = response.getPara().get(0).getLinkurl();
                                if (!adImgUrl.isEmpty()) {
                                    MainAdvDialog dialog = new MainAdvDialog(MainActivity.this, adImgUrl, htmlUrl);
                                    dialog.show();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sends the installed version code and system language to the update endpoint behind a wait
     * dialog. On status 0 with a higher server version it keeps the response and shows an update
     * dialog. A must value of "0" adds a cancel button; any other value sets ifForce, which leaves
     * no cancel and makes Back finish the activity. An error, a null response or a non-zero status
     * only shows a toast.
     */
    public void getVersion() {
        showWaitDialog();
        final UpdateRequest request = new UpdateRequest();
        // The version code is sent as a decimal string, e.g. 12 becomes "12".
        request.setAppVer(getVersionCode() + "");
        request.setLanguage(CommomUtils.getSystemLanguage());
        OkHttpUtils.postString()
                .url("http://203.0.113.20:8080/watchApp/isUpdate")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<UpdateResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.main_toast));
                        HLog.e("TAG", e.toString());
                    }

                    @Override
                    public void onResponse(UpdateResponse response, int id) {
                        dismissWaitDialog();
                        if (response != null && response.getStatus().equals("0")) {
                            // Example: installed 12 and server 13 shows the dialog, while server
                            // 12 or lower does nothing. If the package lookup failed, the local
                            // code is Integer.MAX_VALUE and no server value can exceed it.
                            if (response.getAppVer() > getVersionCode()) {
                                // Stored before the dialog opens because downLoadApp runs later
                                // from a button or from onActivityResult and reads it from this
                                // field.
                                updateResponse = response;
                                AlertDialog dialog = new AlertDialog(MainActivity.this);
                                dialog.builder()
                                        .setCancelable(true)
                                        .setTitle(getString(R.string.main_check_update))
                                        .setMsg(response.getTxt().replace("\\n", "\n"), Gravity.LEFT)
                                        .setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // From API 26 the app needs the user's consent to
                                                // install packages; without it the user is sent to
                                                // settings, and the download waits for
                                                // onActivityResult instead of starting here.
                                                if (Build.VERSION.SDK_INT >= 26) {
                                                    //先获取是否有安装未知来源应用的权限
                                                    boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                                                    if (!haveInstallPermission) {//没有权限
                                                        final AlertDialog dialog = new AlertDialog(MainActivity.this);
                                                        dialog.builder()
                                                                .setTitle("提示")
                                                                .setMsg("安装应用需要打开未知来源权限，请去设置中开启权限")
                                                                .setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        // 此方法需要API>=26才能使用
                                                                        if (Build.VERSION.SDK_INT >= 26) {
                                                                            startInstallPermissionSettingActivity();
                                                                        }
                                                                    }
                                                                });
                                                        // The settings prompt cannot be dismissed by
                                                        // touching outside it, so the user must choose one
                                                        // of its two buttons.
                                                        dialog.setCanceledOnTouchOutside(false);
                                                        // Declining the settings prompt finishes every
                                                        // activity for a required update; for an optional
                                                        // one it only closes the prompt.
                                                        dialog.setNegativeButton(getString(R.string.dialog_Negative), new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        //退出
                                                                        if (ifForce) {
                                                                            BaseAppManager.getAppManager().finishAllActivity();
                                                                        }
                                                                    }
                                                                })
                                                                .show();
                                                        // Returning here keeps downLoadApp from starting
                                                        // before install permission exists.
                                                        return;
                                                    }
                                                }
                                                downLoadApp();
                                            }
                                        });
                                dialog.setCanceledOnTouchOutside(false);
                                // Back finishes the activity only for a required update; otherwise
                                // returning false leaves Back to the dialog's normal cancel
                                // handling.
                                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {//屏蔽返回键
                                            if (ifForce) {
                                                //退出
                                                finish();
                                                return true;
                                            }
                                        }
                                        return false;
                                    }
                                });
                                // Only a must value of exactly "0" counts as optional; any other
                                // value, including an unknown one, makes the update required.
                                if (response.getMust().equals("0")) {
                                    dialog.setNegativeButton(getString(R.string.dialog_Negative), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                } else {
                                    ifForce = true;
                                }
                                dialog.show();
                            }
                        } else {
                            Toast(getString(R.string.main_toast));
                        }
                    }
                });
    }

    /**
     * Fetches the profile for the current uid and IMEI. On status 0 it copies icon, nickname,
     * mobile, gxname, admin flag and picid into a UserInfo saved through AppApplication. Any other
     * status shows the server message, and network errors are ignored.
     */
    private void getUserInfo() {
        final CommRequest request = new CommRequest();
        request.setUid(AppApplication.get().getUid());
        request.setImei(AppApplication.get().getImie());
        OkHttpUtils.postString()
                .url("http://203.0.113.20:8080/watchApp/userInfo")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<GetUserinfoResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(GetUserinfoResponse response, int id) {
                        if (response.getStatus().equals("0")) {
                            UserInfo userInfo = new UserInfo();
                            userInfo.setIcon(response.getIcon());
                            userInfo.setNickName(response.getNickname());
                            userInfo.setMobile(response.getMobile());
                            userInfo.setGxname(response.getGxname());
                            userInfo.setIsAdmin(response.getIsAdmin());
                            userInfo.setPicid(response.getPicid());
                            AppApplication.get().saveUserInfo(userInfo);
                        } else {
                            Toast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * 跳转到设置-允许安装未知来源-页面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        //注意这个是8.0新API
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // Request code 10086 is matched in onActivityResult, which checks the permission again and
        // either starts the download or ends a required update.
        startActivityForResult(intent, 10086);
    }

    /**
     * Shows a progress dialog that Back cannot close and downloads the APK from updateResponse
     * under a name built from the new version, e.g. version 13 gives XqApp13.apk. Its only button
     * cancels the running call, if there is one, and finishes every activity for a required
     * update.
     */
    private void downLoadApp() {
        if (updateResponse != null) {
            String fileName = "XqApp" + updateResponse.getAppVer() + ".apk";
            final DownDialog downDialog = new DownDialog(MainActivity.this);
            downDialog.builder().setTitle(getString(R.string.main_progress))
                    .setPositiveButton(getString(R.string.dialog_Negative), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (downDialog.getCall() != null) {
                                downDialog.getCall().cancel();
                            }
                            if (ifForce) {
                                BaseAppManager.getAppManager().finishAllActivity();
                            }
                        }
                    });
            downDialog.setCanceledOnTouchOutside(false);
            downDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {//屏蔽返回键
                        return true;
                    }
                    return false;
                }
            });
            downDialog.show();
            downDialog.downloadApk(fileName, updateResponse.getDownUrl());
        }
    }

    /**
     * Reads this package's versionCode; if the lookup throws, the result stays Integer.MAX_VALUE,
     * so getVersion treats no server version as newer.
     */
    private int getVersionCode() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        int versionCode = Integer.MAX_VALUE;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Requests only the permissions that findDeniedPermissions returns, under request code 5
     * handled in onRequestPermissionsResult; an empty list sends no request.
     */
    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]),
                    5);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        // A permission is listed when it is not granted, or when the system says a rationale
        // should be shown for it; a granted permission with no rationale pending is skipped.
        List<String> needRequestPermissonList = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // True only when every entry is granted; an empty array also gives true because the loop
        // never returns false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        // Explains that permissions are missing and offers two ways out: the positive button opens
        // this app's system details page, while the negative button or Back finishes every
        // activity through BaseAppManager.
        AlertDialog dilaog = new AlertDialog(MainActivity.this);
        dilaog.builder();
        dilaog.setTitle(getString(R.string.notifyTitle));
        dilaog.setMsg(getString(R.string.notifyMsg));
        // 拒绝, 退出应用
        dilaog.setCanceledOnTouchOutside(false);
        dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: URI with this app's package name selects its own details page in
                // system settings.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
        dilaog.setNegativeButton(getString(R.string.dialog_Negative), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseAppManager.getAppManager().finishAllActivity();
            }
        });
        dilaog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {//屏蔽返回键
                    BaseAppManager.getAppManager().finishAllActivity();
                    return true;
                }
                return false;
            }
        });
        dilaog.show();
    }

    /**
     * 获取用户电话SIM卡状态
     */
    private void getSimSate() {
        // Posts the IMEI to the SIM status endpoint and turns the answer into a dialog. Status "1"
        // offers CheckNameProcessActivity, "5" offers ReChargeActivity, any other status except
        // "0" shows the server message with one button, and "0" or a network error shows nothing.
        final CommRequest commRequest = new CommRequest();
        commRequest.setImei(AppApplication.get().getImie());
        OkHttpUtils.postString()
                .url("http://203.0.113.10:8080/watchUnicom/ltStatusGet")
                .content(GsonUtils.toJsonStr(commRequest))
                .build()
                .execute(new ResponseCallBack<Response>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(Response response, int id) {
                        // The specific statuses are checked before the general non-zero branch so
                        // that 1 and 5 get their own action buttons.
                        if (response.getStatus().equals("1")) {
                            AlertDialog dilaog = new AlertDialog(MainActivity.this);
                            dilaog.builder();
                            dilaog.setTitle(getString(R.string.notifyTitle));
                            dilaog.setMsg(response.getMsg());
                            dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(MainActivity.this, CheckNameProcessActivity.class));
                                }
                            }).setNegativeButton(getString(R.string.dialog_Negative), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            dilaog.show();
                        } else if (response.getStatus().equals("5")) {//未充值
                            AlertDialog dilaog = new AlertDialog(MainActivity.this);
                            dilaog.builder();
                            dilaog.setTitle(getString(R.string.notifyTitle));
                            dilaog.setMsg(response.getMsg());
                            dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(MainActivity.this, ReChargeActivity.class));
                                }
                            }).setNegativeButton(getString(R.string.dialog_Negative), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            dilaog.show();
                        } else if (!response.getStatus().equals("0")) {
                            AlertDialog dilaog = new AlertDialog(MainActivity.this);
                            dilaog.builder();
                            dilaog.setTitle(getString(R.string.notifyTitle));
                            dilaog.setMsg(response.getMsg());
                            dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            dilaog.show();
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 5 comes from checkPermissions; code 1 leads to downLoadApp when the first result is
        // granted and to a toast otherwise.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5) {
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                // Cleared only on denial, so a full grant leaves checking on and the next resume
                // checks again.
                isNeedCheck = false;
            }
        }
        if (requestCode == 1) {
            // The length check matters because an interrupted permission request returns empty
            // arrays.
            if (permissions.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downLoadApp();
                } else {
                    Toast(getString(R.string.main_toast2));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the return from the install-permission settings page: if the user granted
        // the permission the download starts, otherwise a required update finishes every activity
        // and an optional one is dropped.
        if (requestCode == 10086) {
            if (Build.VERSION.SDK_INT >= 26) {
                boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (!haveInstallPermission) {//权限还是没有授予，同拒绝：强制更新时退出
                    if (ifForce) {
                        BaseAppManager.getAppManager().finishAllActivity();
                    }
                } else {
                    downLoadApp();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on this screen sends the whole task to the background instead of finishing the
        // activity, so it stays alive and resumes as it was; every other key keeps the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//屏蔽返回键
            //将整个应用弄成挂起状态--就像退到后台
            moveTaskToBack(true);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
