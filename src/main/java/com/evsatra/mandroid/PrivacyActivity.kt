/*
 * Shows the privacy layout, starts a new thread running PrivacyTextLoader with this activity and
 * the content view, then sends back-view clicks to NavClickListener.
 */
package com.evsatra.mandroid

import android.os.Bundle
import android.view.View
import app.ui.NavClickListener
import app.ui.PrivacyTextLoader
import base.BaseActivity

class PrivacyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        // privacy.txt is read off the UI thread; the loader posts the text back to the view.
        Thread(PrivacyTextLoader(this, findViewById(R.id.content))).start()
        findViewById<View>(R.id.back).setOnClickListener(NavClickListener(this))
    }
}
