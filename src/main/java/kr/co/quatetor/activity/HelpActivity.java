/*
 * Shows the help page at the URL held in the CONTENT.HELP property in a WebView with JavaScript
 * enabled. A progress bar stays visible until the page finishes loading, then the WebView is
 * shown. Reload shows the progress bar again and loads the same URL.
 */
package kr.co.quatetor.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import kr.co.quatetor.util.PropertyUtil;
import kr.co.drataro.mcat.app.android.R;

/**
 * 도움말
 *
 */
public class HelpActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "15", R.layout.layout_help);

		final ProgressBar progress = (ProgressBar)findViewById(R.id.progress);
		final WebView helpBrowser = (WebView)findViewById(R.id.helpWebView);
		helpBrowser.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// After the first load the WebView stays visible, so during a reload only the
				// progress bar reappears.
				view.setVisibility(View.VISIBLE);
				progress.setVisibility(View.INVISIBLE);
			}
		});
		
		helpBrowser.getSettings().setJavaScriptEnabled(true);
		helpBrowser.loadUrl(PropertyUtil.getInstance(getBaseContext()).getProperty("CONTENT.HELP"));
		
		
		btnReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress.setVisibility(View.VISIBLE);
				helpBrowser.loadUrl(PropertyUtil.getInstance(getBaseContext()).getProperty("CONTENT.HELP"));
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

}
