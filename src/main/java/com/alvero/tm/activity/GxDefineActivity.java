/*
 * Collects a custom name and returns it to the calling activity. On confirm the text is checked
 * with MatchUtis.isUserNick, and a passing name is sent back under "picName" with result code 1002
 * before finishing.
 */
package com.alvero.tm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.utils.MatchUtis;

public class GxDefineActivity extends MsgActivity{

    private TextView textLeft,textCenter;
    private EditText editGxname;
    private Button btnCofm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_define_name);
        textLeft = (TextView) findViewById(R.id.textLeft);
        editGxname = (EditText) findViewById(R.id.edit_gxname);
        btnCofm = (Button) findViewById(R.id.btn_cofm);
        textCenter = (TextView) findViewById(R.id.textCenter);
        textCenter.setText(getString(R.string.str_define_gx));

        textLeft.setOnClickListener(this);
        btnCofm.setOnClickListener(this);
    }

    @Override
    public void widgeClick(View v) {
        switch (v.getId()){
            case R.id.btn_cofm:
                String name = editGxname.getText().toString();
                if (MatchUtis.isUserNick(name)){
                    Intent intent = new Intent();
                    intent.putExtra("picName",name);
                    // 1002 is a custom result code rather than RESULT_OK, so the caller's
                    // onActivityResult has to test for this value to read picName; the back text
                    // finishes with no result set.
                    setResult(1002,intent);
                    finish();
                }else {
                    Toast(getString(R.string.str_define_toast1));
                }
                break;
            case R.id.textLeft:
                finish();
                break;
        }
    }



}
