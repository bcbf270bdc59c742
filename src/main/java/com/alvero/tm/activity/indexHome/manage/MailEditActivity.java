/*
 * Edits one contact entry, made of a relationship name, a phone number and an icon, received as a
 * serialized ContactList under "mailItem", and saves it to the server. The title reads as add when
 * the entry has no name yet and as save otherwise. Tapping the name opens GxnameActivity, whose
 * result sets the name and sometimes the icon. Confirm validates both fields, posts to fnSetOne
 * and, on success, closes with result code 1003.
 */
package com.alvero.tm.activity.indexHome.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.activity.GxnameActivity;
import com.alvero.tm.bean.ContactList;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.SaveMailRequest;
import com.alvero.tm.response.ComResponse;
import com.alvero.tm.utils.CommomUtils;
import com.alvero.tm.utils.MatchUtis;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

public class MailEditActivity extends MsgActivity {
    /**
     * Icon id sent on save; it starts from the contact's icon and is replaced only by a 1001
     * result.
     */
    private String picid = "";
    private TextView textLeft, textRight, textCenter;
    private TextView editGxname;
    private EditText editPhone;
    private Button btnCofm;
    private ContactList contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_edit);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        editGxname = (TextView) findViewById(R.id.edit_gxname);
        editPhone = (EditText) findViewById(R.id.edit_phone);
        btnCofm = (Button) findViewById(R.id.btn_cofm);
        textLeft.setOnClickListener(this);
        editGxname.setOnClickListener(this);
        btnCofm.setOnClickListener(this);
        // The launching intent must carry a ContactList under "mailItem"; without it the following
        // lines cannot fill in the fields.
        contact = (ContactList) getIntent().getExtras().getSerializable("mailItem");
        picid = contact.getIcon();
        editGxname.setText(contact.getGxname());
        editPhone.setText(contact.getMobile());
        // An entry with an empty name is treated as new and gets the add title.
        if (editGxname.getText().toString().isEmpty()) {
            textCenter.setText(getString(R.string.str_add_mail));
        } else {
            textCenter.setText(getString(R.string.str_save_mail));
        }
    }

    @Override
    public void widgeClick(View view) {
        switch (view.getId()) {
            case R.id.edit_gxname:
                Intent intent = new Intent(this, GxnameActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.textLeft:
                finish();
                break;
            case R.id.btn_cofm:
                saveMail();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1001 brings both picid and name, while 1002 brings only a name and keeps the
        // earlier picid; any other code, such as a cancel, leaves the fields as they are.
        if (resultCode == 1001) {
            picid = data.getExtras().getString("picid");
            String gxName = data.getExtras().getString("picName");
            editGxname.setText(gxName);
        } else if (resultCode == 1002) {
            String gxName = data.getExtras().getString("picName");
            editGxname.setText(gxName);
        }
    }

    private void saveMail() {
        String gxname = editGxname.getText().toString();
        String phone = editPhone.getText().toString();
        // The name is checked first and then the phone through MatchUtis.isPhoneNum; the request
        // is sent only when both checks pass, and only one toast is shown.
        if (gxname.isEmpty()) {
            Toast(getString(R.string.toast_8));
        } else if (!MatchUtis.isPhoneNum(phone)) {
            Toast(getString(R.string.mail_toast));
        } else {
            SaveMailRequest request = new SaveMailRequest();
            request.setUid(AppApplication.get().getUid());
            request.setImei(AppApplication.get().getImie());
            // fnid is taken from the incoming contact unchanged; this screen does not edit it.
            request.setFnid(contact.getFnid());
            request.setMobile(phone);
            // The stored picid and the chosen name are both passed to CommomUtils.getPicid, and
            // its result is what gets sent.
            request.setPicid(CommomUtils.getPicid(picid, gxname));
            request.setGxname(gxname);
            showWaitDialog();
            OkHttpUtils
                    .postString()
                    .url("http://203.0.113.10:8080/watchApp/fnSetOne")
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
                            if (response.getStatus().equals("0")) {
                                // Reports success to the launching activity with result code 1003
                                // and no data intent, then closes.
                                setResult(1003, null);
                                finish();
                            } else {
                                // On failure the server message is shown and the screen stays open
                                // so the user can edit and try again.
                                Toast(response.getMsg());
                            }
                        }
                    });
        }
    }

}
