// Stands in for the author's unpublished base framework (xufeng.android.generalframework): the base screen that holds support fragments.
package xufeng.android.generalframework.activity;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;

import xufeng.android.generalframework.control.BaseAppManager;
import xufeng.android.generalframework.dialog.WaitDialog;

public class BaseFragmentActivity extends FragmentActivity {

    private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseAppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        dismissWaitDialog();
        BaseAppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    public void Toast(String msg) {
        android.widget.Toast.makeText(this, msg, android.widget.Toast.LENGTH_SHORT).show();
    }

    public void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new WaitDialog(this);
        }
        if (!waitDialog.isShowing() && !isFinishing()) {
            waitDialog.show();
        }
    }

    public void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }
}
