/*
 * Shows a web page in a WebView with JavaScript enabled. The page address comes from the host
 * activity's intent and is passed through HttpUtil.url.
 */
package com.example.mainlibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.mainlibrary.utils.net.HttpUtil;

/**
 * 描述：网页，地址是 intent 的 "url_id"
 */
public class WebFragment extends LoadingFragment {

    public WebFragment() {
        // true makes LoadingFragment build the WebView as soon as the view is created, with no
        // progress circle and no wait for loadingContent().
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接在这里打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(HttpUtil.url(getActivity().getIntent().getStringExtra("url_id")));
        return webView;
    }
}
