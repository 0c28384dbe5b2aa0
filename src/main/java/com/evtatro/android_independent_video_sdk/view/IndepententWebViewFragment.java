/*
 * Hosts a WebView in a fragment and acts as the WebPageCallback through which a WebPagePresenter
 * drives it. The presenter is created in onCreate, before onCreateView builds the view tree,
 * because setupWebView installs the presenter's WebViewClient. The presenter then calls back to
 * load HTML or URLs, send a broadcast, open links in another app, change the screen orientation or
 * handle back. Back either finishes the host activity at once or, when SdkSettings enables the
 * exit alert, asks first through a dialog, and onDestroy releases the presenter.
 */
package com.evtatro.android_independent_video_sdk.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.evtatro.android_independent_video_sdk.broadcast.BroadcastSender;
import com.evtatro.android_independent_video_sdk.data.SdkSettings;
import com.evtatro.android_independent_video_sdk.util.DialogHelper;
import com.evtatro.android_independent_video_sdk.util.LogUtil;
import com.evtatro.android_independent_video_sdk.web.WebPagePresenter;
import com.evtatro.android_independent_video_sdk.web.callback.WebPageCallback;

public class IndepententWebViewFragment extends Fragment implements
		WebPageCallback {
	private WebPagePresenter presenter;
	private WebView webView;
	private LinearLayout rootLayout;

	public IndepententWebViewFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.e("onCreateweb");
		// This must run before onCreateView, since setupWebView reads presenter.getWebViewClient()
		// and would find no presenter otherwise.
		initPresenter();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.e("onCreateViewweb");
		// The WebView is built in code and placed inside a vertical LinearLayout that fills its
		// parent, with no layout resource involved.
		webView = new WebView(getActivity());

		rootLayout = new LinearLayout(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(params);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(webView);
		// Called after the WebView joins rootLayout, and it gives the WebView LinearLayout params
		// to match its parent.
		setupWebView();

		return rootLayout;

	}

	/** 初始化 presenter */
	private void initPresenter() {
		presenter = new WebPagePresenter(getActivity(), this);
	}

	private void setupWebView() {
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		webView.setWebViewClient(presenter.getWebViewClient());
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// The software layer type makes the WebView draw without hardware acceleration.
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	public void loadHtml(String data) {
		// With a null base URL and a null history URL, the string is loaded directly as UTF-8
		// text/html.
		webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	}

	@Override
	public void sendBroadcast() {

		BroadcastSender.getInstance(getActivity()).send();
	}

	@Override
	public void handleBack() {

		// With the exit alert on, the activity finishes only when the dialog's click listener
		// fires; otherwise it finishes at once.
		if (SdkSettings.getInstance(getActivity())
				.isExitAlertEnabled()) {
			showExitDialog();
		} else {

			getActivity().finish();

		}

	}

	@Override
	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	public void openExternal(String url) {

		final Uri uri = Uri.parse(url);
		// ACTION_VIEW hands the parsed URL to whichever app the system resolves, and the WebView
		// itself is left unchanged.
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		getActivity().startActivity(intent);
	}

	@Override
	public void setScreenOrientation(int orientation) {
		LogUtil.e("requestLayout" + orientation);
		// Maps 1 to sensor landscape, 3 to sensor portrait, and 2 or any other value to full
		// sensor rotation; for example, 3 keeps portrait but still allows both of its directions.
		switch (orientation) {
		case 1:

			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

			break;
		case 2:
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			break;
		case 3:

			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

			break;
		default:
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			break;
		}
	}

	/** 退出时弹出的对话框 */
	private void showExitDialog() {
		DialogHelper.showExitDialog(getActivity(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getActivity().finish();
			}
		});

	}

	@Override
	public void onDestroy() {
		// The presenter is released before the superclass teardown.
		presenter.destroy();
		super.onDestroy();
	}

}
