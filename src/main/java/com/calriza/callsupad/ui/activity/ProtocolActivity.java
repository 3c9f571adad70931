/*
 * Loads the URL passed in the "key_intent_url" extra into the layout's WebView, keeping page
 * navigation inside the screen.
 */
package com.calriza.callsupad.ui.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;

/**
 * Shows the terms or privacy page given in "key_intent_url".
 */
public class ProtocolActivity extends BaseTitleActivity {

    @Override
    public int getLayout() {
        return R.layout.activity_protocol;
    }

    @Override
    public void initialize() {
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient makes links followed from the page open in this WebView rather
        // than in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("key_intent_url");
        // Without the extra, the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
