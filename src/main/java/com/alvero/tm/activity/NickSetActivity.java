/*
 * Sets the user's avatar and nickname after registration. Tapping the avatar on API 23+ first
 * checks the camera permission and then the storage permission, and opens the parent's image menu
 * only when both are granted. The parent's hooks feed this screen: takeSuccess shows the chosen
 * image locally and UpImgResult stores the uploaded image URL. Confirm posts both values together,
 * and on status "0" the screen moves to BindWatchActivity and finishes.
 */
package com.alvero.tm.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jph.takephoto.model.TResult;
import com.alvero.tm.R;
import com.alvero.tm.activity.indexHome.ManageActivity;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.ChooseImgActivity;
import com.alvero.tm.request.EditUserRequest;
import com.alvero.tm.response.ComResponse;
import com.alvero.tm.utils.GlideLoadUtils;
import com.alvero.tm.views.CircleImageView;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

public class NickSetActivity extends ChooseImgActivity {

    private TextView textLeft,textCenter;

    private CircleImageView circleImageView;

    private EditText editNickname;

    private Button btnCofm;

    /**
     * Stays null until UpImgResult runs, so a confirm before any upload sends no icon URL.
     */
    private String upImgpath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickset);
        textLeft = (TextView)findViewById(R.id.textLeft);
        circleImageView = (CircleImageView) findViewById(R.id.circleImg);
        editNickname = (EditText)findViewById(R.id.edit_nickname);
        btnCofm = (Button)findViewById(R.id.btn_cofm);
        textCenter = (TextView)findViewById(R.id.textCenter);
        textCenter.setText(getString(R.string.str_user_info));
        textLeft.setOnClickListener(this);
        circleImageView.setOnClickListener(this);
        btnCofm.setOnClickListener(this);
    }

    @Override
    public void widgeClick(View v) {
        switch (v.getId()){
            case R.id.textLeft:
                finish();
                break;
            case R.id.circleImg:
                // Each missing permission is requested on its own, with request code 1, and the
                // click returns; the menu opens only on a later tap, once both permissions are
                // granted.
                if (Build.VERSION.SDK_INT >= 23) {//如果Android系统是6.0以上的
                    int checkCameraPermission = ContextCompat.checkSelfPermission(NickSetActivity.this, Manifest.permission.CAMERA);//就检查是否有CAMERA权限
                    if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                        //没有获得授权，申请授权
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                        return;
                    }
                    int checkWritePermission = ContextCompat.checkSelfPermission(NickSetActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);//写SD卡权限
                    if (checkWritePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        return;
                    }
                }
                sheetDialog.showMenu();
                break;
            case R.id.btn_cofm:
                // The nickname is sent as typed, with no empty or length check.
                String nickName = editNickname.getText().toString();
                editUserInfo(nickName);
                break;
        }
    }


    /**
     * Only stores the URL; nothing is sent until confirm is tapped.
     */
    @Override
    protected void UpImgResult(String upImgUrl) {
        this.upImgpath = upImgUrl;
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        GlideLoadUtils.getInstance().glideLoad(this,result.getImage().getCompressPath(),circleImageView,R.mipmap.defalutavatar);
    }

    private void editUserInfo(String nickName){
        String uid= AppApplication.get().getUid();
        EditUserRequest request = new EditUserRequest();
        // The stored uid is also sent as the mobile number, and the relationship name is sent
        // empty.
        request.setUid(uid);
        request.setMobile(uid);
        request.setGxname("");
        request.setIcon(upImgpath);
        request.setNickname(nickName);
        showWaitDialog();
        OkHttpUtils.postString()
                .url("http://203.0.113.10:8080/watchApp/userInfoEdit")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<ComResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(ComResponse response, int id) {
                        dismissWaitDialog();
                        // Status "0" means success; "fromType" carries ManageActivity's class
                        // name, and this screen finishes so back does not return here.
                        if (response.getStatus().equals("0")){
                            Intent intent = new Intent(NickSetActivity.this, BindWatchActivity.class);
                            intent.putExtra("fromType",ManageActivity.class.getName());
                            startActivity(intent);
                            finish();
                        }else {
                            Toast(response.getMsg());
                        }
                    }
                });

    }


}
