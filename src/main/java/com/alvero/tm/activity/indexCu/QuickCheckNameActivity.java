/*
 * Web page screen that supplies the two WebActivity hooks: the title from a string resource and
 * the address from AppConent.getCheckName().
 */
package com.alvero.tm.activity.indexCu;

import com.alvero.tm.R;
import com.alvero.tm.config.AppConent;
import com.alvero.tm.extendAct.WebActivity;

/**
 * 快速实名认证
 */
public class QuickCheckNameActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return getString(R.string.web_quick_check_name_title);
    }

    @Override
    protected String getPageUrl() {
        return AppConent.getCheckName();
    }
}
