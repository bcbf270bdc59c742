// Stands in for the author's unpublished base framework (xufeng.android.generalframework): the base (support) fragment.
package xufeng.android.generalframework.activity;

import android.support.v4.app.Fragment;

import xufeng.android.generalframework.dialog.WaitDialog;

public class BaseFragment extends Fragment {

    private WaitDialog waitDialog;

    @Override
    public void onDestroyView() {
        dismissWaitDialog();
        super.onDestroyView();
    }

    public void Toast(String msg) {
        if (getActivity() != null) {
            android.widget.Toast.makeText(getActivity(), msg, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    public void showWaitDialog() {
        if (getActivity() == null) {
            return;
        }
        if (waitDialog == null) {
            waitDialog = new WaitDialog(getActivity());
        }
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    public void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }
}
