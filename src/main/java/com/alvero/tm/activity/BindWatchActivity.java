/*
 * Entry screen for binding a watch. The confirm button opens CaptureActivity to scan a code,
 * asking for camera permission first on Android 6 and later, and the other button hands off to
 * BindImeiActivity for manual entry. A scan result comes back through onActivityResult and is
 * posted with the stored uid as JSON to the watch-bind endpoint. The fromType extra names the
 * calling class and decides in pressBack whether leaving only finishes or instead clears the saved
 * IMEI and opens UidCheckActivity. Both the back text and the hardware back key go through
 * pressBack.
 */
package com.alvero.tm.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.activity.indexHome.HomeFragment;
import com.alvero.tm.activity.indexHome.ManageActivity;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.BindWatchRequest;
import com.alvero.tm.response.BindWatchResponse;
import com.alvero.tm.scan.CaptureActivity;
import com.alvero.tm.wxapi.WXEntryActivity;
import com.alvero.tm.wxapi.WXnumberActivity;

import okhttp3.Call;

import xufeng.android.generalframework.dialog.AlertDialog;
import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;
import xufeng.android.generalframework.utils.HLog;

public class BindWatchActivity extends MsgActivity{

    private TextView textLeft,textCenter;
    private Button btnCofm,btnAuto;
    /**
     * Starts empty so the equals calls in pressBack work when no extras are passed; an empty value
     * reaches the final finish branch.
     */
    private String fromType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);
        textLeft = (TextView) findViewById(R.id.textLeft);
        btnCofm = (Button) findViewById(R.id.btn_cofm);
        textCenter = (TextView) findViewById(R.id.textCenter);
        btnAuto = (Button) findViewById(R.id.btn_auto);
        textCenter.setText(getString(R.string.str_mian_popup_binding));

        textLeft.setOnClickListener(this);
        btnCofm.setOnClickListener(this);
        btnAuto.setOnClickListener(this);

        // fromType holds a caller's fully qualified class name, which pressBack compares against
        // values such as LoginActivity.class.getName().
        if (getIntent()!=null&&getIntent().getExtras()!=null){
            fromType = getIntent().getExtras().getString("fromType");
        }
    }

    @Override
    public void widgeClick(View v) {
        switch (v.getId()){
            case R.id.textLeft:
                pressBack();
                break;
            case R.id.btn_cofm:
                // Runtime permission checks exist only from API 23 (M); below that the camera
                // permission is granted at install, so the scanner opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkCallPhonePermission = ContextCompat.checkSelfPermission(BindWatchActivity.this, Manifest.permission.CAMERA);
                    if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                        // Returns without opening the scanner; nothing in this class reacts to the
                        // grant, so scanning starts only on a later tap.
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},1);
                        return;
                    }else {
                        Intent intent = new Intent(this,CaptureActivity.class);
                        // Request code 1000 is not checked in onActivityResult, which acts on any
                        // RESULT_OK.
                        startActivityForResult(intent, 1000);
                    }
                }else {
                    Intent intent = new Intent(this,CaptureActivity.class);
                    startActivityForResult(intent, 1000);
                }
                break;
            case R.id.btn_auto:
                Intent autoIntent = new Intent(this,BindImeiActivity.class);
                startActivity(autoIntent);
                break;
        }
    }

    private void pressBack(){
        // LoginActivity, HomeFragment, NickSetActivity and unknown callers only finish.
        // ManageActivity and the two wx activities clear the saved IMEI and start UidCheckActivity
        // without finishing this one.
        if (fromType.equals(LoginActivity.class.getName())){
            finish();
        }else if (fromType.equals(HomeFragment.class.getName())){
            finish();
        }else if (fromType.equals(NickSetActivity.class.getName())){
            finish();
        }else if (fromType.equals(ManageActivity.class.getName())){
            AppApplication.get().saveImei("");
            startActivity(new Intent(this,UidCheckActivity.class));
        }else if (fromType.equals(WXEntryActivity.class.getName())){
            AppApplication.get().saveImei("");
            startActivity(new Intent(this,UidCheckActivity.class));
        }else if (fromType.equals(WXnumberActivity.class.getName())){
            AppApplication.get().saveImei("");
            startActivity(new Intent(this,UidCheckActivity.class));
        }else{
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The scanner's text under the "result" key is used directly as the IMEI.
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");

            HLog.d("TAG", scanResult);
            bindWatch(scanResult);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            pressBack();
            // Returning true consumes the back key, so the default finish does not run and
            // pressBack decides where to go.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void bindWatch(final String imei){
        BindWatchRequest request = new BindWatchRequest();
        request.setImei(imei);
        request.setUid(AppApplication.get().getUid());
        showWaitDialog();
        OkHttpUtils.postString().
                url("http://203.0.113.79:8080/watchApp/watchBind_p").
                content(GsonUtils.toJsonStr(request)).
                build().
                execute(new ResponseCallBack<BindWatchResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(BindWatchResponse response, int id) {
                        dismissWaitDialog();
                        // Unlike BindImeiActivity, this endpoint's status is read at the top level
                        // with no para wrapper. "5101" saves the scanned IMEI and opens
                        // WatchInfoAcctivity marked "new"; "5100" shows the same informational
                        // dialog; anything else toasts msg.
                        if (response.getStatus().equals("5101")){
                            Toast(getString(R.string.bindimei_toast_2));
                            AppApplication.get().saveImei(imei);
                            Intent intent = new Intent(BindWatchActivity.this,WatchInfoAcctivity.class);
                            intent.putExtra("extraWatch","new");
                            startActivity(intent);
                        }else if (response.getStatus().equals("5100")){
                            final AlertDialog dilaog = new AlertDialog(BindWatchActivity.this);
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
                            Toast(response.getMsg());
                        }
                    }
                });
    }

}
