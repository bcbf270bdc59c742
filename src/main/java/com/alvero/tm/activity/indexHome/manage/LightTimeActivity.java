/*
 * Lets the user pick one of five values, 5, 10, 15, 20 or 30, for the watch's "lightTime" setting
 * from a single-choice list of rows with check marks. When the parent class delivers the watch
 * config, queryResult reads the current value and marks its row. Tapping a row only updates
 * strTime and the marks. The value is saved when leaving the screen, through saveConfig on the
 * title back button or saveConfigNodg on the hardware back key.
 */
package com.alvero.tm.activity.indexHome.manage;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.bean.WatchConfig;
import com.alvero.tm.extendAct.WatchConfiActivity;

import java.util.List;

public class LightTimeActivity extends WatchConfiActivity {

    private TextView textLeft, textRight, textCenter;
    private RelativeLayout relate5, relate10, relate15, relate20, relate30;
    private ImageView imgCheck5, imgCheck10, imgCheck15, imgCheck20, imgCheck30;
    /**
     * Selected value, kept as a string; it stays "5" until queryResult or a tap changes it, and it
     * is what gets saved on exit.
     */
    private String strTime = "5";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_time);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        relate5 = (RelativeLayout) findViewById(R.id.relate_5);
        imgCheck5 = (ImageView) findViewById(R.id.img_check_5);
        relate10 = (RelativeLayout) findViewById(R.id.relate_10);
        imgCheck10 = (ImageView) findViewById(R.id.img_check_10);
        relate15 = (RelativeLayout) findViewById(R.id.relate_15);
        imgCheck15 = (ImageView) findViewById(R.id.img_check_15);
        relate20 = (RelativeLayout) findViewById(R.id.relate_20);
        imgCheck20 = (ImageView) findViewById(R.id.img_check_20);
        relate30 = (RelativeLayout) findViewById(R.id.relate_30);
        imgCheck30 = (ImageView) findViewById(R.id.img_check_30);
        textCenter.setText(getString(R.string.str_light_time));
        textLeft.setOnClickListener(this);
        relate5.setOnClickListener(this);
        relate10.setOnClickListener(this);
        relate15.setOnClickListener(this);
        relate20.setOnClickListener(this);
        relate30.setOnClickListener(this);
    }

    @Override
    public void widgeClick(View view) {
        // A tap changes only the local selection; nothing is sent until the user leaves the
        // screen.
        switch (view.getId()) {
            case R.id.relate_5:
                showSelect("5");
                break;
            case R.id.relate_10:
                showSelect("10");
                break;
            case R.id.relate_15:
                showSelect("15");
                break;
            case R.id.relate_20:
                showSelect("20");
                break;
            case R.id.relate_30:
                showSelect("30");
                break;
            case R.id.textLeft:
                finish();
                // finish only marks the activity to close after this handler returns, so
                // saveConfig still runs with the current strTime.
                saveConfig("lightTime", strTime);
                break;
        }
    }

    @Override
    public void queryResult(List<WatchConfig> para) {
        // Looks up the stored value for the "lightTime" key in the list the parent class
        // delivered.
        String flag = getWatchConfig(para, "lightTime");
        showSelect(flag);
    }

    /**
     * All five marks are cleared before one is shown, so exactly one row is ever checked. An
     * unknown value such as "25" checks the 5 row but keeps "25" in strTime, and that value is
     * saved on exit unless the user picks a row.
     */
    private void showSelect(String flag) {
        strTime = flag;
        imgCheck5.setVisibility(View.GONE);
        imgCheck10.setVisibility(View.GONE);
        imgCheck15.setVisibility(View.GONE);
        imgCheck20.setVisibility(View.GONE);
        imgCheck30.setVisibility(View.GONE);
        if (flag.equals("5")) {
            imgCheck5.setVisibility(View.VISIBLE);
        } else if (flag.equals("10")) {
            imgCheck10.setVisibility(View.VISIBLE);
        } else if (flag.equals("15")) {
            imgCheck15.setVisibility(View.VISIBLE);
        } else if (flag.equals("20")) {
            imgCheck20.setVisibility(View.VISIBLE);
        } else if (flag.equals("30")) {
            imgCheck30.setVisibility(View.VISIBLE);
        } else {
            imgCheck5.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing back saves even if nothing changed; the event is still passed on to super,
        // which handles the back action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveConfigNodg("lightTime", strTime);
        }
        return super.onKeyDown(keyCode, event);
    }
}
