/*
 * Lets the user type a watch IMEI and sends it, with the logged-in uid from AppApplication, as a
 * JSON POST to the invite-bind endpoint. Clicks reach widgeClick through the MsgActivity base,
 * which receives this activity as the listener; only the back text and the confirm button are
 * wired. The reply is checked in two layers, the outer status first and then para.status. Each
 * branch then saves an IMEI and opens another screen, shows a dialog, or shows a toast.
 */
package com.alvero.tm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.BindWatchRequest;
import com.alvero.tm.response.BindImeiResponse;

import okhttp3.Call;

import xufeng.android.generalframework.dialog.AlertDialog;
import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

public class BindImeiActivity extends MsgActivity{

    private TextView textLeft,textRight,textCenter;
    private Button btnCofm;
    private EditText editPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_imei);

        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        editPhone = (EditText) findViewById(R.id.edit_phone);
        btnCofm = (Button) findViewById(R.id.btn_cofm);

        // Registering this activity as listener routes both clicks into widgeClick; textRight is
        // looked up but gets no listener.
        textLeft.setOnClickListener(this);
        btnCofm.setOnClickListener(this);
        textCenter.setText(getString(R.string.str_bindimei_center));
    }

    @Override
    public void widgeClick(View v) {
        if (v.getId() == R.id.textLeft){
            finish();
        }else if (v.getId() == R.id.btn_cofm){
            String imei = editPhone.getText().toString();
            // Only the empty string is rejected; any other text, including spaces, is sent as
            // typed with no format check.
            if (imei.isEmpty()){
                Toast(getString(R.string.bindimei_toast_1));
            }else {
                bindWatch(imei);
            }
        }
    }

    private void bindWatch(final String imei){
        BindWatchRequest request = new BindWatchRequest();
        request.setImei(imei);
        request.setUid(AppApplication.get().getUid());
        // Both onError and onResponse call dismissWaitDialog first, so the wait dialog opened here
        // closes whether the request fails or returns.
        showWaitDialog();
        OkHttpUtils.postString().
                url("http://203.0.113.79:8080/watchApp/inviteBind_p").
                content(GsonUtils.toJsonStr(request)).
                build().
                execute(new ResponseCallBack<BindImeiResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(BindImeiResponse response, int id) {
                        dismissWaitDialog();
                        // Outer status "0" is the only case that reads para; any other value
                        // toasts the top-level msg instead.
                        if (response.getStatus().equals("0")){
                            if (response.getPara().getStatus().equals("100")){
                                // On this branch the IMEI stored is the one the server returns in
                                // para, not the typed text.
                                AppApplication.get().saveImei(response.getPara().getImei());
                                Toast(response.getPara().getMsg());
                                startActivity(new Intent(BindImeiActivity.this,MainActivity.class));
                            }else if (response.getPara().getStatus().equals("5101")){
                                Toast(getString(R.string.bindimei_toast_2));
                                // Here the typed imei, captured through the final parameter, is
                                // saved, and WatchInfoAcctivity is opened with extraWatch set to
                                // "new".
                                AppApplication.get().saveImei(imei);
                                Intent intent = new Intent(BindImeiActivity.this,WatchInfoAcctivity.class);
                                intent.putExtra("extraWatch","new");
                                startActivity(intent);
                            }else if (response.getPara().getStatus().equals("5100")){
                                // This branch only informs the user: the positive button's
                                // listener has no body, so dismissing the dialog leaves the user
                                // on this screen.
                                final AlertDialog dilaog = new AlertDialog(BindImeiActivity.this);
                                dilaog.builder();
                                dilaog.setTitle(getString(R.string.dialog_msg));
                                dilaog.setMsg(getString(R.string.dialog_text1));
                                dilaog.setCanceledOnTouchOutside(false);
                                dilaog.setPositiveButton(getString(R.string.dialog_Positive), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                                dilaog.show();
                            }else {
                                Toast(response.getPara().getMsg());
                            }
                        }else {
                            Toast(response.getMsg());
                        }
                    }
                });
    }

}
