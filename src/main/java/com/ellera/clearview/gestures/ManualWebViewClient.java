/*
 * Keeps manual links inside the WebView, showing the progress layout while a page loads and hiding
 * it when loading finishes.
 */
package com.ellera.clearview.gestures;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

class ManualWebViewClient extends WebViewClient
{
    final HelpManualActivity activity;
    final RelativeLayout progressLayout;

    ManualWebViewClient(HelpManualActivity activity, RelativeLayout progressLayout)
    {
        this.activity = activity;
        this.progressLayout = progressLayout;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Loading the URL here and returning true stops the system from handing the link to
        // another app such as a browser.
        view.loadUrl(url);

        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        progressLayout.setVisibility(View.GONE);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        progressLayout.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
    }
}
