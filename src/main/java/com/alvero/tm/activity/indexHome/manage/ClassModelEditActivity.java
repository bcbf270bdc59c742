/*
 * Edits one school-mode Para received in the "extraClass" extra: a begin time and an end time
 * picked in dialogs, and seven weekday check boxes. doData copies the incoming times and weekday
 * tag into the views; when the begin time is null the config is treated as new and the delete row
 * is hidden. Weekday state is kept as the seven-character string weekTime, rebuilt from every box
 * whenever one changes. Save checks that the two times differ and that at least one day is set,
 * then returns the updated Para with extraDel false under result code 1005; delete returns
 * extraDel true under the same code.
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import xufeng.android.generalframework.utils.HLog;

/**
 * 上学模式 修改界面
 */
public class ClassModelEditActivity extends MsgActivity implements CompoundButton.OnCheckedChangeListener {

    private TextView textLeft;
    private TextView textRight;
    private TextView textCenter;

    private RelativeLayout relateEnd;
    private TextView endTime;
    private RelativeLayout relateStart;

    private TextView startTime;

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
     * Parses "HH:mm" only to compare a picked time with the one shown, so both lie on the same
     * day.
     */
    private DateFormat df = new SimpleDateFormat("HH:mm");
    /**
     * Seed values for the time pickers; 0 until spliteTime parses existing times, and changed
     * afterwards only when a pick is accepted.
     */
    private int startHour = 0, endHour = 0;
    private int startMinute = 0, endMinute = 0;

    /**
     * Position i is '1' when check box i+1 is checked; all zeros means no day is chosen.
     */
    private String weekTime = "0000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_model_edit);

        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);

        relateEnd = (RelativeLayout) findViewById(R.id.relate_end);
        endTime = (TextView) findViewById(R.id.end_time);


        relateStart = (RelativeLayout) findViewById(R.id.relate_start);
        startTime = (TextView) findViewById(R.id.start_time);

        check1 = (CheckBox) findViewById(R.id.check_1);
        check2 = (CheckBox) findViewById(R.id.check_2);
        check3 = (CheckBox) findViewById(R.id.check_3);
        check4 = (CheckBox) findViewById(R.id.check_4);
        check5 = (CheckBox) findViewById(R.id.check_5);
        check6 = (CheckBox) findViewById(R.id.check_6);
        check7 = (CheckBox) findViewById(R.id.check_7);

        relateDelete = (RelativeLayout) findViewById(R.id.relate_delete);


        textLeft.setOnClickListener(this);
        textCenter.setText(getString(R.string.str_edit_time));
        textRight.setText(getString(R.string.str_class_save));
        textRight.setOnClickListener(this);

        relateDelete.setOnClickListener(this);
        relateStart.setOnClickListener(this);
        relateEnd.setOnClickListener(this);

        check1.setOnCheckedChangeListener(this);
        check2.setOnCheckedChangeListener(this);
        check3.setOnCheckedChangeListener(this);
        check4.setOnCheckedChangeListener(this);
        check5.setOnCheckedChangeListener(this);
        check6.setOnCheckedChangeListener(this);
        check7.setOnCheckedChangeListener(this);

        // Called after the listeners are attached, so the setChecked calls in spliteWeek also run
        // onCheckedChanged and rebuild weekTime from the boxes.
        doData();
    }

    @Override
    public void widgeClick(View view) {
        switch (view.getId()) {
            case R.id.relate_start://起始时间
                timeSelect(true);
                break;
            case R.id.relate_end://结束时间
                timeSelect(false);
                break;
            case R.id.relate_delete://删除
                Intent deleteIntent = new Intent();
                deleteIntent.putExtra("extraDel", true);
                deleteIntent.putExtra("extraClass", mPara);
                // The whole Para is returned, but the caller reads only the delete flag and
                // deletes by its own copy.
                setResult(1005, deleteIntent);
                finish();
                break;
            case R.id.textLeft://返回
                finish();
                break;
            case R.id.textRight://保存
                // Equal text in the two time fields is rejected, e.g. both showing "08:00".
                if (startTime.getText().toString().equals(endTime.getText().toString())) {
                    Toast(getString(R.string.str_edit_title2));
                } else {
                    // At least one weekday has to be checked before saving.
                    if (weekTime.equals("0000000")) {
                        Toast(getString(R.string.modele_toast));
                    } else {
                        mPara.setBgTime(startTime.getText().toString());
                        mPara.setEdTime(endTime.getText().toString());

                        mPara.setWeekTag(weekTime);

                        Intent intent = new Intent();
                        intent.putExtra("extraDel", false);
                        intent.putExtra("extraClass", mPara);
                        setResult(1005, intent);
                        finish();
                    }
                }

                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Text colour follows the checked state: white when checked, black when not.
        if (isChecked) {
            buttonView.setTextColor(Color.WHITE);
        } else {
            buttonView.setTextColor(Color.BLACK);
        }

        // Rebuilds the whole string from every box rather than changing one character, e.g. check1
        // and check5 checked gives "1000100"; the length comes from the current weekTime.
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
        mPara = (Para) getIntent().getSerializableExtra("extraClass");
        // A null begin time marks a new config, so the delete row and its two divider lines are
        // hidden.
        String time = mPara.getBgTime();
        if (time != null) {
            startTime.setText(mPara.getBgTime());
            endTime.setText(mPara.getEdTime());

            spliteTime(mPara.getBgTime(), mPara.getEdTime());
        } else {
            relateDelete.setVisibility(View.GONE);
            findViewById(R.id.line_d_top).setVisibility(View.GONE);
            findViewById(R.id.line_d_btom).setVisibility(View.GONE);
        }
        // Stores the tag, then applies it to the boxes.
        if (mPara.getWeekTag() != null) {
            weekTime = mPara.getWeekTag();
            spliteWeek(weekTime);
        }
    }

    //处理星期
    private void spliteWeek(String weekTag) {
        try {
            // A tag that is not exactly seven characters leaves every box as laid out; any
            // exception is only logged.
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

    /**
     * Splits "HH:mm" into numbers to seed the pickers, e.g. "07:30" gives 7 and 30; a value
     * without exactly one colon leaves the previous numbers in place.
     */
    private void spliteTime(String beginTime, String finishTim) {

        try {
            String[] start = beginTime.split(":");
            String[] end = finishTim.split(":");
            if (start.length == 2) {
                startHour = Integer.parseInt(start[0]);
                startMinute = Integer.parseInt(start[1]);
            }

            if (end.length == 2) {
                endHour = Integer.parseInt(end[0]);
                endMinute = Integer.parseInt(end[1]);
            }
        } catch (Exception e) {
            HLog.e("TAG", "时间处理出错");
        }

    }

    private void timeSelect(final boolean startOrEnd) {
        // Opens the picker on the stored hour and minute of whichever end is being edited.
        int tempHour = 0;
        int tempMinite = 0;
        if (startOrEnd) {
            tempHour = startHour;
            tempMinite = startMinute;
        } else {
            tempHour = endHour;
            tempMinite = endMinute;
        }
        TimePickerDialog timeDialog = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String strHour;
                String strMinute;
                // Zero-pads both parts so the text matches df and the display, e.g. 7 and 5 become
                // "07:05".
                if (hourOfDay < 10) {
                    strHour = "0" + hourOfDay;
                } else {
                    strHour = "" + hourOfDay;
                }

                if (minute < 10) {
                    strMinute = "0" + minute;
                } else {
                    strMinute = minute + "";
                }

                // The new begin time must be strictly before the end time shown, e.g. with end
                // "11:45" picking 12:00 shows a toast and changes nothing.
                if (startOrEnd) {
                    try {
                        Date dt1 = df.parse(strHour + ":" + strMinute);
                        // If the end text does not parse as "HH:mm", the ParseException is caught
                        // and the pick is ignored.
                        Date dt2 = df.parse(endTime.getText().toString());
                        if (dt1.getTime() < dt2.getTime()) {
                            startHour = hourOfDay;
                            startMinute = minute;
                            startTime.setText(strHour + ":" + strMinute);
                        } else {
                            Toast(getString(R.string.str_edit_title2));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Date dt1 = df.parse(strHour + ":" + strMinute);
                        Date dt2 = df.parse(startTime.getText().toString());
                        // The new end time must be strictly after the begin time shown, otherwise
                        // a toast is shown and the fields stay as they were.
                        if (dt1.getTime() > dt2.getTime()) {
                            endHour = hourOfDay;
                            endMinute = minute;
                            endTime.setText(strHour + ":" + strMinute);
                        } else {
                            Toast(getString(R.string.str_edit_title2));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, tempHour, tempMinite, true);
        timeDialog.show();
    }

    private CheckBox getCheck(int i) {
        // Maps indexes 0 to 6 onto check1 to check7; any other index returns check1.
        return i == 0 ? check1 :
                i == 1 ? check2 :
                        i == 2 ? check3 :
                                i == 3 ? check4 :
                                        i == 4 ? check5 :
                                                i == 5 ? check6 :
                                                        i == 6 ? check7 : check1;
    }
}
