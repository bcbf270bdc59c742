/*
 * Full-screen splash ad dialog that shows an image over a transparent background with a six-second
 * countdown skip label, and dismisses itself when the countdown ends or the label is tapped. The
 * back key is swallowed and outside touches do not cancel, so apart from a caller's dismiss those
 * are the only ways out. Tapping the image opens htmlUrl only when it contains "http". dismiss
 * cancels the timer and drops it before closing.
 */
package com.alvero.tm.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvero.tm.R;

public class SplashAdvDialog extends Dialog {
    /**
     * This constructor leaves adImgUrl and htmlUrl null, so image taps do nothing.
     */
    public SplashAdvDialog(Context context) {
        super(context);
        this.context=context;
    }

    public SplashAdvDialog(Context context,String adImgUrl, String htmlUrl) {
        super(context);
        this.adImgUrl=adImgUrl;
        this.htmlUrl=htmlUrl;
        this.context=context;
    }

    Context context;

    private ImageView mImagBg;
    private TextView mTextNext;

    String adImgUrl;
    String htmlUrl;



    /**
     * Ticks once a second for 6000 ms. The label shows whole seconds left by integer division; for
     * example, 5999 ms remaining shows 5.
     */
    CountDownTimer timer = new CountDownTimer(6000, 1000) {
        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            int seconds=(int)(millisUntilFinished/1000);
            mTextNext.setText(seconds+" 跳过");
        }
        @Override
        public void onFinish() {
            // Goes through the overridden dismiss, which cancels the timer and sets it to null.
            dismiss();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, otherwise the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_advertising, null);
        setContentView(view);
        getWindow().setBackgroundDrawableResource(R.color.transparent);//去掉dialog中默认背景颜色 一片黑  影响美观
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//设置对话框大小铺满全屏
        // 屏蔽返回键
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Returns true for every key, so back and all other keys are consumed.
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        setCanceledOnTouchOutside(false);
        mImagBg=(ImageView)view.findViewById(R.id.imagBg);
        mTextNext=(TextView) view.findViewById(R.id.textNext);

        mImagBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(htmlUrl!=null)
                if(htmlUrl.contains("http")){
                    Uri uri = Uri.parse(htmlUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            }
        });

        mTextNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Glide.with(context).load(adImgUrl).centerCrop().crossFade().into(mImagBg);


        // The timer starts only after the views exist, because onTick writes to mTextNext.
        timer.start();
    }

    @Override
    public void dismiss() {
        // Because the field is set to null, a second dismiss skips the cancel step.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        super.dismiss();
    }
}
