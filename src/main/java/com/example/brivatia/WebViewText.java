/*
 * Loads a documentation page into a WebView, choosing the page from the "name" extra and the
 * language from the current locale. A plain WebViewClient keeps link clicks inside this WebView
 * instead of opening a browser. The up button finishes the activity.
 */
package com.example.brivatia;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 说明文档页面（measure, manual, notes, about）
 */
public class WebViewText extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view_text);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			Drawable drawable = getResources().getDrawable(R.drawable.titleuser);
			getActionBar().setBackgroundDrawable(drawable);
		}
		String language = getResources().getConfiguration().locale.getLanguage();
		// Language codes ending in "zh" map to "cn", those ending in "es" map to "es", and any
		// other language maps to "en", so "fr" gives "en".
		String lang = language.endsWith("zh") ? "cn" : language.endsWith("es") ? "es" : "en";
		WebView webView = (WebView) findViewById(R.id.webViewText);
		webView.setWebViewClient(new WebViewClient());
		// The name is concatenated into the query, so a missing extra puts the text "null" there.
		webView.loadUrl("http://www.docs-host.example/app/brivatia/doc/?fname="
				+ getIntent().getStringExtra("name") + "&lang=" + lang);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return true;
	}
}
