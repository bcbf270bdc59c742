/*
 * Bottom-anchored payment picker that shows a price and a description and lets the user choose one
 * of two payment types, reporting the choice through OnPayListener on confirm. The constructor
 * stretches the window across the bottom of the screen. onCreate inflates the layout, wires the
 * clicks and fills the texts. onClick keeps flagPayType and the two selection marks in step, with
 * the first type selected by default.
 */
package com.alvero.tm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvero.tm.R;

public class BottomStyleDialog extends Dialog implements View.OnClickListener {

    private TextView mTextCancle,textPrice,textTc,selectZfb,selectWx,textConfim;
    private RelativeLayout relativeZfb,relativeWx;

    private OnPayListener onPayListener;

    /**
     * price is later shown with a yuan sign in front, and txt fills the description line. Both are
     * stored for onCreate because the views do not exist yet.
     */
    public BottomStyleDialog(Context context,String price,String txt) {
        super(context, R.style.BottomDialogStyle);

        Window window = getWindow();
        // Removing the decor padding and setting the width to MATCH_PARENT lets the dialog span
        // the screen edge to edge at the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
        this.mPrice=price;
        this.mTxt=txt;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom);
        initView();
        initData();
    }

    private void initView() {

        mTextCancle =(TextView)findViewById(R.id.textCancle);
        textPrice =(TextView)findViewById(R.id.textPrice);
        textTc =(TextView)findViewById(R.id.textTc);
        selectZfb =(TextView)findViewById(R.id.selectZfb);
        selectWx =(TextView)findViewById(R.id.selectWx);
        relativeZfb =(RelativeLayout)findViewById(R.id.relativeZfb);
        relativeWx =(RelativeLayout)findViewById(R.id.relativeWx);
        textConfim =(TextView)findViewById(R.id.textConfim);

        mTextCancle.setOnClickListener(this);
        textConfim.setOnClickListener(this);
        relativeZfb.setOnClickListener(this);
        relativeWx.setOnClickListener(this);


        // Uses the vector mark on API 21 and above and the bitmap below that. It pre-marks the
        // first option to match the default flagPayType.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            selectZfb.setBackgroundResource(R.drawable.ic_icon_select);
        }else {
            selectZfb.setBackgroundResource(R.mipmap.unvector_select);
        }
    }

    private void initData(){
        textPrice.setText("¥"+mPrice);
        textTc.setText(mTxt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textCancle:
                dismiss();
                break;

            case R.id.relativeZfb:
                flagPayType=PayType.ZFB;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    selectZfb.setBackgroundResource(R.drawable.ic_icon_select);
                }else {
                    selectZfb.setBackgroundResource(R.mipmap.unvector_select);
                }

                // A background of 0 clears the other mark, so only one row ever shows as selected.
                selectWx.setBackgroundResource(0);
                break;

            case R.id.relativeWx:
                flagPayType=PayType.WX;
                selectZfb.setBackgroundResource(0);
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    selectWx.setBackgroundResource(R.drawable.ic_icon_select);
                }else {
                    selectWx.setBackgroundResource(R.mipmap.unvector_select);
                }

                break;

            case R.id.textConfim:
                // The dialog is dismissed before the listener is told. onPay is invoked directly
                // on the listener, so setOnPayListener must be called before the user can press
                // confirm.
                dismiss();
                onPayListener.onPay(flagPayType);
                break;
        }
    }



    public enum PayType{
        ZFB,
        WX;
    }

    /**
     * Defaults to ZFB, matching the mark set in initView. Only taps on the two rows change it.
     */
    private PayType flagPayType=PayType.ZFB;
    private String mPrice="",mTxt="";





    public void setOnPayListener(OnPayListener onPayListener){
        this.onPayListener=onPayListener;
    }

    public interface OnPayListener{
        void onPay(PayType payType);
    }
}
