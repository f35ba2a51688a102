/*
 * Shows statement.html from the assets under the title 《免责协议》, by overriding the two hooks that
 * WebViewActivity reads in onCreate.
 */
package com.raldafen.seal.activity;

/**
 * 《免责协议》
 */
public class StatementActivity extends WebViewActivity {

    @Override
    protected String assetName() {
        return "statement.html";
    }

    @Override
    protected String pageTitle() {
        return "《免责协议》";
    }
}
