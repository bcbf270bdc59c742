/*
 * Builds a bottom dialog in code and shows it. A red "清除缓存" button reports button 0 to the
 * listener, and a "取消" button cancels. Sizes are given in dp and multiplied by the screen density.
 * The dialog is returned already shown, so the caller can dismiss it.
 */
package com.alvero.tm.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvero.tm.R;

/**
 * 底部弹出的操作菜单：按钮0为清除缓存，另有取消
 */
public class ActionSheet {

    /**
     * Receives the index of the chosen button; only 0 is ever sent.
     */
    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    public Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
                            DialogInterface.OnCancelListener cancelListener) {
        final Dialog dialog = new Dialog(context, R.style.BottomDialogStyle);
        // Factor from dp to pixels: at density 2 the 10 dp padding is 20 px and each 48 dp button
        // is 96 px.
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (10 * density);
        layout.setPadding(padding, padding, padding, padding);

        TextView textClear = createButton(context, "清除缓存", Color.RED, density);
        textClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss, not cancel, so the cancel listener does not fire when an action is
                // chosen; the dialog closes before the callback runs.
                dialog.dismiss();
                if (actionSheetSelected != null) {
                    actionSheetSelected.onClick(0);
                }
            }
        });
        layout.addView(textClear);

        TextView textCancel = createButton(context, "取消", Color.BLACK, density);
        // The cast holds because createButton already set LinearLayout.LayoutParams.
        LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) textCancel.getLayoutParams();
        cancelParams.topMargin = padding;
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel runs cancelListener, the same path as touching outside or pressing back.
                dialog.cancel();
            }
        });
        layout.addView(textCancel);

        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(cancelListener);
        // Bottom gravity and full width make the sheet span the bottom edge of the screen.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        dialog.show();
        return dialog;
    }

    private TextView createButton(Context context, String text, int textColor, float density) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(textColor);
        // 17 in sp, the unit setTextSize uses by default.
        button.setTextSize(17);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(Color.WHITE);
        // Full width and 48 dp high; the cancel button's top margin is set on these params.
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * density)));
        return button;
    }
}
