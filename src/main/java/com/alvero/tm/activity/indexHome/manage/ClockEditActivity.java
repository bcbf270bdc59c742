/*
 * Edits one alarm. It reads a Para from the "extraClock" extra, shows its time and seven weekday
 * check boxes, and returns the Para to the caller with result code 1004 and an "extraDel" flag.
 * The weekdays live in weekTime as a seven-character mask that is rebuilt on every check change.
 * The time lives in hour and minute and is shown by showTime as HH:mm. Saving copies the shown
 * time and the mask into the Para. Deleting returns the Para unedited. A Para with no start time
 * counts as new, and its delete row is hidden.
 */
package com.alvero.tm.activity.indexHome.manage;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alvero.tm.R;
import com.alvero.tm.bean.Para;
import com.alvero.tm.extendAct.MsgActivity;

import xufeng.android.generalframework.utils.HLog;

/**
 * 闹钟 修改界面
 */
public class ClockEditActivity extends MsgActivity implements CompoundButton.OnCheckedChangeListener {

    private TextView textLeft;
    private TextView textRight;
    private TextView textCenter;

    private RelativeLayout relateTime;
    private TextView textTime;

    private CheckBox check1;
    private CheckBox check2;
    private CheckBox check3;
    private CheckBox check4;
    private CheckBox check5;
    private CheckBox check6;
    private CheckBox check7;

    private RelativeLayout relateDelete;

    private Para mPara;

    /**
     * Defaults used when there is no parsable time, shown as 07:00.
     */
    private int hour = 7;
    private int minute = 0;

    /**
     * Character i of the mask belongs to the box returned by getCheck(i). All zeros means no day
     * is chosen, and saving is refused.
     */
    private String weekTime = "0000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_edit);

        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);

        relateTime = (RelativeLayout) findViewById(R.id.relate_start);
        textTime = (TextView) findViewById(R.id.start_time);

        check1 = (CheckBox) findViewById(R.id.check_1);
        check2 = (CheckBox) findViewById(R.id.check_2);
        check3 = (CheckBox) findViewById(R.id.check_3);
        check4 = (CheckBox) findViewById(R.id.check_4);
        check5 = (CheckBox) findViewById(R.id.check_5);
        check6 = (CheckBox) findViewById(R.id.check_6);
        check7 = (CheckBox) findViewById(R.id.check_7);

        relateDelete = (RelativeLayout) findViewById(R.id.relate_delete);

        textLeft.setOnClickListener(this);
        textCenter.setText(getString(R.string.str_manage_grid_ala_text));
        textRight.setText(getString(R.string.str_class_save));
        textRight.setOnClickListener(this);

        relateDelete.setOnClickListener(this);
        relateTime.setOnClickListener(this);

        check1.setOnCheckedChangeListener(this);
        check2.setOnCheckedChangeListener(this);
        check3.setOnCheckedChangeListener(this);
        check4.setOnCheckedChangeListener(this);
        check5.setOnCheckedChangeListener(this);
        check6.setOnCheckedChangeListener(this);
        check7.setOnCheckedChangeListener(this);

        // Runs after the listeners are attached. setChecked(true) in spliteWeek therefore fires
        // onCheckedChanged, which rebuilds weekTime from the loaded days.
        doData();
    }

    @Override
    public void widgeClick(View view) {
        switch (view.getId()) {
            case R.id.relate_start://闹钟时间
                timeSelect();
                break;
            case R.id.relate_delete://删除
                Intent deleteIntent = new Intent();
                deleteIntent.putExtra("extraDel", true);
                deleteIntent.putExtra("extraClock", mPara);
                // Delete returns the Para as received, with no edits applied, so the caller can
                // identify it.
                setResult(1004, deleteIntent);
                finish();
                break;
            case R.id.textLeft://返回
                finish();
                break;
            case R.id.textRight://保存
                // At least one weekday must be checked before saving.
                if (weekTime.equals("0000000")) {
                    Toast(getString(R.string.modele_toast));
                } else {
                    // The time is copied from the label, which showTime keeps in zero-padded HH:mm
                    // form.
                    mPara.setBgTime(textTime.getText().toString());
                    mPara.setWeekTag(weekTime);

                    Intent intent = new Intent();
                    intent.putExtra("extraDel", false);
                    intent.putExtra("extraClock", mPara);
                    setResult(1004, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            buttonView.setTextColor(Color.WHITE);
        } else {
            buttonView.setTextColor(Color.BLACK);
        }

        // Rebuilds the whole mask from all seven boxes instead of flipping one character. For
        // example, boxes 1 and 3 checked gives "1010000".
        String newWeekTime = "";
        for (int i = 0; i < weekTime.length(); i++) {
            if (getCheck(i).isChecked()) {
                newWeekTime += "1";
            } else {
                newWeekTime += "0";
            }
        }
        weekTime = newWeekTime;
    }

    private void doData() {
        mPara = (Para) getIntent().getSerializableExtra("extraClock");
        // A missing extra starts a blank Para. It has no time, so it is treated as new.
        if (mPara == null) {
            mPara = new Para();
        }
        String time = mPara.getBgTime();
        // If parsing fails, spliteTime keeps 7:00, and the delete row stays visible.
        if (time != null) {
            spliteTime(time);
        } else {
            //新建闹钟，没有删除
            relateDelete.setVisibility(View.GONE);
            findViewById(R.id.line_d_top).setVisibility(View.GONE);
            findViewById(R.id.line_d_btom).setVisibility(View.GONE);
        }
        showTime();
        if (mPara.getWeekTag() != null) {
            spliteWeek(mPara.getWeekTag());
        }
    }

    //处理星期
    private void spliteWeek(String weekTag) {
        try {
            // Tags of any other length are ignored and all boxes stay unchecked. Any character
            // other than '1' counts as off.
            if (weekTag.length() == 7) {
                for (int i = 0; i < weekTag.length(); i++) {
                    String flag = String.valueOf(weekTag.charAt(i));
                    CheckBox checkBox = getCheck(i);
                    if (flag.equals("1")) {//选中
                        checkBox.setChecked(true);
                        checkBox.setTextColor(Color.WHITE);
                    } else {
                        checkBox.setChecked(false);
                        checkBox.setTextColor(Color.BLACK);
                    }
                }
            }
        } catch (Exception e) {
            HLog.e("TAG", "星期处理出错");
        }
    }

    private void spliteTime(String time) {
        try {
            String[] start = time.split(":");
            // Only a value with exactly one colon is used. For example, "6:5" gives hour 6 and
            // minute 5, shown as 06:05. Non-numeric parts throw, are logged, and leave earlier
            // values in place. The range is not checked.
            if (start.length == 2) {
                hour = Integer.parseInt(start[0]);
                minute = Integer.parseInt(start[1]);
            }
        } catch (Exception e) {
            HLog.e("TAG", "时间处理出错");
        }
    }

    private void showTime() {
        // Pads single digits with a leading zero, so 7 and 0 become "07:00".
        String strHour = hour < 10 ? "0" + hour : "" + hour;
        String strMinute = minute < 10 ? "0" + minute : "" + minute;
        textTime.setText(strHour + ":" + strMinute);
    }

    private void timeSelect() {
        // Opens a 24-hour picker at the current values. A chosen time only updates the fields and
        // the label; the Para changes on save.
        TimePickerDialog timeDialog = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                hour = hourOfDay;
                minute = minuteOfHour;
                showTime();
            }
        }, hour, minute, true);
        timeDialog.show();
    }

    private CheckBox getCheck(int i) {
        // Maps indices 0 to 6 to check1 through check7; any other index falls back to check1.
        return i == 0 ? check1 :
                i == 1 ? check2 :
                        i == 2 ? check3 :
                                i == 3 ? check4 :
                                        i == 4 ? check5 :
                                                i == 5 ? check6 :
                                                        i == 6 ? check7 : check1;
    }
}
