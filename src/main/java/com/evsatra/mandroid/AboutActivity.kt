/*
 * Shows the about layout and hands clicks on the back view to a NavClickListener built with this
 * activity.
 */
package com.evsatra.mandroid

import android.os.Bundle
import android.view.View
import app.ui.NavClickListener
import base.BaseActivity

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<View>(R.id.back).setOnClickListener(NavClickListener(this))
    }
}
