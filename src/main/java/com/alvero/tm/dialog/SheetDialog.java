/*
 * Bottom-sheet dialog with camera, album and cancel rows that reports the choice to an
 * OnSheetListener. The constructor makes the window full width and anchors it to the bottom; the
 * layout is inflated later, in onCreate. Each tap first dismisses the dialog, then calls onCamera
 * or onAlbum, while cancel only dismisses.
 */
package com.alvero.tm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvero.tm.R;

/**
 * 底部菜单：拍照 / 从相册选择 / 取消
 */
public class SheetDialog extends Dialog implements View.OnClickListener {

    private TextView textCamera, textAlbum, textCancle;

    /**
     * This listener must not be null, because onClick calls it without a check.
     */
    private OnSheetListener onSheetListener;

    public SheetDialog(Context context, OnSheetListener onSheetListener) {
        super(context, R.style.BottomDialogStyle);
        this.onSheetListener = onSheetListener;

        Window window = getWindow();
        // Clears the decor view's default padding so the sheet really spans the full screen width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sheet);
        textCamera = (TextView) findViewById(R.id.text_camera);
        textAlbum = (TextView) findViewById(R.id.text_album);
        textCancle = (TextView) findViewById(R.id.textCancle);
        textCamera.setOnClickListener(this);
        textAlbum.setOnClickListener(this);
        textCancle.setOnClickListener(this);
    }

    /**
     * 显示菜单
     */
    public void showMenu() {
        show();
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes before the callback, so the camera or gallery opens with the sheet
        // already gone. The cancel row matches no case, so it only dismisses.
        dismiss();
        switch (v.getId()) {
            case R.id.text_camera:
                onSheetListener.onCamera();
                break;
            case R.id.text_album:
                onSheetListener.onAlbum();
                break;
        }
    }

    public interface OnSheetListener {
        void onCamera();

        void onAlbum();
    }
}
