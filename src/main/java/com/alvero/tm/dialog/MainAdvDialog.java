/*
 * Centered ad dialog that shows one image, opens the target in htmlUrl when the image is tapped,
 * and cancels when the close area is tapped. Only the three-argument constructor sets htmlUrl and
 * uses the default dialog theme. The other two constructors use the image theme and leave htmlUrl
 * null, so image taps do nothing. A non-empty URL list hides the image view.
 */
package com.alvero.tm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.alvero.tm.R;

import java.util.ArrayList;
import java.util.List;

public class MainAdvDialog extends Dialog implements View.OnClickListener {
    private Context context;
    public MainAdvDialog(Context context,String url) {
        super(context,R.style.imagedialog_dialog);
        this.imgurl=url;
        this.context=context;
    }

    /**
     * The only constructor that sets a tap target, and the only one without the imagedialog_dialog
     * style.
     */
    public MainAdvDialog(Context context,String adImgUrl, String htmlUrl) {
        super(context);
        this.imgurl=adImgUrl;
        this.htmlUrl=htmlUrl;
        this.context=context;

    }

    public MainAdvDialog(Context context,List<String> urls) {
        super(context,R.style.imagedialog_dialog);
        mUrls=urls;
        url_length=mUrls.size();
        this.context=context;
    }

    private List<String > mUrls=new ArrayList<>();

    private int url_length=1;
    private String imgurl,htmlUrl,host="";

    public void setHost(String host){
        // Blank hosts are ignored; a set host is prepended to imgurl in onCreate.
        if(isNotEmpty(host))
        this.host=host;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_main_adv);
        //获得dialog的window窗口
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is centered, full width, with its height wrapping the content.
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView draweeView = (ImageView) findViewById(R.id.img);
        LinearLayout linearClose =(LinearLayout)findViewById(R.id.linearClose);
        linearClose.setOnClickListener(this);

        if(mUrls.size()>0){
            draweeView.setVisibility(View.GONE);
        }else {
            draweeView.setVisibility(View.VISIBLE);
            if(isNotEmpty(host))
            imgurl=host+imgurl;
            Glide.with(context).load(imgurl).fitCenter().crossFade().error(R.mipmap.defalutavatar).into(draweeView);
        }




        // 点击广告：网址用浏览器打开，Activity类名则直接跳转
        draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(htmlUrl!=null){
                    // "http" is checked first, so a value containing both "http" and "Activity"
                    // opens as a URL. Values containing neither are ignored.
                    if(htmlUrl.contains("http")){
                        Uri uri = Uri.parse(htmlUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }else if(htmlUrl.contains("Activity")){
                        try {
                            // Class.forName needs the fully qualified class name; a simple name
                            // alone throws ClassNotFoundException, which is only printed.
                            context.startActivity(new Intent(context, Class.forName(htmlUrl)));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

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
