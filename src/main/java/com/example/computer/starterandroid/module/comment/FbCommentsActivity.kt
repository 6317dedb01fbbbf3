/*
 * Opens a WebView with JavaScript on and loads a comments plugin page whose href is the passed
 * link. The back button behaves like the system back.
 */
package com.example.computer.starterandroid.module.comment

import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.BaseActivity

/**
 * Shows the comments page of the news' web link (KEY_URL).
 */
class FbCommentsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_fb_comments

    override fun createView() {
        findViewById<ImageView>(R.id.btBack)?.setOnClickListener { onBackPressed() }
        // A missing intent, missing extras or missing key all give an empty string, and the page
        // still loads with an empty href.
        val url = intent?.extras?.getString(Constant.KEY_URL, "") ?: ""
        val wvComments = findViewById<WebView>(R.id.wvComments)
        wvComments.settings.javaScriptEnabled = true
        // Setting a WebViewClient makes pages the plugin navigates to open inside this WebView
        // instead of being handed to a browser.
        wvComments.webViewClient = WebViewClient()
        // Uri.encode escapes the link's own ?, & and / characters, so a link that has a query
        // string is passed as one href value.
        wvComments.loadUrl(COMMENTS_PLUGIN_URL + Uri.encode(url))
    }

    companion object {
        const val COMMENTS_PLUGIN_URL = "https://www.facebook.com/plugins/comments.php?href="
    }
}
