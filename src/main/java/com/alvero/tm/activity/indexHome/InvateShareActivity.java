/*
 * Shows an invitation code taken from the "extraCode" intent extra. The confirm button shares it
 * as plain text through a system chooser, with the code formatted into a string resource. The back
 * label closes the screen.
 */
package com.alvero.tm.activity.indexHome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.extendAct.MsgActivity;

/**
 * 分享邀请码
 */
public class InvateShareActivity extends MsgActivity {
    private TextView textLeft, textRight, textCenter;
    private TextView textCode;
    private Button btnCofm;
    /**
     * Stays empty when the extra is absent, so both the label and the shared text then carry an
     * empty code.
     */
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invate_share);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        textCode = (TextView) findViewById(R.id.text_code);
        btnCofm = (Button) findViewById(R.id.btn_cofm);

        textLeft.setOnClickListener(this);
        textCenter.setText(getString(R.string.invate_title));
        btnCofm.setOnClickListener(this);

        // The extra is read twice. The first read only guards the assignment, so a missing extra
        // keeps the empty default.
        if (getIntent().getStringExtra("extraCode") != null) {
            code = getIntent().getStringExtra("extraCode");
        }
        textCode.setText(code);
    }

    @Override
    public void widgeClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cofm:
                shareCode();
                break;
            case R.id.textLeft:
                finish();
                break;
            default:
        }
    }

    /**
     * 通过系统分享发送邀请码
     */
    private void shareCode() {
        // ACTION_SEND with type text/plain lets any app that accepts plain text receive the
        // message. createChooser shows the app list each time instead of using a default app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invate_share_text, code));
        startActivity(Intent.createChooser(intent, getString(R.string.invate_share_chooser)));
    }
}
