/*
 * onCreateView inflates the layout, binds mWebView through ViewUtils and loads URL_DISCOVERY.
 * onBackPressed returns true only when it used the back press to step back within the page.
 */
package com.garbevan.box.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garbevan.box.R;
import com.garbevan.box.base.BackHandledFragment;
import com.garbevan.box.dto.net.UrlConsts;

/**
 * The discovery tab: a web page from the box server. Back goes back in the page's history first.
 */
public class DiscoveryFragment extends BackHandledFragment {

	@ViewInject(R.id.web)
	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.discovery_fragment, container, false);
		ViewUtils.inject(this, view);
		// With a WebViewClient set, links open inside this WebView rather than in a separate
		// browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(UrlConsts.URL_DISCOVERY);
		return view;
	}

	@Override
	public boolean onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		// With no page history, false leaves the back press to the caller.
		return false;
	}
}
