/*
 * Shows one alarm setting loaded from the server, lets the user switch it on or off, and hands
 * editing to ClockEditActivity. On create, queryConfig asks for configs of category FL and keeps
 * only the first returned Para in mPara. showData then fills the time, switch and weekday text; an
 * empty result shows the empty-state image and button instead. The edit screen returns either a
 * delete flag, which runs deleteClock, or an edited Para that replaces mPara. Leaving by the left
 * title button or the back key calls saveClock, which posts mPara together with the switch state
 * held in checkValue.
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
 * description：闹钟设置
 */
public class ClockShowActivity extends MsgActivity {

    private TextView textLeft, textRight, textCenter, textImg;
    private TextView textTime, textDay;
    private SwitchButton switchButton;
    private Button btnCofm;
    private LinearLayout linearClock;

    /**
     * Sent as the category field by both queryConfig and saveClock, so the read and the write
     * address the same config type.
     */
    private final String FL = "2";
    /**
     * Switch state in the form the server receives it: "1" when checked, "0" otherwise. saveClock
     * sends this value, not the Para's own onoff.
     */
    private String checkValue = "0"; //状态

    /**
     * Alarm currently shown. It is null before the query returns one, when the list is empty, and
     * after a successful delete; saveClock does nothing while it is null.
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

        textCenter.setText(getString(R.string.str_manage_grid_ala_text));
        textLeft.setOnClickListener(this);
        btnCofm.setOnClickListener(this);
        linearClock.setOnClickListener(this);

        // Only records the state here; the server learns it when saveClock runs on leaving the
        // screen.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkValue = isChecked ? "1" : "0";
            }
        });

        queryConfig();
    }

    @Override
    public void widgeClick(View view) {
        switch (view.getId()) {
            case R.id.textLeft:
                // The save request is started before finish and runs asynchronously; its callback
                // only toasts on failure.
                saveClock();
                finish();
                break;
            case R.id.linear_clock:
            case R.id.btn_cofm: {
                Intent intent = new Intent(this, ClockEditActivity.class);
                // With no alarm loaded, a blank Para is passed so the editor always gets a
                // non-null extra. Request code 1 is not checked in onActivityResult.
                intent.putExtra("extraClock", null == mPara ? new Para() : mPara);
                startActivityForResult(intent, 1);
                break;
            }
        }
    }

    // 查询学校模式
    private void queryConfig() {
        ConfigRequest request = new ConfigRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        request.setFl(FL);

        // The wait dialog is dismissed in both callbacks. Status "0" means success; any other
        // status shows the server message.
        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/schoolGet").content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<SleepQueryResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissWaitDialog();
                Toast(getString(R.string.toast_0));
            }

            @Override
            public void onResponse(SleepQueryResponse response, int id) {
                dismissWaitDialog();
                if (response.getStatus().equals("0")) {
                    // Only the first Para is used, even if several come back. A null or empty list
                    // switches to the empty state and leaves mPara null.
                    if (null != response.getPara() && response.getPara().size() > 0) {
                        mPara = response.getPara().get(0);
                        showData();
                    } else {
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

        // Requires mPara to be non-null; both callers set it just before.
        textTime.setText(mPara.getBgTime());
        if (mPara.getOnoff() == 1) {
            switchButton.setChecked(true);
        } else {
            switchButton.setChecked(false);
        }
        // TimeUtils.spliteTime turns the stored week tag into display text.
        textDay.setText(TimeUtils.spliteTime(mPara.getWeekTag()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1004 is handled. A cancelled editor or any other code leaves mPara and
        // the views unchanged. A 1004 result must carry a data Intent with extras.
        if (resultCode == 1004) {
            boolean ifDel = data.getExtras().getBoolean("extraDel");
            if (ifDel) {
                // Deletes on the server using the wicd of the Para still held in mPara.
                deleteClock();
            } else {
                // The edited Para replaces mPara only locally; it reaches the server through
                // saveClock when the screen is left.
                mPara = (Para) data.getSerializableExtra("extraClock");
                showData();
            }
        }
    }

    // 保存闹钟
    private void saveClock() {
        if (null != mPara) {
            WatchConfig2 config2 = new WatchConfig2();
            config2.setBgTime(mPara.getBgTime());
            // Both begin and end time are taken from getBgTime.
            config2.setEdTime(mPara.getBgTime());
            config2.setFl(FL);
            config2.setWeekTag(mPara.getWeekTag());
            // onoff comes from checkValue, so the switch position decides what is saved.
            config2.setOnoff(checkValue);
            // The index is the Para's wicd, converted to a string.
            config2.setIndex("" + mPara.getWicd());
            config2.setVersion(CommomUtils.getSystemVersion());
            config2.setLan(CommomUtils.getSystemLanguage());

            SaveConfig2Request request = new SaveConfig2Request();
            request.setImei(AppApplication.get().getImie());
            request.setUid(AppApplication.get().getUid());
            request.setPara(config2);

            // No wait dialog is shown, since both callers leave the screen right after calling.
            OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/schoolSet").content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<ComResponse>(new JsonResponseCallback()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast(getString(R.string.toast_0));
                }

                @Override
                public void onResponse(ComResponse response, int id) {
                    if (!response.getStatus().equals("0")) {
                        Toast(response.getMsg());
                    }
                }
            });
        }
    }

    // 删除闹钟
    private void deleteClock() {
        DeleteConfRequest request = new DeleteConfRequest();
        request.setUid(AppApplication.get().getUid());
        request.setWcid("" + mPara.getWicd());

        showWaitDialog();
        OkHttpUtils.postString().url("http://203.0.113.10:8080/watchApp/schoolDel").content(GsonUtils.toJsonStr(request)).build().execute(new ResponseCallBack<ComResponse>(new JsonResponseCallback()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissWaitDialog();
                Toast(getString(R.string.toast_0));
            }

            @Override
            public void onResponse(ComResponse response, int id) {
                dismissWaitDialog();
                // On success mPara is cleared, so a later saveClock sends nothing, and the
                // empty-state views are shown again.
                if (response.getStatus().equals("0")) {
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
        // Saves before the default handling, which then closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveClock();
        }
        return super.onKeyDown(keyCode, event);
    }
}
