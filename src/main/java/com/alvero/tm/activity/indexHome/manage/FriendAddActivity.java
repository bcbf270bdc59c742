/*
 * Looks up a device by a 15-character IMEI and sends a friend request to it. The right title
 * button checks the typed text and calls searchFriend. On success, searchFriend keeps the whole
 * response in mResponse and shows its name, phone and icon. The add button then calls addFriend,
 * which builds the request from the current user's uid and IMEI plus the identifiers stored in
 * mResponse, and shows the server's reply in a dialog whatever its status. addFriend depends on an
 * earlier successful search having set mResponse.
 */
package com.alvero.tm.activity.indexHome.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.FriendAddRequest;
import com.alvero.tm.request.FriendSearchRequest;
import com.alvero.tm.response.FriendAddResponse;
import com.alvero.tm.utils.GlideLoadUtils;
import com.alvero.tm.views.CircleImageView;

import okhttp3.Call;

import xufeng.android.generalframework.dialog.AlertDialog;
import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

public class FriendAddActivity extends MsgActivity {
    private TextView textLeft, textRight;
    private EditText editSearch;
    private RelativeLayout relateAudio, relateItem;
    private CircleImageView circleImg;
    private TextView textName, textPhone, textAdd;
    /**
     * Last successful search result, null until then. A later failed search hides the row but
     * keeps the previous value.
     */
    private FriendAddResponse mResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_add);

        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        editSearch = (EditText) findViewById(R.id.edit_search);
        relateAudio = (RelativeLayout) findViewById(R.id.relate_audio);
        relateItem = (RelativeLayout) findViewById(R.id.relate_item);
        circleImg = (CircleImageView) findViewById(R.id.circleImg);
        textName = (TextView) findViewById(R.id.text_name);
        textPhone = (TextView) findViewById(R.id.text_phone);
        textAdd = (TextView) findViewById(R.id.text_add);

        textLeft.setOnClickListener(this);
        textRight.setOnClickListener(this);
        textAdd.setOnClickListener(this);
    }

    @Override
    public void widgeClick(View view) {
        switch (view.getId()) {
            case R.id.textLeft:
                finish();
                break;
            case R.id.textRight:
                // Empty input and any length other than 15 are rejected with separate toasts. The
                // text is not trimmed, so spaces count toward the length.
                String imei = editSearch.getText().toString();
                if (imei.isEmpty()) {
                    Toast(getString(R.string.friend_toast1));
                    return;
                }
                if (imei.length() != 15) {
                    Toast(getString(R.string.friend_toast2));
                    return;
                }
                searchFriend(imei);
                break;
            case R.id.text_add:
                addFriend();
                break;
        }
    }

    // 查询好友
    private void searchFriend(String imei) {
        FriendSearchRequest request = new FriendSearchRequest();
        // The typed value goes into the himei field, alongside the current user's uid.
        request.setHimei(imei);
        request.setUid(AppApplication.get().getUid());

        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/wearGet").content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<FriendAddResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissWaitDialog();
                Toast(getString(R.string.friend_toast3));
            }

            @Override
            public void onResponse(FriendAddResponse response, int id) {
                dismissWaitDialog();
                // Only status "0" reveals the result row. Any other status hides it and shows the
                // server message.
                if (response.getStatus().equals("0")) {
                    mResponse = response;
                    relateItem.setVisibility(View.VISIBLE);
                    textName.setText(response.getWatchname());
                    textPhone.setText(response.getMobile());
                    // The icon loads through Glide, falling back to the default avatar.
                    GlideLoadUtils.getInstance().glideLoad(FriendAddActivity.this,response.getIcon(), circleImg, R.mipmap.defalutavatar);
                } else {
                    relateItem.setVisibility(View.GONE);
                    Toast(response.getMsg());
                }
            }
        });
    }

    // 添加好友
    private void addFriend() {
        FriendAddRequest request = new FriendAddRequest();
        request.setUid(AppApplication.get().getUid());
        request.setImei(AppApplication.get().getImie());
        // AddPara is an inner class, so it has to be created through the request instance.
        FriendAddRequest.AddPara para = request.new AddPara();
        // The target's identity comes from the stored search response: its IMEI from the top
        // level, the other fields from its Para.
        para.setHimei(mResponse.getImei());
        para.setHuid(mResponse.getPara().getUid());
        para.setDeviceToken(mResponse.getPara().getDeviceToken());
        para.setOs(mResponse.getPara().getOs());
        para.setCoopid(mResponse.getPara().getCoopid());
        request.setPara(para);

        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/friendsAdd").content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<FriendAddResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissWaitDialog();
                Toast(getString(R.string.toast_0));
            }

            @Override
            public void onResponse(FriendAddResponse response, int id) {
                dismissWaitDialog();
                // The server message is shown for any status, and the positive button's listener
                // does nothing more.
                AlertDialog dilaog = new AlertDialog(FriendAddActivity.this);
                dilaog.builder();
                dilaog.setTitle(getString(R.string.dialog_msg));
                dilaog.setMsg(response.getMsg());
                dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                dilaog.show();
            }
        });
    }

}
