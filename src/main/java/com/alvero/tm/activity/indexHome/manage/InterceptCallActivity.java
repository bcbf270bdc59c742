/*
 * Edits a single on/off watch setting. The key, title and label are protected fields that default
 * to LJLD and that subclasses replace in their constructors. The switch only updates checkValue.
 * The queryResult override sets the shown state from the fetched configs. Leaving through the back
 * label calls saveConfig, and the hardware back key calls saveConfigNodg, each with the current
 * key and value.
 */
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
 * 来电拦截 (手表设置 LJLD 拦截来电: "1" 开, "0" 关); 自动接听 AutoAnswerActivity 同此, 只是设置项不同
 */
public class InterceptCallActivity extends WatchConfiActivity {

    private TextView textLeft, textRight, textCenter;
    private SwitchButton switchButton;
    /**
     * Stays "0" until queryResult or the switch changes it, so leaving before the query returns
     * saves "0".
     */
    private String checkValue = "0";
    protected String key = "LJLD";
    protected int title = R.string.str_manage_grid_intercept_text;
    protected int label = R.string.intercept_call_label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intercept_call);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        textCenter.setText(getString(title));
        ((TextView) findViewById(R.id.text_item)).setText(getString(label));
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
                // finish only schedules the close, so saveConfig still runs after it.
                saveConfig(key, checkValue);
                break;
        }
    }

    @Override
    public void queryResult(List<WatchConfig> para) {
        checkValue = getWatchConfig(para, key);
        // Any value other than "1" shows the switch as off.
        switchButton.setChecked(checkValue.equals("1"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Saves on the hardware back key, then leaves the key handling to the superclass.
            saveConfigNodg(key, checkValue);
        }
        return super.onKeyDown(keyCode, event);
    }
}
