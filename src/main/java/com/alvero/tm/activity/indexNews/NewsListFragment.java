/*
 * Shows a web page inside a fragment, using the address from AppApplication.get().getUrl() with
 * JavaScript enabled. loadPage runs when the view is created and again each time the fragment is
 * shown. It loads only a non-empty address that differs from the last one loaded, so an address
 * that appears later is picked up and an unchanged page is not reloaded.
 */
package com.alvero.tm.activity.indexNews;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.control.AppApplication;

import xufeng.android.generalframework.activity.BaseFragment;

/**
 * 资讯：资讯服务登录后给出的网页
 */
public class NewsListFragment extends BaseFragment {

    private TextView mTextCenter;
    private WebView mWebView;
    /**
     * Reset in onDestroyView, so a recreated view loads the page again.
     */
    private String loadedUrl = "";

    public static NewsListFragment getInstance() {
        return new NewsListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTextCenter = (TextView) view.findViewById(R.id.textCenter);
        mWebView = (WebView) view.findViewById(R.id.webView);
        mTextCenter.setText(getString(R.string.str_main_news));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        loadPage();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadPage();
        }
    }

    //资讯服务登录成功后才有地址，没加载过就加载
    private void loadPage() {
        // onHiddenChanged can arrive while no view exists, so this check guards against that.
        if (mWebView == null) {
            return;
        }
        String url = AppApplication.get().getUrl();
        if (url != null && !url.isEmpty() && !url.equals(loadedUrl)) {
            loadedUrl = url;
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed and the reference dropped, so a later loadPage returns early
        // until a new view is created.
        mWebView.destroy();
        mWebView = null;
        loadedUrl = "";
        super.onDestroyView();
    }
}
