/*
 * Shows the end card in a WebView: onCreateView first asks the hosting activity, which must
 * implement Host, to prepare the card on disk, then loads index.html under the endCardUrl
 * argument. Links with the endcard scheme go to the ActionListener, so callers create the fragment
 * with newInstance and set the listener before the page's links are followed.
 */
package com.dorrarex.SDK;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the end card page, index.html of the end card folder; the page's links
 * "endcard://download", "endcard://share?..." and "endcard://close" reach the ActionListener.
 */
public class ADFragment extends Fragment {

    /**
     * The activity that hosts the end card gets it ready on disk.
     */
    public interface Host {
        /**
         * Called from onCreateView just before loading; its result is not checked, so the page
         * loads even when it returns false.
         */
        boolean prepareEndCard();
    }

    private ActionListener actionListener;

    public static ADFragment newInstance(String endCardUrl, String iecZipUrl, int orientationType) {
        ADFragment fragment = new ADFragment();
        Bundle args = new Bundle();
        args.putString("endCardUrl", endCardUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((Host) getActivity()).prepareEndCard();
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // File access lets the page load from a folder on disk and reach its relative resources.
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Links of other schemes, and any link while no listener is set, return false so
                // the WebView loads them itself.
                if (!"endcard".equals(uri.getScheme()) || actionListener == null) {
                    return false;
                }
                // An endcard link with any other host is still consumed and triggers nothing.
                if ("download".equals(uri.getHost())) {
                    actionListener.onDownloadClick();
                } else if ("share".equals(uri.getHost())) {
                    // The whole URL is passed, query included, so ShareUtil.parse can read its
                    // fields.
                    actionListener.onShareClick(url);
                } else if ("close".equals(uri.getHost())) {
                    actionListener.onCloseClick();
                }
                return true;
            }
        });
        // The argument must be a folder path without a trailing slash: /x/endcard loads
        // /x/endcard/index.html.
        webView.loadUrl(getArguments().getString("endCardUrl") + "/index.html");
        return webView;
    }
}
