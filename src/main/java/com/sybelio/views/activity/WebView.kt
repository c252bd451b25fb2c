/*
 * Shows a web page in an embedded WebView, taking the address from the "url" extra and the heading
 * from the "isform" extra. onCreate sets the layout and opens a progress dialog, and onPostCreate
 * then finds the views, sets up the WebView and starts loading. The dialog stays up until
 * MyBrowser gets its first onPageFinished callback.
 */
package com.sybelio.views.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.sybelio.R

class WebView : BaseOrientationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        showProgressDialog()


    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)


        // The match ignores case, so "more" also picks the privacy heading. A missing extra is not
        // equal to "MORE", so it shows the terms heading.
        if (intent.getStringExtra("isform").equals("MORE", true)) {
            val privacy = findViewById<TextView>(R.id.module_heading)
            privacy.text = getString(R.string.privacy_policy)
        } else {
            val privacy = findViewById<TextView>(R.id.module_heading)
            privacy.text = getString(R.string.terms_condition)
        }

        val btnback = findViewById<ImageView>(R.id.btn_back)
        btnback.visibility = View.VISIBLE
        btnback.setOnClickListener { onBackPressed() }
        val webView = findViewById<android.webkit.WebView>(R.id.webview)
        webView.settings.loadsImagesAutomatically = true
        webView.settings.javaScriptEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        findViewById<android.webkit.WebView>(R.id.webview).loadUrl(intent.getStringExtra("url").toString())
        webView.webViewClient = MyBrowser()
        // This listener replaces the one set on the same button above, so a tap on back finishes
        // the activity.
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener { finish() }
    }

    private inner class MyBrowser : WebViewClient() {
        override fun onPageFinished(view: android.webkit.WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Closes the dialog opened in onCreate once a page finishes loading.
            hideProgressDialog()


        }
    }
}
