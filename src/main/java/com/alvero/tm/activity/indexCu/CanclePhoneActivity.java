/*
 * Declares a screen whose click handler ignores every click.
 */
package com.alvero.tm.activity.indexCu;

import android.view.View;

import com.alvero.tm.extendAct.MsgActivity;

public class CanclePhoneActivity extends MsgActivity {
    @Override
    public void widgeClick(View view) {

    }
}
