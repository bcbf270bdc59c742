/*
 * Web page screen that supplies the two WebActivity hooks: the title from a string resource and
 * the address from AppConent.getRelaName().
 */
package com.alvero.tm.activity.indexCu;

import com.alvero.tm.R;
import com.alvero.tm.config.AppConent;
import com.alvero.tm.extendAct.WebActivity;

/**
 * 实名认证流程
 */
public class CheckNameProcessActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return getString(R.string.web_check_name_process_title);
    }

    @Override
    protected String getPageUrl() {
        return AppConent.getRelaName();
    }
}
