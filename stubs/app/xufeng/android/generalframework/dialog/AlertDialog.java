// Stands in for the author's unpublished base framework (xufeng.android.generalframework): its own alert dialog
// (title, message, optional progress bar, negative/positive buttons), built in code.
package xufeng.android.generalframework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

public class AlertDialog {

    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private ProgressBar progressBar;
    private LinearLayout buttonBar;
    private Button btnNeg;
    private Button btnPos;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * 建立对话框, 在其他设置之前调用
     */
    public AlertDialog builder() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * density);
        layout.setBackground(bg);

        txtTitle = new TextView(context);
        txtTitle.setTextColor(Color.BLACK);
        txtTitle.setTextSize(18);
        txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setPadding(pad, pad, pad, 0);
        txtTitle.setVisibility(View.GONE);
        layout.addView(txtTitle, matchWrap());

        txtMsg = new TextView(context);
        txtMsg.setTextColor(Color.DKGRAY);
        txtMsg.setTextSize(16);
        txtMsg.setGravity(Gravity.CENTER);
        txtMsg.setPadding(pad, pad, pad, 0);
        txtMsg.setVisibility(View.GONE);
        layout.addView(txtMsg, matchWrap());

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setPadding(pad, pad / 2, pad, 0);
        progressBar.setVisibility(View.GONE);
        layout.addView(progressBar, matchWrap());

        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density));
        lineParams.topMargin = pad;
        layout.addView(line, lineParams);

        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        btnNeg = newButton();
        btnPos = newButton();
        buttonBar.addView(btnNeg, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttonBar.addView(btnPos, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttonBar, matchWrap());

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return this;
    }

    private LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private Button newButton() {
        Button button = new Button(context);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(0xFF1E88E5);
        button.setTextSize(16);
        button.setAllCaps(false);
        button.setVisibility(View.GONE);
        return button;
    }

    public AlertDialog setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        txtMsg.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * @param gravity 文字对齐, 如 Gravity.LEFT
     */
    public AlertDialog setMsg(String msg, int gravity) {
        setMsg(msg);
        txtMsg.setGravity(gravity);
        return this;
    }

    /**
     * 显示进度条, 消息显示百分比
     */
    public AlertDialog setProgress(int progress, int max) {
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        progressBar.setVisibility(View.VISIBLE);
        setMsg(String.format(Locale.US, "%.2f%%", max > 0 ? progress * 100d / max : 0d));
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AlertDialog setOnKeyListener(DialogInterface.OnKeyListener listener) {
        dialog.setOnKeyListener(listener);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        setButton(btnPos, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        setButton(btnNeg, text, listener);
        return this;
    }

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
