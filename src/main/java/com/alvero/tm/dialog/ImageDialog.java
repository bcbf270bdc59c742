/*
 * Full-screen dialog that shows one image loaded with Glide, optionally with a host prepended, and
 * cancels when the close area is tapped. When it is built from a URL list, the image view is
 * hidden instead and the list is only counted.
 */
package com.alvero.tm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.alvero.tm.R;

import java.util.ArrayList;
import java.util.List;

public class ImageDialog extends Dialog implements View.OnClickListener {
    private Context context;
    public ImageDialog(Context context,String url) {
        super(context,R.style.imagedialog_dialog);
        this.imgurl=url;
        this.context=context;
    }
    /**
     * With a non-empty list, onCreate hides the image view; url_length records the list size.
     */
    public ImageDialog(Context context,List<String> urls) {
        super(context,R.style.imagedialog_dialog);
        mUrls=urls;
        url_length=mUrls.size();
        this.context=context;
    }

    private List<String > mUrls=new ArrayList<>();

    private int url_length=1;
    private String imgurl,host="";

    /**
     * Blank or whitespace-only hosts are ignored, so the previous host is kept.
     */
    public void setHost(String host){
        if(isNotEmpty(host))
        this.host=host;
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image);
        //获得dialog的window窗口
        Window dialogWindow = getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        ImageView draweeView_1 = (ImageView) findViewById(R.id.img);
        LinearLayout linearClose =(LinearLayout)findViewById(R.id.linearClose);
        linearClose.setOnClickListener(this);

        if(mUrls.size()>0){
            draweeView_1.setVisibility(View.GONE);
        }else {
            draweeView_1.setVisibility(View.VISIBLE);
            // The host is prepended at display time; for example, host "h/" and imgurl "a.png"
            // load "h/a.png". The error drawable appears if loading fails.
            if(isNotEmpty(host))
            imgurl=host+imgurl;
            Glide.with(context).load(imgurl).fitCenter().crossFade().error(R.mipmap.defalutavatar).into(draweeView_1);
        }


    }
    /**
     * Null, empty and whitespace-only strings all count as empty.
     */
    public boolean isEmpty(String str) {
        if (str == null || "".equals(str.trim())) {
            return true;
        }
        return false;
    }
    public boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    @Override
    public void onClick(View v) {
        cancel();
    }
}
