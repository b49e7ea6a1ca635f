/*
 * Shows a help page in a WebView inside a toolbar screen whose up arrow and back key both close
 * it. The page address is fixed when the activity object is built, by appending AppState.baseUrl
 * to a set prefix. The WebView gets JavaScript, DOM storage, caching, file and content access,
 * multiple windows and geolocation turned on before the page loads. A WebViewClient then drives
 * two overlay views: the loading view is shown when a page starts, and both the loading and the
 * error views are hidden when it finishes.
 */
package com.vellefen.custom.eatorelaundry.view.support

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.vellefen.custom.eatorelaundry.R
import unnamed.AppState
import unnamed.BaseActivity
import unnamed.ViewIds

class Bantuan : BaseActivity() {

    /**
     * Evaluated once, when the activity is constructed, so AppState.baseUrl must already be set
     * before this screen is launched; later changes to it are not picked up.
     */
    val homeUrl :String = "https://helpdesk.example/".plus(AppState.baseUrl)

    /**
     * Returns true for every item, so no menu item is passed on to the default handling; only the
     * up arrow has an action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Calls the superclass back handling directly, skipping this class's own
                // onBackPressed override; finish() then makes sure the screen closes.
                super.onBackPressed();
                finish()
            }

        }

        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_help)

        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        // A single space rather than the app label, so the toolbar shows only the up arrow.
        toolbar.title = " "
        setSupportActionBar(toolbar)
        // The !! relies on setSupportActionBar having just installed the toolbar; without that
        // call this line would throw.
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val webview = findViewById<WebView>(ViewIds.webview)
        webview.settings.javaScriptEnabled = true; // enable javascript
        webview.settings.setAppCacheEnabled(true)
        webview.settings.cacheMode = WebSettings.LOAD_DEFAULT; // load online by default
        webview.settings.setAppCachePath(cacheDir.path)
        webview.settings.blockNetworkImage = false
        webview.settings.loadsImagesAutomatically = true

        // safeBrowsingEnabled exists only from API 26, so the check keeps older devices from
        // reaching that setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webview.settings.safeBrowsingEnabled = true; // api 26
        }

        webview.settings.domStorageEnabled = true
        webview.settings.useWideViewPort = true

        webview.settings.loadWithOverviewMode = true
        webview.settings.javaScriptCanOpenWindowsAutomatically = true
        webview.settings.mediaPlaybackRequiresUserGesture = false
        webview.settings.domStorageEnabled = true
        webview.settings.setSupportMultipleWindows(true)
        webview.settings.loadWithOverviewMode = true
        webview.settings.allowContentAccess = true
        webview.settings.setGeolocationEnabled(true)
        webview.settings.allowUniversalAccessFromFileURLs = true
        webview.settings.allowFileAccess = true


        webview.fitsSystemWindows = true

        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        webview.loadUrl(homeUrl)

        webview.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                // Runs for every finished load, including redirects and pages opened later, so
                // both overlays end up hidden whenever a page completes.
                findViewById<RelativeLayout>(ViewIds.viewLoading).visibility = View.GONE
                findViewById<RelativeLayout>(ViewIds.viewError).visibility = View.GONE
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Each new navigation brings the loading overlay back and clears any error overlay
                // left from an earlier page.
                findViewById<RelativeLayout>(ViewIds.viewLoading).visibility = View.VISIBLE
                findViewById<RelativeLayout>(ViewIds.viewError).visibility = View.GONE
            }
        }
    }
}
