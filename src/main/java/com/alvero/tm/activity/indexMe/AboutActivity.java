/*
 * Web page screen that supplies the two WebActivity hooks: the title from a string resource and
 * the address from AppConent.getAboutUs().
 */
package com.alvero.tm.activity.indexMe;

import com.alvero.tm.R;
import com.alvero.tm.config.AppConent;
import com.alvero.tm.extendAct.WebActivity;

/**
 * 关于
 */
public class AboutActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return getString(R.string.web_about_title);
    }

    @Override
    protected String getPageUrl() {
        return AppConent.getAboutUs();
    }
}
