/*
 * Shows a page in a WebView, configured from intent extras: title, url, an optional params map,
 * isPost and backToMain. With isPost, which defaults to true, the body is the signed query
 * MultipartRequest builds from params; otherwise the url is loaded with GET. The chrome client
 * fills the title from the page when no title extra was given, drives the progress bar and turns
 * JavaScript alert and confirm calls into app dialogs. Both the back button and the back key go
 * through onBackPressed, which can relaunch the main screen first.
 */
package com.sylalio.kdw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.component.SoftKeyboardResizer;
import com.sylalio.kdw.component.volley.MultipartRequest;
import com.sylalio.kdw.fragment.dialog.AlertSelectDialogFragment;

import java.util.Map;

/**
 * Webview界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebviewActivity extends BaseActivity {

	private TextView title_tv;
	private ImageView backButton;
	private WebView webView;
	private ProgressBar myProgressBar;
	private String url;
	private String title;
	private AlertSelectDialogFragment alertDialog;
	private Map<String, String> params;
	private boolean isPost;
	private boolean backToMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// adjustTitleMargin has already run in setContentView; calling it again sets the same
		// margin.
		SoftKeyboardResizer.assistActivity(this);
		adjustTitleMargin();
		// Defaults to true, so callers must pass false explicitly to load with GET.
		isPost = getIntent().getBooleanExtra("isPost", true);
		backToMain = getIntent().getBooleanExtra("backToMain", false);

		title_tv = findView(R.id.title);
		backButton = findView(R.id.back);
		webView = findView(R.id.web);
		myProgressBar = findView(R.id.myProgressBar);

		title_tv.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.text_normal_black));
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Uses any cached copy when one exists, even an expired one, and only goes to the network
		// otherwise.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps link navigation inside this WebView.
				return false;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// On any SSL error the load is cancelled.
				handler.cancel();
			}
		});
		webView.setWebChromeClient(new WebChromeHandler());
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);

		// 缩放控制
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		Intent intent = getIntent();
		if (intent != null) {
			// 界面Title
			title = intent.getStringExtra("title");
			// An explicit title wins; onReceivedTitle only fills the title when this extra is
			// empty.
			if (!TextUtils.isEmpty(title)) {
				title_tv.setText(title);
			}
			// URL
			url = intent.getStringExtra("url");
			// A null url loads nothing; the POST body is the signed query's bytes in the platform
			// default charset.
			if (url != null) {
				params = (Map<String, String>) getIntent().getSerializableExtra("params");
				if (isPost) {
					webView.postUrl(url, MultipartRequest.buildSignedQuery(params).getBytes());
				} else {
					webView.loadUrl(url);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (backToMain) {
			// CLEAR_TOP with NEW_TASK brings up MainActivity and clears the activities above it;
			// super.onBackPressed then finishes this screen.
			startActivity(createIntent(MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;

			default:
				break;
		}
	}

	class WebChromeHandler extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (TextUtils.isEmpty(WebviewActivity.this.title)) {
				title_tv.setText(title);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 100 hides the bar; any lower value shows it again, so a new navigation brings the
			// bar back.
			if (newProgress == 100) {
				// 加载完成
				myProgressBar.setVisibility(View.GONE);
			} else {
				if (View.GONE == myProgressBar.getVisibility()) {
					myProgressBar.setVisibility(View.VISIBLE);
				}
				myProgressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			alertDialog = new AlertSelectDialogFragment().setTitle(getString(R.string.webview_alert_title)).setMessage(message).setOkButton(new AlertSelectDialogFragment.OnOkClickListener() {

				@Override
				public void onOkClick(AlertSelectDialogFragment dialog) {
					alertDialog.dismissAllowingStateLoss();
				}
			}, getString(R.string.webview_alert_ok));
			alertDialog.show(getSupportFragmentManager(), "alertDialog");
			alertDialog.setCancelable(false);
			// The alert is confirmed at once, so the page's script continues while the dialog is
			// still shown; OK only dismisses it.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			alertDialog = new AlertSelectDialogFragment().setTitle(getString(R.string.webview_alert_title)).setMessage(message).setOkButton(new AlertSelectDialogFragment.OnOkClickListener() {

				@Override
				public void onOkClick(AlertSelectDialogFragment dialog) {
					result.confirm();
					alertDialog.dismissAllowingStateLoss();
				}
			}, getString(R.string.webview_alert_ok)).setCancelButton(new AlertSelectDialogFragment.OnCancelClickListener() {

				@Override
				public void onCancelClick(AlertSelectDialogFragment dialog) {
					result.cancel();
					alertDialog.dismissAllowingStateLoss();
				}
			}, getString(R.string.webview_alert_cancel));
			// Not cancelable, so the page's confirm call is settled only through OK (confirm) or
			// Cancel (cancel).
			alertDialog.setCancelable(false);
			alertDialog.show(getSupportFragmentManager(), "alertDialog");
			return true;
		}
	}

}
