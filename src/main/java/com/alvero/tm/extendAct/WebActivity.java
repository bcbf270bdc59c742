/*
 * Base activity that shows a title bar above a WebView; the title and URL come from the two
 * abstract methods during onCreate. A null or empty URL shows a toast and loads nothing. The left
 * title button finishes the page, and onDestroy destroys the WebView.
 */
package com.alvero.tm.extendAct;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alvero.tm.R;

/**
 * 网页界面：标题栏下显示一个网页
 */
public abstract class WebActivity extends MsgActivity {

    private TextView textLeft, textRight, textCenter;
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        webView = (WebView) findViewById(R.id.webView);
        textCenter.setText(getPageTitle());
        textLeft.setOnClickListener(this);

        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getPageUrl();
        // An empty string is treated the same as null, since both mean no stored address.
        if (url == null || url.isEmpty()) {
            Toast(getString(R.string.web_no_url));
        } else {
            webView.loadUrl(url);
        }
    }

    //标题
    protected abstract String getPageTitle();

    //网页地址
    protected abstract String getPageUrl();

    @Override
    public void widgeClick(View v) {
        switch (v.getId()) {
            case R.id.textLeft:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources when the page closes.
        webView.destroy();
        super.onDestroy();
    }
}
