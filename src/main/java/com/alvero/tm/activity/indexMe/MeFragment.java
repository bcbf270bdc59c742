/*
 * "My" tab: shows the stored user's nickname, admin status and avatar plus the current watch's
 * GxName, and turns each row into an action. onViewCreated makes this fragment the click listener
 * for every row; onClick opens another screen, clears local data, or logs out after a confirmation
 * dialog. onResume calls showData every time, so the header follows the values held in
 * AppApplication. Clearing either opens the action sheet at once or first requests storage
 * permission, and onRequestPermissionsResult opens the same sheet once it is granted.
 */
package com.alvero.tm.activity.indexMe;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvero.tm.R;
import com.alvero.tm.activity.UidCheckActivity;
import com.alvero.tm.bean.UserInfo;
import com.alvero.tm.bean.Watch;
import com.alvero.tm.config.UrlConfig;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.control.CrashHandler;
import com.alvero.tm.request.CommRequest;
import com.alvero.tm.response.RefreshResponse;
import com.alvero.tm.sqlite.DatabaseAdapter;
import com.alvero.tm.utils.DeleteFileUtil;
import com.alvero.tm.views.ActionSheet;
import com.alvero.tm.views.CircleImageView;

import okhttp3.Call;

import xufeng.android.generalframework.activity.BaseFragment;
import xufeng.android.generalframework.dialog.AlertDialog;
import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

/**
 * 我的
 */

public class MeFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Host activity captured in onCreateView; intents, dialogs, the permission check and the
     * database adapter all use it.
     */
    private Context context;
    private TextView textCenter, textName, textMg, textGx;
    private RelativeLayout relateFm,relateComm,relateAbout,
            relateClear,relateLgout,relateAdvice,relateUser;
    private CircleImageView circleImg;

    /**
     * Returns a new fragment on every call, with no arguments bundle.
     */
    public static MeFragment getInstance(){
        return new MeFragment();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         // Inflating with a null parent means the root element's layout attributes have no
         // container to be applied against.
         View view = inflater.inflate(R.layout.fragment_me, null);
        context = getActivity();
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textCenter = (TextView) view.findViewById(R.id.textCenter);
        relateUser = (RelativeLayout) view.findViewById(R.id.relate_user);
        circleImg = (CircleImageView) view.findViewById(R.id.circleImg);
        textName = (TextView) view.findViewById(R.id.text_name);
        textMg = (TextView) view.findViewById(R.id.text_mg);
        textGx = (TextView) view.findViewById(R.id.text_gx);
        relateFm = (RelativeLayout) view.findViewById(R.id.relate_fm);
        relateComm = (RelativeLayout) view.findViewById(R.id.relate_comm);
        relateAbout = (RelativeLayout) view.findViewById(R.id.relate_about);
        relateAdvice = (RelativeLayout) view.findViewById(R.id.relate_advice);
        relateClear = (RelativeLayout) view.findViewById(R.id.relate_clear);
        relateLgout = (RelativeLayout) view.findViewById(R.id.relate_lgout);

        relateUser.setOnClickListener(this);
        relateFm.setOnClickListener(this);
        relateComm.setOnClickListener(this);
        relateAbout.setOnClickListener(this);
        relateAdvice.setOnClickListener(this);
        relateClear.setOnClickListener(this);
        relateLgout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Refreshing here means changes to the stored user or watch made while another screen was
        // on top show up when this tab returns.
        super.onResume();
        //展示数据
        showData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.relate_user://个人信息
                startActivity(new Intent(context, UserInfoActivity.class));
                break;
            case R.id.relate_fm://成员
                startActivity(new Intent(context, FamilyActivity.class));
                break;
            case R.id.relate_comm://常见问题
                startActivity(new Intent(context, HelpActivity.class));
                break;
            case R.id.relate_about://关于
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.relate_advice://意见反馈
                startActivity(new Intent(context, AdviceActivity.class));
                break;
            case R.id.relate_clear://清除缓存
                // Clearing needs READ_EXTERNAL_STORAGE; when it is not granted the sheet is
                // deferred until the permission result arrives with code 124.
                int permissionCheck = ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE);

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {//未授权
                    // The fragment's own requestPermissions is used so the result reaches this
                    // fragment's onRequestPermissionsResult, where 124 is matched.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            124);
                }else{
                    ActionSheet actionSheet = new ActionSheet();
                    actionSheet.showSheet(context, new ActionSheet.OnActionSheetSelected() {
                        @Override
                        public void onClick(int whichButton) {
                            // Only button index 0 clears data; any other index, and cancelling the
                            // sheet, do nothing.
                            switch(whichButton){
                                case 0:
                                    clearData();
                                    break;
                            }
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                }

                break;
            case R.id.relate_lgout://退出登录
                AlertDialog dilaog = new AlertDialog(context);
                dilaog.builder();
                dilaog.setTitle(getString(R.string.dialog_msg));
                dilaog.setMsg(getString(R.string.str_logout_msg));
                dilaog.setPositiveButton(getString(R.string.dialog_Positive),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Order matters: the logout request reads the imei while building
                                // its body, before saveImei("") empties it; then the socket is
                                // closed and UidCheckActivity is started without finishing the
                                // host activity.
                                loginOut();
                                AppApplication.get().saveImei("");
                                AppApplication.get().disConnectSocket();
                                startActivity(new Intent(context, UidCheckActivity.class));
                            }
                        });
                // The negative button has an empty listener and only serves to close the dialog.
                dilaog.setNegativeButton(getString(R.string.dialog_Negative),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                dilaog.show();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 124://读取SD卡
                // An empty grantResults array, as when the request is interrupted, or a denial
                // ends here silently with no sheet and no message.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//权限申请成功
                    ActionSheet actionSheet = new ActionSheet();
                    actionSheet.showSheet(context, new ActionSheet.OnActionSheetSelected() {
                        @Override
                        public void onClick(int whichButton) {
                            switch(whichButton){
                                case 0:
                                    clearData();
                                    break;
                            }
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                }
                break;
        }
    }

    //展示数据
    private void showData(){
        // Each part is guarded separately: without user info the name, admin text and avatar keep
        // their previous content, and without a watch the GxName text is left as it was.
        AppApplication app = AppApplication.get();
        if(app.getUserInfo() != null){
            UserInfo info = app.getUserInfo();
            textName.setText(info.getNickName());
            // Only isAdmin == 1 shows the admin string; every other value shows the non-admin one.
            textMg.setText(info.getIsAdmin() == 1 ? getString(R.string.str_admin)
                    : getString(R.string.str_notadmin));
            // Glide.with(this) binds the load to the fragment's lifecycle; R.mipmap.defalutavatar
            // is shown if the icon fails to load.
            Glide.with(this)
                    .load(info.getIcon())
                    .fitCenter()
                    .error(R.mipmap.defalutavatar)
                    .into(circleImg);
        }
        Watch watch = app.getWatch();
        if(watch != null) {
            textGx.setText(watch.getGxName());
        }
    }

    //清除缓存 数据库 本地文件 崩溃日志
    private void clearData(){
        // Deletes the database through DatabaseAdapter.deleteDb, then the UrlConfig.PATH and
        // CrashHandler.PATH directories, and shows a fixed toast without checking any result.
        DatabaseAdapter adapter = new DatabaseAdapter(context);
        adapter.deleteDb();
        DeleteFileUtil.deleteDirectory(UrlConfig.PATH);
        DeleteFileUtil.deleteDirectory(CrashHandler.PATH);
        Toast("清除成功");
    }

    //退出登录
    private void loginOut(){
        // Fire-and-forget: no wait dialog and both callbacks are empty, so the client logs out
        // whatever the server answers or if the request fails.
        CommRequest request = new CommRequest();
        request.setUid(AppApplication.get().getUid());
        request.setImei(AppApplication.get().getImie());
        //普通网络请求
        OkHttpUtils
                .postString()
                .url("http://203.0.113.10:8080/watchApp/userisonline")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<RefreshResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(RefreshResponse response, int id) {
                    }
                });
    }
}
