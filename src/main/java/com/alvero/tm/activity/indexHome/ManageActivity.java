/*
 * Shows the management screen for the selected watch: a three-column grid of sixteen feature tiles
 * built from itemList, plus rows for watch details and unbinding. Tiles 0 to 11 open other
 * screens. Tiles 12 to 14 confirm with a dialog and post a JSON OptRequest to the server's opt
 * endpoint. Tile 15 leads to Bluetooth settings and a background service. Unbinding posts a
 * CommRequest, and the reply decides whether the screen switches to another watch the server names
 * or reloads watch info through refreshWatchList. Uid, IMEI and watch name are read from the
 * AppApplication singleton, and some replies write back into it.
 */
package com.alvero.tm.activity.indexHome;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.tm.R;
import com.alvero.tm.activity.BindWatchActivity;
import com.alvero.tm.activity.indexHome.manage.AutoAnswerActivity;
import com.alvero.tm.activity.indexHome.manage.ClassModelActivity;
import com.alvero.tm.activity.indexHome.manage.ClockShowActivity;
import com.alvero.tm.activity.indexHome.manage.FlowRateActivity;
import com.alvero.tm.activity.indexHome.manage.FriendsActivity;
import com.alvero.tm.activity.indexHome.manage.InterceptCallActivity;
import com.alvero.tm.activity.indexHome.manage.LightTimeActivity;
import com.alvero.tm.activity.indexHome.manage.MaillistActivity;
import com.alvero.tm.activity.indexHome.manage.ProtectActivity;
import com.alvero.tm.activity.indexHome.manage.SleepingActivity;
import com.alvero.tm.activity.indexHome.manage.SosActivity;
import com.alvero.tm.activity.indexMe.UserInfoActivity;
import com.alvero.tm.appMsg.bleProtect.MusicPlayerService;
import com.alvero.tm.bean.ManageItem;
import com.alvero.tm.bean.Watch;
import com.alvero.tm.bean.Watchposi;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.CommRequest;
import com.alvero.tm.request.OptRequest;
import com.alvero.tm.response.RefreshResponse;
import com.alvero.tm.response.UnbindResponse;
import com.alvero.tm.views.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import xufeng.android.generalframework.dialog.AlertDialog;
import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

/**
 * Extends MsgActivity, and the code here relies on what comes through it: showWaitDialog,
 * dismissWaitDialog, Toast(String) and the widgeClick hook overridden below.
 */
public class ManageActivity extends MsgActivity
{
    private TextView textLeft;
    private TextView textRight;
    private TextView textCenter;
    private RecyclerView recycleView;
    private RelativeLayout relateWatch;
    private RelativeLayout relateUnbind;
    /**
     * Tile models for the grid. Their order is a contract with the position checks in
     * MasonryAdapter's click handler: index 0 must stay the contacts tile, 13 the photo tile, and
     * so on. Inserting or moving an entry without changing those branches sends taps to the wrong
     * feature.
     */
    private List<ManageItem> itemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mange);

        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        recycleView = (RecyclerView) findViewById(R.id.recycleView);
        relateWatch = (RelativeLayout) findViewById(R.id.relate_watch);
        relateUnbind = (RelativeLayout) findViewById(R.id.relate_unbind);

        // Sixteen entries are added, indices 0 to 15, and each one matches exactly one branch of
        // the click handler.
        itemList.add(new ManageItem(getString(R.string.str_manage_grid_contacts_text), R.drawable.bg_item_grid_contacts));
        itemList.add(new ManageItem(getString(R.string.str_manage_grid_intercept_text), R.drawable.bg_item_grid_interceptcalling));
        itemList.add(new ManageItem(getString(R.string.str_manage_grid_listen_text), R.drawable.bg_item_grid_listen));
        itemList.add(new ManageItem(getString(R.string.str_manage_grid_friend_text), R.drawable.bg_item_grid_friend));
        itemList.add(new ManageItem(getString(R.string.str_protect_9), R.drawable.bg_item_grid_fence));
        itemList.add(new ManageItem(getString(R.string.str_manage_grid_sence_model_text), R.drawable.bg_item_grid_sence_model));
        itemList.add(new ManageItem(getString(R.string.str_manage_grid_ala_text), R.drawable.bg_item_grid_alarm_clock));
        itemList.add(new ManageItem(getString(R.string.str_manage_grid_query_text), R.drawable.bg_item_grid_query_charge));
        itemList.add(new ManageItem(getString(R.string.str_manage_grid_sos), R.drawable.bg_item_grid_sos));
        itemList.add(new ManageItem(getString(R.string.str_manage_grid_sleeping), R.drawable.bg_item_grid_sleep));
        itemList.add(new ManageItem(getString(R.string.str_light_time), R.drawable.bg_item_grid_light));
        itemList.add(new ManageItem(getString(R.string.location_text7), R.drawable.bg_item_grid_trace));
        itemList.add(new ManageItem(getString(R.string.location_text8), R.drawable.bg_item_grid_ting));
        itemList.add(new ManageItem("远程拍照", R.drawable.bg_item_grid_photo));
        itemList.add(new ManageItem("远程关机", R.drawable.bg_item_grid_p_off));
        itemList.add(new ManageItem("蓝牙防丢", R.drawable.bg_item_grid_ble));
        // The header starts with the wear name of the watch AppApplication holds now; unbindWatch
        // and refreshWatchList overwrite it when the server reports another watch.
        textCenter.setText(AppApplication.get().getWatch().getWearName());

        textLeft.setOnClickListener(this);

        // Three columns: sixteen tiles fill five full rows (15 tiles) and leave the sixteenth, the
        // Bluetooth tile, alone on a sixth row.
        recycleView.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter reads itemList directly and is never notified of changes, so the list has to
        // be complete before this point; entries added later would not show until the adapter is
        // notified.
        recycleView.setAdapter(new MasonryAdapter());
        relateWatch.setOnClickListener(this);
        relateUnbind.setOnClickListener(this);
    }

    /**
     * Dispatches by view id for the watch row, the unbind row and the back label, the three views
     * given this activity as click listener in onCreate.
     */
    @Override
    public void widgeClick(View view)
    {
        switch (view.getId())
        {
            // The watch row opens AboutWatchActivity with no extras.
            case R.id.relate_watch:
                startActivity(new Intent(this, AboutWatchActivity.class));
                break;
            case R.id.relate_unbind:
                // Unbinding goes through a confirmation first; only the positive button does
                // anything, and the negative listener is empty.
                AlertDialog dilaog = new AlertDialog(ManageActivity.this);
                dilaog.builder();
                dilaog.setTitle(getString(R.string.dialog_msg));
                // The message places the current wear name between two resource strings.
                dilaog.setMsg(getString(R.string.str_manage_text1) + AppApplication.get().getWatch().getWearName() + getString(R.string.str_manage_text2));
                dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        unbindWatch();
                    }
                });
                dilaog.setNegativeButton(getString(R.string.dialog_Negative), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                    }
                });
                dilaog.show();
                break;
            case R.id.textLeft:
                // The left header label acts as back and closes this screen.
                finish();
                break;
        }
    }

    /**
     * 远程通话
     */
    public void optCall(String phone)
    {
        // Asks the server to have the watch call back the given number (operation "dialback"); uid
        // and IMEI come from the shared app state, so the request targets the watch currently
        // selected there.
        OptRequest request = new OptRequest();
        request.setUid(AppApplication.get().getUid());
        request.setImei(AppApplication.get().getImie());
        request.setOperation("dialback");
        request.setMobile(phone);

        // The wait dialog shown here is closed in both callbacks before any toast appears.
        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/opt").content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<RefreshResponse>(new JsonResponseCallback())
        {
            @Override
            public void onError(Call call, Exception e, int i)
            {
                dismissWaitDialog();
                Toast(getString(R.string.toast_0));
            }

            @Override
            public void onResponse(RefreshResponse response, int i)
            {
                dismissWaitDialog();
                // Status "0" and every other status both toast the server's message, so the user
                // tells success from refusal only by its text.
                if (response.getStatus().equals("0"))
                {
                    Toast(response.getMsg());
                } else
                {
                    Toast(response.getMsg());
                }
            }
        });
    }

    /**
     * Checks storage permissions before offering the remote photo command.
     */
    private void takePhoto()
    {
        // On API 23 and up, write access is checked first and read access second. Each missing
        // permission is requested on its own with request code 1, and the method then returns
        // without showing the dialog, so one tap asks for at most one permission. Example: with
        // neither granted, the first tap asks for write only, the next for read, and only a tap
        // with both granted reaches the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Android 6.0 需要动态申请权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return;
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return;
            }
        }
        AlertDialog dilaog = new AlertDialog(ManageActivity.this);
        dilaog.builder();
        dilaog.setTitle(getString(R.string.dialog_msg));
        dilaog.setMsg("远程拍照的图片需要一定的时间传输，请耐心等待一下");
        dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The request is built only after the user confirms, with operation "photoUp",
                // function id "remote_camera" and a fixed value in the mobile field instead of a
                // user's number.
                OptRequest request = new OptRequest();
                request.setUid(AppApplication.get().getUid());
                request.setImei(AppApplication.get().getImie());
                request.setOperation("photoUp");
                request.setFunctionid("remote_camera");
                request.setMobile("11111111111");

                showWaitDialog();
                OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/opt").content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<RefreshResponse>(new JsonResponseCallback())
                {
                    @Override
                    public void onError(Call call, Exception e, int i)
                    {
                        // On failure the toast comes before the wait dialog closes; on a reply the
                        // server's message is toasted whatever its status.
                        Toast("指令下发失败");
                        dismissWaitDialog();
                    }

                    @Override
                    public void onResponse(RefreshResponse response, int i)
                    {
                        Toast(response.getMsg());
                        dismissWaitDialog();
                    }
                });
            }
        });
        dilaog.setNegativeButton(getString(R.string.dialog_Negative), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });
        dilaog.show();

    }

    /**
     * Follows the same confirm-then-post pattern as takePhoto but has no permission check and no
     * mobile field: operation "powerOff", function id "remote_shut". Nothing is sent unless the
     * positive button is pressed.
     */
    private void powerOff()
    {
        AlertDialog dilaog = new AlertDialog(ManageActivity.this);
        dilaog.builder();
        dilaog.setTitle(getString(R.string.dialog_msg));
        dilaog.setMsg("确定下达远程关机指令吗？");
        dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                OptRequest request = new OptRequest();
                request.setUid(AppApplication.get().getUid());
                request.setImei(AppApplication.get().getImie());
                request.setOperation("powerOff");
                request.setFunctionid("remote_shut");
                showWaitDialog();
                OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/opt").content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<RefreshResponse>(new JsonResponseCallback())
                {
                    @Override
                    public void onError(Call call, Exception e, int i)
                    {
                        Toast("指令下发失败");
                        dismissWaitDialog();
                    }

                    @Override
                    public void onResponse(RefreshResponse response, int i)
                    {
                        dismissWaitDialog();
                        Toast(response.getMsg());
                    }
                });
            }
        });
        dilaog.setNegativeButton(getString(R.string.dialog_Negative), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });
        dilaog.show();
    }

    /**
     * After confirmation, ACCESS_COARSE_LOCATION is required on API 23 and up before Bluetooth
     * settings open; the check runs inside the positive button, so declining the dialog skips it
     * entirely.
     */
    private void checkBle()
    {
        AlertDialog dilaog = new AlertDialog(ManageActivity.this);
        dilaog.builder();
        dilaog.setTitle(getString(R.string.dialog_msg));
        dilaog.setMsg("是否启用蓝牙防丢功能？");
        dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Below API 23 there are no runtime permissions, so the else branch goes straight
                // to settings and the service.
                if (Build.VERSION.SDK_INT >= 23)
                {
                    //判断是否已经赋予权限
                    if (ContextCompat.checkSelfPermission(ManageActivity.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    {
                        // 申请授权
                        ActivityCompat.requestPermissions(ManageActivity.this,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                        // The rationale check runs right after the request is issued, so the toast
                        // appears only when the system reports an earlier refusal. On that tap
                        // neither the settings screen nor the service starts.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(ManageActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION))
                        {
                            Toast.makeText(ManageActivity.this, "开启蓝牙连接需要此权限", Toast.LENGTH_SHORT).show();
                        }
                    } else
                    {
                        // 有权限，没必要申请
                        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                        // Settings screen and MusicPlayerService start together, and only on a
                        // path where the permission is already held or not needed.
                        startService(new Intent(ManageActivity.this, MusicPlayerService.class));
                    }
                } else
                {
                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    startService(new Intent(ManageActivity.this, MusicPlayerService.class));
                }


            }
        });
        dilaog.setNegativeButton(getString(R.string.dialog_Negative), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });
        dilaog.show();
    }

    /**
     * Posts a bindDel request with IMEI, uid and the user's nickname.
     */
    private void unbindWatch()
    {
        CommRequest request = new CommRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        request.setUsername(AppApplication.get().getUserInfo().getNickName());

        // The wait dialog is opened once here. Each branch of the reply closes it, except the one
        // that hands off to refreshWatchList, which closes it when its own request finishes.
        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/bindDel").content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<UnbindResponse>(new JsonResponseCallback())
        {
            @Override
            public void onError(Call call, Exception e, int i)
            {
                // A network or parse failure shows the generic toast_0 text.
                dismissWaitDialog();
                Toast(getString(R.string.toast_0));
            }

            @Override
            public void onResponse(UnbindResponse response, int i)
            {
                // Outer status "0" means the server accepted the unbind; the nested watchcheck
                // status then decides what happens next.
                if (response.getStatus().equals("0"))
                {
                    // Inner status "0" means the reply names another watch: a notice dialog shows
                    // its IMEI, the header takes its name, and its IMEI is saved to AppApplication
                    // as the selected one.
                    if (response.getPara().getWatchcheck().getStatus().equals("0"))
                    {
                        dismissWaitDialog();
                        Toast(response.getMsg());
                        AlertDialog dilaog = new AlertDialog(ManageActivity.this);
                        dilaog.builder();
                        dilaog.setTitle(getString(R.string.str_manage_hint));
                        dilaog.setMsg(getString(R.string.str_manage_text6) + response.getPara().getWatchcheck().getImei() + getString(R.string.str_manage_text7));
                        dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                            }
                        });
                        dilaog.show();
                        textCenter.setText(response.getPara().getWatchcheck().getWatchname());
                        AppApplication.get().saveImei(response.getPara().getWatchcheck().getImei());
                    } else
                    {
                        // Any other inner status reloads watch info from the server. That reply
                        // decides whether the user stays here or is sent to bind a watch, and the
                        // wait dialog stays up until it arrives.
                        refreshWatchList();
                        Toast(response.getMsg());
                    }
                } else
                {
                    // A rejected unbind closes the wait dialog and only shows the server's
                    // message, so stored state and header stay unchanged.
                    dismissWaitDialog();
                    Toast(response.getMsg());
                }
            }
        });
    }

    /**
     * 刷新手表列表
     */
    public void refreshWatchList()
    {
        // Asks freshWatchInfo for the current watch and its position. This method opens no wait
        // dialog of its own but closes the one its caller opened.
        CommRequest request = new CommRequest();
        request.setUid(AppApplication.get().getUid());
        request.setImei(AppApplication.get().getImie());

        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/freshWatchInfo").content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<RefreshResponse>(new JsonResponseCallback())
        {
            @Override
            public void onError(Call call, Exception e, int i)
            {
                dismissWaitDialog();
                Toast(getString(R.string.toast_0));
            }

            @Override
            public void onResponse(RefreshResponse response, int i)
            {
                dismissWaitDialog();
                dismissWaitDialog();
                // Status "0" stores the watch and its position in AppApplication, status "2" sends
                // the user to bind a watch, and any other status only toasts the message.
                if (response.getStatus().equals("0"))
                {
                    // Exceptions from the save calls or the title update are caught and ignored
                    // here, so the user sees no message in that case.
                    try
                    {
                        Watch watch = response.getWatchInfo();
                        Watchposi watchposi = response.getWatchposi();
                        AppApplication app = AppApplication.get();
                        app.saveWatch(watch);
                        app.saveWatchPosi(watchposi);
                        // The title changes only when the reply carries a watch.
                        if (watch != null)
                            textCenter.setText(watch.getWearName());
                    } catch (Exception e)
                    {

                    }
                } else if (response.getStatus().equals("2"))
                {
                    /**去绑定手表*/
                    Intent intent = new Intent();
                    intent.setClass(ManageActivity.this, BindWatchActivity.class);
                    // fromType tells BindWatchActivity which screen sent the user, given as this
                    // class's fully qualified name.
                    intent.putExtra("fromType", ManageActivity.class.getName());
                    startActivity(intent);
                } else
                {

                    Toast(response.getMsg());
                }
            }
        });
    }

    /**
     * 竖向的网格RecycleView的Adapter
     */
    public class MasonryAdapter extends RecyclerView.Adapter<MasonryAdapter.MasonryView>
    {

        @Override
        public MasonryView onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            // Inflates one tile with the parent passed for layout parameters but not attached;
            // RecyclerView attaches it.
            return new MasonryView(LayoutInflater.from(ManageActivity.this).inflate(R.layout.item_manage_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(MasonryView masonryView, final int position)
        {
            // position is final, so the click listener below keeps the index this holder was bound
            // with; every rebind replaces the listener with one for the new index.
            ManageItem item = itemList.get(position);
            masonryView.circleImg.setImageResource(item.getImg());
            masonryView.textItem.setText(item.getItemName());
            masonryView.linearItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Positions 0 to 11 open one screen each in itemList order, and 12 to 15 run
                    // local actions. Any other position matches no branch and the tap does
                    // nothing.
                    if (position == 0)
                        startActivity(new Intent(ManageActivity.this, MaillistActivity.class));
                    else if (position == 1)
                        startActivity(new Intent(ManageActivity.this, InterceptCallActivity.class));
                    else if (position == 2)
                        startActivity(new Intent(ManageActivity.this, AutoAnswerActivity.class));
                    else if (position == 3)
                        startActivity(new Intent(ManageActivity.this, FriendsActivity.class));
                    else if (position == 4)
                        startActivity(new Intent(ManageActivity.this, ProtectActivity.class));
                    else if (position == 5)
                        startActivity(new Intent(ManageActivity.this, ClassModelActivity.class));
                    else if (position == 6)
                        startActivity(new Intent(ManageActivity.this, ClockShowActivity.class));
                    else if (position == 7)
                        startActivity(new Intent(ManageActivity.this, FlowRateActivity.class));
                    else if (position == 8)
                        startActivity(new Intent(ManageActivity.this, SosActivity.class));
                    else if (position == 9)
                        startActivity(new Intent(ManageActivity.this, SleepingActivity.class));
                    else if (position == 10)
                        startActivity(new Intent(ManageActivity.this, LightTimeActivity.class));
                    else if (position == 11)
                        startActivity(new Intent(ManageActivity.this, TraceActivity.class));
                    else if (position == 12)
                    {

                        // Remote call uses the account's own mobile number. When it is null, the
                        // str_manage_text3 string is used in its place, both in the message and in
                        // the request optCall sends if confirmed.
                        final String phone = AppApplication.get().getUserInfo().getMobile();
                        final String strPhone = phone != null ? phone : getString(R.string.str_manage_text3);

                        AlertDialog dilaog = new AlertDialog(ManageActivity.this);
                        dilaog.builder();
                        dilaog.setTitle(getString(R.string.dialog_msg));

                        dilaog.setMsg(getString(R.string.str_manage_text4) + strPhone + getString(R.string.str_manage_text5));
                        dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                optCall(strPhone);
                            }
                        });
                        // The second button opens UserInfoActivity rather than just closing the
                        // dialog.
                        dilaog.setNegativeButton(getString(R.string.location_text6), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                startActivity(new Intent(ManageActivity.this, UserInfoActivity.class));
                            }
                        });
                        dilaog.show();
                    } else if (position == 13)
                    {
                        // Photo, power-off and Bluetooth tiles each delegate to a helper that
                        // shows its own confirmation.
                        takePhoto();
                    } else if (position == 14)
                    {
                        powerOff();
                    } else if (position == 15)
                    {
                        checkBle();
                    }
                }
            });
        }

        @Override
        public int getItemCount()
        {
            // The count follows itemList, so the grid has exactly as many tiles as entries added
            // in onCreate.
            return itemList.size();
        }

        /**
         * Holds the three views of one tile; the whole linear_item container, not just the image,
         * receives the tap set in onBindViewHolder.
         */
        public class MasonryView extends RecyclerView.ViewHolder
        {
            private CircleImageView circleImg;
            private TextView textItem;
            private LinearLayout linearItem;

            public MasonryView(View itemView)
            {
                super(itemView);
                linearItem = (LinearLayout) itemView.findViewById(R.id.linear_item);
                circleImg = (CircleImageView) itemView.findViewById(R.id.circleImg);
                textItem = (TextView) itemView.findViewById(R.id.text_item);
            }
        }
    }
}
