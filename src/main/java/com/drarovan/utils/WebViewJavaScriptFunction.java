package com.drarovan.utils;

/**
 * Has one abstract method, so a lambda can implement it.
 */
public interface WebViewJavaScriptFunction {
    void onJsFunctionCalled(String tag); // JS 调用 Java 的方法，其中 tag 就是 JS 调用 Java 方法传过来的参数
}
