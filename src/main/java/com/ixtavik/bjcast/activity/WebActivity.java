/*
 * Shows a single URL, passed in the Intent under Extra_Web_Url, in a WebView with JavaScript
 * turned on. A progress dialog opens at creation, the inline progress bar follows loading, and
 * both are closed once progress reaches 100. Back steps through the page history before leaving,
 * and onDestroy tears the WebView down.
 */
package com.ixtavik.bjcast.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ixtavik.bj60Box.activity.BaseActivity;
import com.ixtavik.bj60Box.log.DLog;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.utils.UIUtil;

public class WebActivity extends BaseActivity {

    public static final String Extra_Web_Url = "extra_web_url";
    private static final String TAG = WebActivity.class.getSimpleName();

    protected ProgressBar progressBar;
    protected WebView webView;
    protected String url;
    protected Dialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog opens before loading starts. When the URL is empty, nothing loads and the
        // dialog stays up until finish cancels it.
        progressDialog = UIUtil.showProgressDialog(this,null);
        progressDialog.show();
        this.url = getIntent().getStringExtra(Extra_Web_Url);
        DLog.d(TAG, url);
        if (!TextUtils.isEmpty(url)) {
            // webView must already be set here, so initViews must have run during super.onCreate;
            // otherwise this line throws.
            webView.loadUrl(url);
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.web_activity;
    }

    @Override
    protected void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent, the bar is hidden and the dialog dismissed. Any lower value
                // shows the bar again if it was hidden and updates it.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    progressDialog.dismiss();
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        setJsEnable(webView, true);
    }

    @Override
    public void onBackPressed() {
        // If the WebView was never created, back does nothing.
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // When there is no history left, JavaScript is turned off before the normal back
                // handling closes the screen.
                setJsEnable(webView, false);
                super.onBackPressed();
            }
        }
    }

    @Override
    public void finish() {
        // The dialog is cancelled on every exit path, whether or not the page finished loading.
        if(progressDialog!=null){
            progressDialog.cancel();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        webDestroy();
        super.onDestroy();
    }

    protected void setJsEnable(WebView webView, boolean jsEnable) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(jsEnable);
    }

    /**
     * The steps stop loading, disable scripts and clear state before calling destroy. destroy
     * comes last because the WebView must not be used once it has run.
     */
    protected void webDestroy() {
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        webView.destroy();
    }

}
