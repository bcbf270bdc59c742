/*
 * Shows the school-mode schedule for the current device and lets the user edit, switch or delete
 * it. On create it asks the server for the config; the first returned Para becomes mPara and fills
 * the time range, weekday text and on/off switch, or an empty prompt with an add button is shown.
 * Tapping the button or the clock row opens ClassModelEditActivity, whose result under code 1005
 * either asks for a server delete or hands back an edited Para to display. Leaving by the back
 * text or the back key posts mPara, together with the switch state kept in checkValue, to the
 * server; nothing is posted while mPara is null.
 */
package com.alvero.tm.activity.indexHome.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.bean.Para;
import com.alvero.tm.bean.WatchConfig2;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.ConfigRequest;
import com.alvero.tm.request.DeleteConfRequest;
import com.alvero.tm.request.SaveConfig2Request;
import com.alvero.tm.response.ComResponse;
import com.alvero.tm.response.SleepQueryResponse;
import com.alvero.tm.utils.CommomUtils;
import com.alvero.tm.utils.TimeUtils;
import com.alvero.tm.views.switchbtn.SwitchButton;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

/**
 * 上学模式界面
 */
public class ClassModelActivity extends MsgActivity {

    private TextView textLeft;
    private TextView textRight;
    private TextView textCenter;

    private TextView textImg;
    private TextView textTime;
    private TextView textDay;
    private SwitchButton switchButton;
    private Button btnCofm;
    private LinearLayout linearClock;
    /**
     * Sent as the fl field of both the query and the save request, so reads and writes use the
     * same value.
     */
    private final String FL = "0";

    /**
     * Switch state as "1" or "0"; saveConfig sends it as onoff in place of the value held in
     * mPara.
     */
    private String checkValue = "0";
    /**
     * The single config being shown: null until the query returns data and again after a
     * successful delete, and saveConfig does nothing while it is null.
     */
    private Para mPara = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_show);

        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        textImg = (TextView) findViewById(R.id.text_img);
        textTime = (TextView) findViewById(R.id.text_time);
        textDay = (TextView) findViewById(R.id.text_day);
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        btnCofm = (Button) findViewById(R.id.btn_cofm);
        linearClock = (LinearLayout) findViewById(R.id.linear_clock);

        textImg.setBackgroundResource(R.mipmap.bg_class);
        btnCofm.setText(getString( R.string.model_text));
        textCenter.setText(getString(R.string.str_class_title));

        textLeft.setOnClickListener(this);
        btnCofm.setOnClickListener(this);
        linearClock.setOnClickListener(this);
        // Only records the state; nothing reaches the server until saveConfig runs when the screen
        // is left.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkValue = isChecked ? "1" : "0";
            }
        });

        // Runs after the views and listeners are set up, because the response fills those views.
        queryConfig();
    }


    @Override
    public void widgeClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cofm://确定
            case R.id.linear_clock://重新编辑
                Intent intent = new Intent(ClassModelActivity.this, ClassModelEditActivity.class);
                // With no config an empty Para is sent, which the edit screen treats as new
                // because its begin time is null.
                intent.putExtra("extraClass" , mPara == null ? new Para() : mPara);
                // onActivityResult checks only the result code, 1005, not this request code.
                startActivityForResult(intent , 1);
                break;
            case R.id.textLeft://返回
                // Saves before finishing so that the current switch state is posted.
                saveConfig();
                finish();
                break;
        }
    }

    //查询配置
    private void queryConfig() {
        ConfigRequest request = new ConfigRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        request.setFl(FL);

        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/schoolGet")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<SleepQueryResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(SleepQueryResponse response, int id) {
                        dismissWaitDialog();
                        // Status "0" is the only case treated as success; any other status shows
                        // the server message.
                        if (response.getStatus().equals("0")) {
                            //先判断是否有数据
                            if (response.getPara() != null && response.getPara().size() > 0) {
                                // Only the first entry of the returned list is used.
                                mPara = response.getPara().get(0);
                                showData();
                            } else {
                                // No config yet, so the placeholder image and add button are shown
                                // instead.
                                textImg.setVisibility(View.VISIBLE);
                                btnCofm.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast(response.getMsg());
                        }
                    }
                });
    }

    private void showData() {
        linearClock.setVisibility(View.VISIBLE);
        textImg.setVisibility(View.GONE);
        btnCofm.setVisibility(View.GONE);
        // Shown as begin and end joined by a dash, e.g. "07:30" and "11:45" give "07:30-11:45".
        textTime.setText(mPara.getBgTime() + "-" + mPara.getEdTime());
        // An onoff value of 1 means on; any other value turns the switch off.
        if (mPara.getOnoff() == 1) {
            switchButton.setChecked(true);
        } else {
            switchButton.setChecked(false);
        }
        // weekTag is the seven-character "0"/"1" string built by the edit screen.
        textDay.setText(TimeUtils.spliteTime(mPara.getWeekTag()));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screen sets 1005 both on save and on delete; leaving it through its back button
        // sets no result, so nothing changes here.
        if (resultCode == 1005) {
            boolean ifDel = data.getExtras().getBoolean("extraDel");
            // The view is reset only after the server confirms the delete, inside deleteConfig.
            if (ifDel) {//删除配置
                deleteConfig();
            } else {
                // The edited Para replaces the shown one; it reaches the server only when
                // saveConfig runs on leaving.
                mPara = (Para) data.getSerializableExtra("extraClass");
                showData();
            }
        }
    }

    //保存配置
    private void saveConfig() {
        if (mPara != null) {

            WatchConfig2 config2 = new WatchConfig2();
            config2.setBgTime(mPara.getBgTime());
            config2.setEdTime(mPara.getEdTime());
            config2.setFl(FL);
            config2.setOnoff(checkValue);
            // The server id from getWicd is sent as a string index so the save overwrites that
            // config.
            config2.setIndex(mPara.getWicd() + "");
            config2.setWeekTag(mPara.getWeekTag());
            config2.setVersion(CommomUtils.getSystemVersion());
            config2.setLan(CommomUtils.getSystemLanguage());

            SaveConfig2Request request = new SaveConfig2Request();
            request.setImei(AppApplication.get().getImie());
            request.setUid(AppApplication.get().getUid());
            request.setPara(config2);

            OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/schoolSet")
                    .content(GsonUtils.toJsonStr(request))
                    .build()
                    .execute(new ResponseCallBack<ComResponse>(new JsonResponseCallback()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast(getString(R.string.toast_0));
                        }

                        @Override
                        public void onResponse(ComResponse response, int id) {
                            // No wait dialog is shown because the screen finishes right after the
                            // call; only a failure status shows a toast.
                            if (!response.getStatus().equals("0")) {
                                Toast(response.getMsg());
                            }
                        }
                    });
        }

    }

    //删除配置
    private void deleteConfig() {
        DeleteConfRequest request = new DeleteConfRequest();
        request.setUid(AppApplication.get().getUid());
        // Identifies the config to delete by the wicd of the Para currently held.
        request.setWcid(mPara.getWicd() + "");

        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/schoolDel")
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
                            // Clearing mPara means a later saveConfig on leaving posts nothing.
                            mPara = null;
                            linearClock.setVisibility(View.GONE);
                            textImg.setVisibility(View.VISIBLE);
                            btnCofm.setVisibility(View.VISIBLE);
                        } else {
                            Toast(response.getMsg());
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saves before the default handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveConfig();
        }
        return super.onKeyDown(keyCode, event);
    }
}
