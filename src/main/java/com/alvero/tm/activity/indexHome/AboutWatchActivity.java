/*
 * Shows information for the identifier returned by AppApplication's getImie(): that value as text
 * and as a generated bitmap, the app's own version name, and an edition and model fetched from the
 * server. onCreate binds every view and fills the locally known values. It then attaches a
 * long-press copy action to the identifier text and finally calls queryInfos, whose callback fills
 * the two remaining text views. The identifier and uid are read from the application singleton
 * each time they are needed.
 */
package com.alvero.tm.activity.indexHome;

import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.ConfigRequest;
import com.alvero.tm.response.EditionResponse;
import com.alvero.tm.utils.CommomUtils;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

public class AboutWatchActivity extends MsgActivity {

    private ImageView imageImei;
    private TextView textLeft;
    private TextView textRight;
    private TextView textCenter;
    private TextView textImei;
    private TextView textVersion;
    private Button wabButUpdate;
    private TextView aboTvVersion;
    private TextView wabTvModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_watch);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        imageImei = (ImageView) findViewById(R.id.image_imei);
        textImei = (TextView) findViewById(R.id.text_imei);
        textVersion = (TextView) findViewById(R.id.text_version);
        aboTvVersion = (TextView) findViewById(R.id.abo_tv_version);
        wabTvModel = (TextView) findViewById(R.id.wab_tv_model);
        wabButUpdate = (Button) findViewById(R.id.wab_but_update);

        textLeft.setOnClickListener(this);
        textCenter.setText(getString(R.string.str_me_about_watch));
        // The label string is concatenated with getAppVersionName(). That method yields an empty
        // string when the lookup fails, so in that case the label shows alone.
        textVersion.setText(getString(R.string.watch_version)+getAppVersionName());
        textImei.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the getImie() value through the older ClipboardManager.setText. Returning
                // false leaves the long press unconsumed, so the view's default long-click
                // handling can still run.
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setText(AppApplication.get().getImie());
                Toast(getString(R.string.watch_copy));
                return false;
            }
        });
        textImei.setText(getString(R.string.watch_imei)+AppApplication.get().getImie());
        // getDimension returns pixels as a float, and the cast drops the fraction. The same value
        // is passed as width and height, so the bitmap is square: for example, 150.7 px becomes a
        // 150×150 image.
        int width = (int) getResources().getDimension(R.dimen.x150);
        imageImei.setImageBitmap(CommomUtils.generateBitmap(AppApplication.get().getImie(), width, width));
        queryInfos();
    }

    /**
     * Only the back text is registered as a click target here, and clicking it closes the screen.
     */
    @Override
    public void widgeClick(View view) {
        switch (view.getId()){
            case R.id.textLeft:
                finish();
                break;
        }
    }

    /**
     * Posts the identifier and uid as JSON. The wait dialog is shown just before the request and
     * dismissed at the start of both callbacks. On status "0" the response's edition and model
     * fill their views; otherwise the server's msg is toasted.
     */
    private void queryInfos() {
        ConfigRequest request = new ConfigRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/edition").content(GsonUtils.toJsonStr(request))
                .build().execute(new ResponseCallBack<EditionResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissWaitDialog();
                Toast(getString(R.string.toast_0));
            }

            @Override
            public void onResponse(EditionResponse response, int id) {
                dismissWaitDialog();
                if(response.getStatus().equals("0")){
                    aboTvVersion.setText(response.getEdition());
                    wabTvModel.setText(response.getModel());
                }else{
                    Toast(response.getMsg());
                }
            }
        });
    }

    /**
     * 获取应用版本名
     *
     * @return 当前应用的版本名
     */
    public String getAppVersionName() {
        // Starts empty so that an exception from the package lookup falls through to return "". A
        // null or zero-length versionName is also mapped to "", so callers never receive null.
        String versionName = "";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return versionName;
    }
}
