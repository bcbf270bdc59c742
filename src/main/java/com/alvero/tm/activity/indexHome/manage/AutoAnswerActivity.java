package com.alvero.tm.activity.indexHome.manage;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.bean.WatchConfig;
import com.alvero.tm.extendAct.WatchConfiActivity;
import com.alvero.tm.views.switchbtn.SwitchButton;

import java.util.List;

/**
 * 自动接听 (手表设置 ZDJT 自动接听: "1" 开, "0" 关)
 */
public class AutoAnswerActivity extends WatchConfiActivity {

    private TextView textLeft, textRight, textCenter;
    private SwitchButton switchButton;
    private String checkValue = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_answer);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        textCenter.setText(getString(R.string.str_manage_grid_listen_text));
        textLeft.setOnClickListener(this);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkValue = isChecked ? "1" : "0";
            }
        });
    }

    @Override
    public void widgeClick(View view) {
        switch (view.getId()) {
            case R.id.textLeft:
                finish();
                saveConfig("ZDJT", checkValue);
                break;
        }
    }

    @Override
    public void queryResult(List<WatchConfig> para) {
        checkValue = getWatchConfig(para, "ZDJT");
        switchButton.setChecked(checkValue.equals("1"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveConfigNodg("ZDJT", checkValue);
        }
        return super.onKeyDown(keyCode, event);
    }
}
