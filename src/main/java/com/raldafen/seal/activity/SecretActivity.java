/*
 * Shows secret.html from the assets under the title 《隐私政策》, by overriding the two hooks that
 * WebViewActivity reads in onCreate.
 */
package com.raldafen.seal.activity;

/**
 * 《隐私政策》
 */
public class SecretActivity extends WebViewActivity {

    @Override
    protected String assetName() {
        return "secret.html";
    }

    @Override
    protected String pageTitle() {
        return "《隐私政策》";
    }
}
