/*
 * Web page screen that supplies the two WebActivity hooks: the title from a string resource and,
 * as the page address, AppConent.getCubTitle().
 */
package com.alvero.tm.activity.indexCu;

import com.alvero.tm.R;
import com.alvero.tm.config.AppConent;
import com.alvero.tm.extendAct.WebActivity;

/**
 * 联通查询
 */
public class UnQueryActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return getString(R.string.web_un_query_title);
    }

    @Override
    protected String getPageUrl() {
        return AppConent.getCubTitle();
    }
}
