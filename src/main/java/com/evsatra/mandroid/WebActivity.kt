/*
 * Shows a WebView for the intent's "url" extra; when the extra is missing, the ?. call skips
 * loading and only the back view is wired.
 */
package com.evsatra.mandroid

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import app.ui.NavClickListener
import base.BaseActivity

// 网页：加载 intent 中 "url" 指定的地址
class WebActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        intent.getStringExtra("url")?.let { findViewById<WebView>(R.id.webView).loadUrl(it) }
        findViewById<View>(R.id.back).setOnClickListener(NavClickListener(this))
    }
}
