/*
 * Shows, in the layout's web view, the HTML string carried by the starting intent's "content"
 * extra, loaded as UTF-8 text/html with no base URL.
 */
package nl.torrofen.openmaps;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class DetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// the identify page's answer, an HTML fragment
		WebView webView = (WebView) findViewById(R.id.detail_webview);
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/html", "utf-8", null);
	}
}
