/*
 * Lets the user view and edit a watch time window with a start time, an end time and an on/off
 * switch, loaded from and saved to a web service. onCreate wires the views and calls queryConfig,
 * whose response fills both time labels, the switch, the index field and the hour/minute fields.
 * Tapping a row opens a 24-hour picker seeded from those fields, and the chosen value is written
 * back to both the label and the fields. saveConfig runs when the left title button is tapped or
 * the back key is pressed, and it sends the label texts, the switch value and the stored index.
 */
package com.alvero.tm.activity.indexHome.manage;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alvero.tm.R;
import com.alvero.tm.bean.Para;
import com.alvero.tm.bean.WatchConfig2;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.ConfigRequest;
import com.alvero.tm.request.SaveConfig2Request;
import com.alvero.tm.response.ComResponse;
import com.alvero.tm.response.SleepQueryResponse;
import com.alvero.tm.utils.CommomUtils;
import com.alvero.tm.views.switchbtn.SwitchButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;
import xufeng.android.generalframework.utils.HLog;

public class SleepingActivity extends MsgActivity {
    private TextView textLeft,textRight,textCenter,startTime,endTime;
    private RelativeLayout relateStart,relateEnd;
    private SwitchButton switchButton;
    /**
     * Mirrors the switch as "1" (on) or "0" (off). saveConfig sends this value as onoff.
     */
    private String checkValue = "0";
    private final String FL="1";
    /**
     * Seed values for the time pickers. They stay 0 (00:00) until spliteTime parses a server reply
     * or the user picks a time.
     */
    private int startHour=0,endHour=0,startMinute=0,endMinute=0;
    /**
     * Holds the wicd value of the first returned entry, turned into a string. It stays empty until
     * a query succeeds and is sent back unchanged as index.
     */
    private String index="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeping);
        textLeft= (TextView) findViewById(R.id.textLeft);
        textRight= (TextView) findViewById(R.id.textRight);
        textCenter= (TextView) findViewById(R.id.textCenter);
        switchButton= (SwitchButton) findViewById(R.id.switch_button);
        startTime= (TextView) findViewById(R.id.start_time);
        endTime= (TextView) findViewById(R.id.end_time);
        relateStart= (RelativeLayout) findViewById(R.id.relate_start);
        relateEnd= (RelativeLayout) findViewById(R.id.relate_end);
        textLeft.setOnClickListener(this);
        relateStart.setOnClickListener(this);
        relateEnd.setOnClickListener(this);
        textCenter.setText(getString(R.string.str_sleep_time));
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkValue=isChecked?"1":"0";

            }
        });
        // Starts the load right away, so the labels and picker seeds show server values once the
        // reply arrives.
        queryConfig();
    }

    @Override
    public void widgeClick(View view) {
        switch (view.getId()) {
            case R.id.relate_start:
                timeSelect(true);
                break;
            case R.id.relate_end:
                timeSelect(false);
                break;
            case R.id.textLeft:
                // The save request runs asynchronously, so the activity finishes without waiting
                // for it, and an error toast may appear after the screen closes.
                saveConfig();
                finish();
                break;

        }
    }

    /**
     * 查询定时
     */
    private void queryConfig(){
        ConfigRequest request=new ConfigRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        request.setFl(FL);
        showWaitDialog();
        OkHttpUtils.postString()
                .url("http://203.0.113.10:8080/watchApp/schoolGet")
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
                        // Status "0" counts as success; any other status shows the server's
                        // message instead of updating the views.
                        if(response.getStatus().equals("0")){
                            if(response.getPara()!=null&&response.getPara().size()>0) {
                                // Only the first entry is used; an empty or missing list leaves
                                // every view and field as it was.
                                Para para = response.getPara().get(0);
                                startTime.setText(para.getBgTime());
                                endTime.setText(para.getEdTime());
                                // Copies the server times into the hour/minute fields so the
                                // pickers open on the loaded values rather than 00:00.
                                spliteTime(para.getBgTime(),para.getEdTime());
                                if (para.getOnoff() == 1) {
                                    switchButton.setChecked(true);
                                } else {
                                    switchButton.setChecked(false);
                                }
                                index = para.getWicd()+"";
                            }

                        } else {
                            Toast(response.getMsg());
                        }
                    }
                });
    }
    /**
     * 保存定时，开始与结束时间相同时不保存
     */
    private void saveConfig(){
        String stTime=startTime.getText().toString();
        String edTime=endTime.getText().toString();
        // Start and end are compared as label text, so equal times such as "22:00" and "22:00"
        // send nothing. No message is shown here; the picker already warns about this case.
        if(!stTime.equals(edTime)) {
            WatchConfig2 config2 = new WatchConfig2();
            config2.setBgTime(stTime);
            config2.setEdTime(edTime);
            config2.setFl(FL);
            config2.setOnoff(checkValue);
            config2.setIndex(index);
            config2.setVersion(CommomUtils.getSystemVersion());
            config2.setLan(CommomUtils.getSystemLanguage());
            SaveConfig2Request request = new SaveConfig2Request();
            request.setImei(AppApplication.get().getImie());
            request.setUid(AppApplication.get().getUid());
            request.setPara(config2);
            OkHttpUtils.postString()
                    .url("http://203.0.113.10:8080/watchApp/schoolSet")
                    .content(GsonUtils.toJsonStr(request))
                    .build()
                    .execute(new ResponseCallBack<ComResponse>(new JsonResponseCallback()) {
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
    /**
     * Splits "HH:mm" strings into the hour/minute fields. For example, "22:30" gives startHour 22
     * and startMinute 30. A part that does not split into exactly two pieces keeps its earlier
     * values. A number that does not parse is only logged, and the fields keep whatever was set
     * before the failure.
     */
    private void spliteTime(String bgTime,String edTime){
        try {
            String[] start = bgTime.split(":");
            String[]end = edTime.split(":");
            if (start.length == 2) {
                startHour=Integer.parseInt(start[0]);
                startMinute=Integer.parseInt(start[1]);
            }
            if (end.length == 2) {
                endHour=Integer.parseInt(end[0]);
                endMinute=Integer.parseInt(end[1]);
            }
        }catch (Exception e){
            HLog.e("TAG","时间处理出错");
        }
    }
    // startOrEnd: true=开始时间，false=结束时间
    private void timeSelect(final boolean startOrEnd){
        int tempHour=0;
        int tempMinute=0;
        if(startOrEnd){
            tempHour = startHour;
            tempMinute = startMinute;
        }else{
            tempHour=endHour;
            tempMinute=endMinute;
        }
        TimePickerDialog timeDialog = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero-pads both parts, so 9 and 5 become "09:05". This matches the HH:mm form
                // that spliteTime and saveConfig's text comparison expect.
                String strHour="";
                if(hourOfDay<10){
                    strHour="0"+hourOfDay;
                }else{
                    strHour=hourOfDay+"";
                }
                String strMinute="";
                if(minute<10){
                    strMinute="0"+minute;
                }else{
                    strMinute=minute+"";
                }
                if(startOrEnd){
                    try {
                        // Both the new value and the other label must parse as HH:mm. If either
                        // fails, the picked time is dropped and neither the label nor the fields
                        // change.
                        df.parse(strHour+":"+strMinute);
                        df.parse(endTime.getText().toString());
                        startHour=hourOfDay;
                        startMinute=minute;
                        startTime.setText(strHour+":"+strMinute);
                    } catch (ParseException e) {
                        e.printStackTrace();

                    }
                }else{

                    try {
                        df.parse(strHour+":"+strMinute);
                        df.parse(startTime.getText().toString());
                        endHour=hourOfDay;
                        endMinute=minute;
                        endTime.setText(strHour+":"+strMinute);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after either branch and warns when both labels now hold the same text, the
                // case saveConfig will not send.
                String stTime=startTime.getText().toString();
                String edTime=endTime.getText().toString();
                if(stTime.equals(edTime)){
                    Toast(getString(R.string.sleeptext));
                }

            }
        }, tempHour, tempMinute, true);
        timeDialog.show();
    }

    /**
     * Instance initializers run before onCreate, so this formatter exists before any picker
     * callback, even though it is declared below them. It only checks the format; the parsed dates
     * are discarded.
     */
    private DateFormat df = new SimpleDateFormat("HH:mm");



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       // The back key saves first, then falls through to the default handling, which closes the
       // screen.
       if(keyCode==KeyEvent.KEYCODE_BACK){
          saveConfig();
       }
        return super.onKeyDown(keyCode, event);
    }
}
