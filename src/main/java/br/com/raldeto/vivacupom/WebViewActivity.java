/*
 * onCreate sets the layout through BaseActivity, prepares the WebView in initUi, fills the header
 * from the extras and loads the URL; onBackPressed goes through the page history first. initUi
 * must run before the load, because it turns on JavaScript and sets the client that keeps
 * navigation inside the view.
 */
package br.com.raldeto.vivacupom;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.raldeto.vivacupom.util.BaseActivity;
import br.com.beldelix.StringUtil;

/**
 * Opens a coupon's site, the "url" extra, inside the app, with the store's name, the "storName"
 * extra, in the header. Links followed on the site stay in this WebView.
 */
public class WebViewActivity extends BaseActivity {

	private static final String TAG = "WebViewActivity";
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this, R.layout.activity_webview);

		initUi();

		String storName = getIntent().getStringExtra("storName");
		// A blank or missing name leaves the header as the layout set it.
		if (!StringUtil.isNull(storName)) {
			setTextHeader(storName);
		}

		String url = getIntent().getStringExtra("url");
		// Shows the no-connection banner when offline; the page is asked for anyway.
		isConnected();
		// With no URL the WebView stays empty; nothing warns or closes the screen.
		if (!StringUtil.isNull(url)) {
			webView.loadUrl(url);
		}
	}

	private void initUi() {
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this view and returning true keeps it out of an external
				// browser. Each followed link also adds a history entry that Back can return to.
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back walks the site's history first, then leaves the screen.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
