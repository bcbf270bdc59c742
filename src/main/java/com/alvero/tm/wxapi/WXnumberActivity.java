/*
 * Collects a phone number for a WeChat login when none is stored, then passes it with the auth
 * code from the extra extraCode to WXEntryActivity.wxLogin; the back text closes the screen.
 */
package com.alvero.tm.wxapi;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.utils.MatchUtis;

/**
 * 微信登录：填写手机号后登录 (extra extraCode 为微信授权 code)
 */
public class WXnumberActivity extends MsgActivity {

    private TextView textLeft, textRight, textCenter;
    private EditText editPhone;
    private Button btnCofm;
    /**
     * Stays empty when the extra is missing, and an empty code is then sent as is.
     */
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_number);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        editPhone = (EditText) findViewById(R.id.edit_phone);
        btnCofm = (Button) findViewById(R.id.btn_cofm);
        textCenter.setText(getString(R.string.wx_number_title));
        textLeft.setOnClickListener(this);
        btnCofm.setOnClickListener(this);

        if (getIntent().getStringExtra("extraCode") != null) {
            code = getIntent().getStringExtra("extraCode");
        }
    }

    @Override
    public void widgeClick(View v) {
        switch (v.getId()) {
            case R.id.textLeft:
                finish();
                break;
            case R.id.btn_cofm:
                String phone = editPhone.getText().toString();
                // An invalid number stops here with uidcheck_toast1, and no request is made.
                if (!MatchUtis.isPhoneNum(phone)) {
                    Toast(getString(R.string.uidcheck_toast1));
                    return;
                }
                // finishAlways false keeps this screen open after a rejected number or a network
                // error so the user can retry; success still closes it.
                WXEntryActivity.wxLogin(this, code, phone, false);
                break;
        }
    }
}
