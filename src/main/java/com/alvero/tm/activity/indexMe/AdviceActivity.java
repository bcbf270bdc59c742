/*
 * Feedback screen: the user types text, a counter under the field follows its length, and the
 * confirm button posts the text as JSON together with the stored uid and imei. The activity
 * registers itself as click listener for the back text and the confirm button, and widgeClick
 * tells them apart by view id. Empty input stops with a toast before any request is built; a reply
 * with status "0" clears the field, and any other reply shows the server's message.
 */
package com.alvero.tm.activity.indexMe;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.extendAct.MsgActivity;
import com.alvero.tm.request.AdviceRequest;
import com.alvero.tm.response.ComResponse;
import com.alvero.tm.utils.CommomUtils;

import okhttp3.Call;

import xufeng.android.generalframework.okhttp.OkHttpUtils;
import xufeng.android.generalframework.okhttp.callback.JsonResponseCallback;
import xufeng.android.generalframework.okhttp.callback.ResponseCallBack;
import xufeng.android.generalframework.utils.GsonUtils;

/**
 * 意见反馈
 */

public class AdviceActivity extends MsgActivity {

    /**
     * textNum holds the live character counter; textRight is looked up but given no text or
     * listener here.
     */
    private TextView textLeft, textRight, textCenter, textNum;

    private EditText textContent;//意见

    private Button btnCofm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        textContent = (EditText) findViewById(R.id.text_content);
        textNum = (TextView) findViewById(R.id.text_num);
        btnCofm = (Button) findViewById(R.id.btn_cofm);

        textCenter.setText(getString(R.string.str_advice_to));

        textLeft.setOnClickListener(this);
        btnCofm.setOnClickListener(this);

        // Only afterTextChanged does work; the other two callbacks stay empty because TextWatcher
        // requires all three.
        textContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int num = text.length();
                // The count is the length of the whole current text in Java chars, so "hello"
                // shows "5/200" and an emoji, being a surrogate pair, adds 2; the 200 is fixed
                // text in the label.
                textNum.setText(num + "/" + 200);
            }
        });
    }

    @Override
    public void widgeClick(View v) {
        switch (v.getId()) {
            case R.id.textLeft:
                finish();
                break;
            case R.id.btn_cofm:
                String text = textContent.getText().toString();
                // Only a completely empty string is rejected; text made of spaces still goes to
                // commitAdvice.
                if(text.isEmpty()){
                    Toast(getString(R.string.toast_11));
                    return;
                }
                commitAdvice(text);
                break;
        }
    }

    private void commitAdvice(String content){
        AdviceRequest request = new AdviceRequest();
        request.setImei(AppApplication.get().getImie());
        request.setUid(AppApplication.get().getUid());
        // The content passes through CommomUtils.filterEmoji before serialisation, so what is sent
        // may differ from what the counter measured.
        request.setContent(CommomUtils.filterEmoji(content));

        // Both callbacks dismiss the wait dialog, so it closes whether the request fails or
        // returns.
        showWaitDialog();
        OkHttpUtils
                .postString()
                .url("http://203.0.113.10:8080/watchApp/userReback")
                .content(GsonUtils.toJsonStr(request))
                .build()
                .execute(new ResponseCallBack<ComResponse>(new JsonResponseCallback()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissWaitDialog();
                        Toast(getString(R.string.toast_0));
                    }

                    @Override
                    public void onResponse(ComResponse response, int id) {
                        dismissWaitDialog();
                        if(response.getStatus().equals("0")){
                            Toast(getString(R.string.toast_12));
                            // Clearing the field fires the watcher again and resets the counter to
                            // 0/200.
                            textContent.setText("");
                        }else{
                            Toast(response.getMsg());
                        }
                    }
                });
    }

}
