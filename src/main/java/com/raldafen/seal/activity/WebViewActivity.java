/*
 * Loads one page from the app's assets into a WebView under a toolbar title. onCreate reads the
 * page name through assetName and the title through pageTitle, so a subclass changes both by
 * overriding those two methods. Used directly, this class shows agreement.html.
 */
package com.raldafen.seal.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.raldafen.seal.R;

/**
 * 《免责协议》和《隐私政策》：显示 assets 中的页面
 */
public class WebViewActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView Title;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImmersionBar.setTitleBar(this, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Title = (TextView) findViewById(R.id.Title);
        Title.setText(pageTitle());
        webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/" + assetName());
    }

    /**
     * The page in src/main/assets that this screen shows.
     */
    protected String assetName() {
        return "agreement.html";
    }

    /**
     * Shown as the toolbar title. Subclasses override it together with assetName, so the title
     * matches the page.
     */
    protected String pageTitle() {
        return "《免责协议》和《隐私政策》";
    }
}
