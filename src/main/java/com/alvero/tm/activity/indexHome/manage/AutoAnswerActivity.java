/*
 * Reuses the InterceptCallActivity switch screen. The constructor sets the ZDJT key, title and
 * label before onCreate reads them.
 */
package com.alvero.tm.activity.indexHome.manage;

import com.alvero.tm.R;

/**
 * 自动接听 (手表设置 ZDJT 自动接听: "1" 开, "0" 关)
 */
public class AutoAnswerActivity extends InterceptCallActivity {

    public AutoAnswerActivity() {
        key = "ZDJT";
        title = R.string.str_manage_grid_listen_text;
        label = R.string.auto_answer_label;
    }
}
