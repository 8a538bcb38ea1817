/*
 * Shows an item from the intent's "data" map: inflates the layout, darkens the status-bar icons,
 * then fills the image and two text views from the map's entries.
 */
package com.evsatra.mandroid

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import base.BaseActivity

import java.util.HashMap

class DetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        val decorView: View = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Without a "data" extra the views keep their layout defaults; a missing or wrongly typed
        // entry makes its cast throw.
        intent.getSerializableExtra("data")?.run {
            this as HashMap<String, Any>
            findViewById<ImageView>(R.id.goodsImage).setImageResource(this["img"] as Int)
            findViewById<TextView>(R.id.title).text = this["desc"] as String
            // The "as" cast binds before "+", so only the map value is cast to String.
            findViewById<TextView>(R.id.description).text = "简介：\n" + this["title"] as String
        }

    }
}
