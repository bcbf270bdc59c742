/*
 * Shows and edits the signed-in user's profile: nickname, phone, relation name and avatar. On
 * creation it posts the stored uid and imei to the userInfo endpoint and fills the form from the
 * reply. The avatar flow comes from ChooseImgActivity: takeSuccess previews the picked image and
 * UpImgResult records its uploaded URL. The relation is picked in GxnameActivity and returned
 * through onActivityResult. imgPath and picid are shared by all these paths. They are seeded by
 * the load, replaced by upload or relation results, and sent by editUserInfo, which on success
 * updates the cached UserInfo and closes the screen.
 */
package com.alvero.tm.activity.indexMe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jph.takephoto.model.TResult;
import com.alvero.tm.R;
import com.alvero.tm.activity.GxnameActivity;
import com.alvero.tm.bean.UserInfo;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.ChooseImgActivity;
import com.alvero.tm.request.CommRequest;
import com.alvero.tm.request.EditUserRequest;
import com.alvero.tm.response.ComResponse;
import com.alvero.tm.response.GetUserinfoResponse;
import com.alvero.tm.utils.CommomUtils;
import com.alvero.tm.utils.GlideLoadUtils;
import com.alvero.tm.utils.MatchUtis;
import com.alvero.tm.views.CircleImageView;

import okhttp3.Call;

import xufeng.android.generalframework.control.BaseAppManager;
import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

public class UserInfoActivity extends ChooseImgActivity {

    private TextView textLeft,textCenter,textRelat;
    private CircleImageView circleImg;
    private EditText editNickname,editPhone;
    private Button btnCofm;
    /**
     * imgPath is the avatar URL sent on submit, and picid is the relation picture id; both start
     * empty until the profile load or a later pick sets them.
     */
    private  String imgPath="",picid="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        textLeft=(TextView)findViewById(R.id.textLeft);
        circleImg=(CircleImageView)findViewById(R.id.circleImg);
        editNickname=(EditText)findViewById(R.id.edit_nickname);
        textRelat=(TextView)findViewById(R.id.text_relat);
        editPhone=(EditText)findViewById(R.id.edit_phone);
        btnCofm=(Button)findViewById(R.id.btn_cofm);
        textCenter=(TextView)findViewById(R.id.textCenter);
        textCenter.setText(getString(R.string.str_user_info));
        textLeft.setOnClickListener(this);
        textRelat.setOnClickListener(this);
        circleImg.setOnClickListener(this);
        btnCofm.setOnClickListener(this);
        // Called last so every view is bound before the response callback writes into it.
        getUserInfo();
    }

    @Override
    public void widgeClick(View v) {
       // Dispatches clicks for the four views registered in onCreate.
       switch (v.getId()){
           case R.id.textLeft:
               finish();
               break;
           case R.id.circleImg:
               // sheetDialog is inherited from ChooseImgActivity; picking an image from it ends in
               // takeSuccess and UpImgResult below.
               sheetDialog.showMenu();
               break;
           // Checks run in order: nickname empty, nickname format, phone empty, phone format,
           // relation empty. The first failure shows its toast and breaks, so no request is sent.
           case R.id.btn_cofm:
               String nick=editNickname.getText().toString().trim();
               if(nick.isEmpty()){
                   Toast(getString(R.string.userinfo_toast1));
                   break;
               }
               if(!MatchUtis.isUserNick(nick)){
                   Toast(getString(R.string.userinfo_toast2));
                   break;
               }
               // Unlike the nickname and relation, the phone is not trimmed before it is checked
               // and sent.
               String mobile=editPhone.getText().toString();
               if(mobile.isEmpty()){
                   Toast(getString(R.string.userinfo_toast3));
                   break;
               }
               if(!MatchUtis.isPhoneNum(mobile)){
                   Toast(getString(R.string.userinfo_toast4));
                   break;
               }
               String gxname=textRelat.getText().toString().trim();
               if(gxname.isEmpty()){
                   Toast(getString(R.string.toast_8));
                   break;
               }
               editUserInfo(nick,gxname,mobile);
               break;

           case R.id.text_relat://选择关系
               // onActivityResult below tests only the result code 1001, not this request code.
               Intent intent=new Intent(UserInfoActivity.this, GxnameActivity.class);
               startActivityForResult(intent,1);
               break;
       }
    }

    /**
     * 修改个人信息
     * @param nick
     * @param gxname
     * @param mobile
     */
    private void editUserInfo(final String nick, final String gxname,final String mobile) {
        // Combines the app-level uid and imei with the validated form values and whatever avatar
        // URL imgPath holds at this moment.
        String uid=AppApplication.get().getUid();
        EditUserRequest editUserRequest=new EditUserRequest();
        editUserRequest.setUid(uid);
        editUserRequest.setMobile(mobile);
        editUserRequest.setGxname(gxname);
        editUserRequest.setIcon(imgPath);
        editUserRequest.setNickname(nick);
        editUserRequest.setImei(AppApplication.get().getImie());
        // The relation id is not sent raw but passed through CommomUtils.getPicid together with
        // the relation name.
        editUserRequest.setPicid(CommomUtils.getPicid(picid,gxname));
        // Each callback below dismisses this dialog first, so it closes on both error and
        // response.
        showWaitDialog();
        OkHttpUtils
                .postString()
                .url("http://203.0.113.10:8080/watchApp/userInfoEdit")
                .content(GsonUtils.toJsonStr(editUserRequest))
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
                        // Status "0" means success; any other status shows the server's message
                        // and leaves the screen open for another try.
                        if(response.getStatus().equals("0")){
                            // The cached profile is changed only after the server accepts the
                            // edit, then persisted with saveUserInfo before finishing.
                            try{
                                AppApplication app=AppApplication.get();
                                UserInfo userInfo=app.getUserInfo();
                                userInfo.setIcon(imgPath);
                                userInfo.setNickName(nick);
                                userInfo.setMobile(mobile);
                                userInfo.setGxname(gxname);
                                // A watch object may be absent; the relation name is copied to it
                                // only when one exists.
                                if (AppApplication.get().getWatch() != null)
                                    AppApplication.get().getWatch().setGxName(gxname);
                                app.saveUserInfo(userInfo);
                                finish();
                            }catch (Exception e){
                                AppApplication.get().saveImei("");
                                BaseAppManager.getAppManager().finishAllActivity();
                            }

                        }else{
                            Toast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * 获取个人信息
     */
    private void getUserInfo() {
        // Loads the current profile to pre-fill the form; failures only dismiss the dialog and
        // leave the fields blank.
        CommRequest commRequest=new CommRequest();
        commRequest.setUid(AppApplication.get().getUid());
        commRequest.setImei(AppApplication.get().getImie());
        showWaitDialog();
        OkHttpUtils
                .postString()
                .url("http://203.0.113.10:8080/watchApp/userInfo")
                .content(GsonUtils.toJsonStr(commRequest))
                .build()
                .execute(new ResponseCallBack<GetUserinfoResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                       dismissWaitDialog();
                    }

                    @Override
                    public void onResponse(GetUserinfoResponse response, int id) {
                        dismissWaitDialog();
                        if(response.getStatus().equals("0")){
                             imgPath=response.getIcon();
                            // An empty icon shows the bundled default avatar; otherwise the URL is
                            // loaded with that default as the fallback image.
                            if(imgPath.isEmpty()){
                                GlideLoadUtils.getInstance().glideLoad(UserInfoActivity.this,R.mipmap.defalutavatar,circleImg,R.mipmap.defalutavatar);
                            }else{
                                GlideLoadUtils.getInstance().glideLoad(UserInfoActivity.this,imgPath,circleImg,R.mipmap.defalutavatar);
                            }
                            editNickname.setText(response.getNickname());
                            textRelat.setText(response.getGxname());
                            editPhone.setText(response.getMobile());
                            // Keeping the server's picid means a submit without picking a new
                            // relation still sends the existing id.
                            picid=response.getPicid();
                        }else{
                           Toast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * 上传图片地址
     * @param urlPath
     */
    @Override
    protected void UpImgResult(String urlPath) {
        // Only the URL is stored here. The preview was already set in takeSuccess, so this value
        // is what a later submit sends.
        imgPath=urlPath;
    }


    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Shows the local compressed file at once; imgPath is not touched until UpImgResult
        // reports the upload.
        GlideLoadUtils.getInstance().glideLoad(UserInfoActivity.this,result.getImage().getCompressPath(),circleImg,R.mipmap.defalutavatar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // relation chosen in GxnameActivity
        if(resultCode==1001){
            picid=data.getExtras().getString("picid");
            String gx=data.getExtras().getString("picName");
            textRelat.setText(gx);
        }
    }
}
