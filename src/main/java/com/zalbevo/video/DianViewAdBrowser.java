/*
 * Shows a web page for an ad, taken from the "url" intent extra, inside a layout built entirely in
 * code. A web view fills the screen. An indeterminate progress bar, hidden at first, sits centred
 * over it, and a hidden full-screen error panel holding two asset images lies on top of both. The
 * widget fields have package access, and the web view client, the reload click listener and the
 * back-key listener are each given this activity.
 */
package com.zalbevo.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.InputStream;

public class DianViewAdBrowser extends Activity {
    VideoWebView webView;
    LinearLayout errorLayout;
    ProgressBar loadingBar;
    private View contentView;
    boolean loadFailed;

    /**
     * Creates and assigns webView, loadingBar and errorLayout, so it must run before any of them
     * is used.
     */
    private View buildLayout(){
        RelativeLayout root = new RelativeLayout(this);
        // Opaque white behind the web view.
        root.setBackgroundColor(0xFFFFFFFF);

        // web view
        webView = new VideoWebView(this);
        webView.setWebViewClient(new AdWebViewClient(this));
        RelativeLayout.LayoutParams lp_webview = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(webView, lp_webview);

        loadingBar = new ProgressBar(this);
        loadingBar.setIndeterminate(true);
        RelativeLayout.LayoutParams lp_loading = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_loading.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingBar.setVisibility(View.GONE);
        root.addView(loadingBar, lp_loading);


        // It is added after the web view and the progress bar, so when it is visible it draws over
        // both.
        errorLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams lp_error = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        errorLayout.setGravity(Gravity.CENTER);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setLayoutParams(lp_error);
        errorLayout.setBackgroundColor(0xFFD3EFFF);
        errorLayout.setVisibility(View.GONE);
        root.addView(errorLayout);

        ImageView ico_error = new ImageView(this);
        LinearLayout.LayoutParams lp_error_ico = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ico_error.setLayoutParams(lp_error_ico);
        errorLayout.addView(ico_error);

        // A missing or unreadable asset is swallowed and leaves the ImageView empty, while the
        // panel still works; try-with-resources closes the stream in either case.
        try (InputStream in = getAssets().open("dj_net_error.png")) {
            ico_error.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception ignore) {
        }

        ImageView ico_error_reload = new ImageView(this);
        LinearLayout.LayoutParams lp_error_reload = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin from DensityUtil.dip2px(this, 30) separates the reload image from the
        // error image above it.
        lp_error_reload.setMargins(0, DensityUtil.dip2px(this, 30), 0, 0);
        ico_error_reload.setLayoutParams(lp_error_reload);
        errorLayout.addView(ico_error_reload);

        try (InputStream in = getAssets().open("dj_net_error_reload.png")) {
            ico_error_reload.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception ignore) {
        }

        // The whole panel takes the click, not just the reload image.
        errorLayout.setOnClickListener(new ErrorReloadClickListener(this));
        // Back-key handling is attached to the web view, so it sees only key events delivered to
        // that view.
        webView.setOnKeyListener(new BackKeyListener(this));
        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentView keeps the root view, and the call also creates webView, which is used just
        // below.
        contentView = this.buildLayout();
        setContentView(contentView);
        String url = getIntent().getStringExtra("url");
        // With a missing or empty extra nothing is loaded and the blank web view stays on screen.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
