/*
 * The game page's X5 WebView, built from layout XML through this constructor, which switches
 * JavaScript on before any page loads.
 */
package com.drarovan.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The game page's X5 WebView: JavaScript is on, as the page reaches the app only through its bridge.
 */
public class X5WebView extends WebView {
    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        getSettings().setJavaScriptEnabled(true);
    }
}
