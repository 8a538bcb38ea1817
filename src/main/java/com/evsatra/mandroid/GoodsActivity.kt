/*
 * Shows a sale item from the intent's "data" map: inflates the sales layout, darkens the
 * status-bar icons, then fills the image, the title and a prefixed price.
 */
package com.evsatra.mandroid

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import base.BaseActivity

import java.util.HashMap

class GoodsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.goods_sales_activity)
        val decorView: View = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Without "data" nothing is filled; a null or non-String "price" throws at its cast, so
        // the price must be stored as text.
        intent.getSerializableExtra("data")?.run {
            this as HashMap<String, Any>
            findViewById<ImageView>(R.id.goodsImage).setImageResource(this["img"] as Int)
            findViewById<TextView>(R.id.title).text = this["title"] as String
            findViewById<TextView>(R.id.price).text = "好物价：" + this["price"] as String
        }

    }
}
