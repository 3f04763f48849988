/*
 * Shows a URL passed in the launching intent inside an embedded WebView, with toolbar buttons for
 * back, forward and close. The inner WebViewClient keeps navigation inside the view and updates
 * the progress bar and button icons as pages start and finish. onResume records the screen name
 * and a start time, and onPause turns that time into seconds spent for the navigation tracker. The
 * back key walks the WebView history before it leaves the activity.
 */
package net.alsatro.english.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.util.Constants
import net.alsatro.english.util.Utils

class InAppBrowserActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    private var backButton: ImageButton? = null
    private var nextButton: ImageButton? = null
    private var mSource: String? = null
    private var mTitle: String? = null
    /**
     * Set in each onResume; onPause passes it to Utils.getTimeSpentInSeconds, so each
     * resume-to-pause span is reported on its own.
     */
    private var timestamp: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.setLightSystemNavigationBar(window, this)
        Utils.setLightSystemStatusBar(window, this)
        setContentView(R.layout.browser_layout)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val webViewContainer = findViewById<LinearLayout>(R.id.webView)
        // Created before the url check, so webView is initialized even when onCreate returns
        // early, which onDestroy relies on.
        webView = WebView(baseContext)
        webView.settings?.javaScriptEnabled = true
        webView.webViewClient = InAppWebViewClient()
        val url = intent.getStringExtra("url")
        // With a missing or empty url the activity stays open with an empty container, and no
        // button listeners or toolbar title are set.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(applicationContext, "Url not found", Toast.LENGTH_SHORT).show()
            return
        }
        val title = intent.getStringExtra("title")
        mSource = intent.getStringExtra("source_type")
        // Without a source_type extra the source is "WEB_VIEW"; otherwise the title extra is
        // appended directly, so "push" and "News" give "pushNews".
        mSource = if (mSource == null) "WEB_VIEW" else mSource + title
        // mTitle is the screen name that both onResume and onPause report.
        mTitle = "Webview#" + Utils.limitScreenNameForFirebase(url!!) + ")"
        webView.loadUrl(url)
        webViewContainer.addView(webView)
        backButton = toolbar?.findViewById(R.id.backButton)
        nextButton = toolbar?.findViewById(R.id.nextButton)
        backButton?.setOnClickListener(View.OnClickListener { gotoBack() })
        nextButton?.setOnClickListener(View.OnClickListener { gotoNext() })
        val closeButton = toolbar?.findViewById<View>(net.alsatro.arabic.R.id.closeButton)
        closeButton?.setOnClickListener(View.OnClickListener { finish() })
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.title = ""
    }

    /**
     * Inner class so it can reach the activity's views and the two toolbar buttons.
     */
    inner class InAppWebViewClient : WebViewClient() {
        // Keeps every navigation inside this WebView.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            var progressBar = findViewById<ProgressBar>(R.id.progressBar)
            progressBar?.visibility = View.VISIBLE
            // Each icon switches between the enabled drawable and the _desac drawable, depending
            // on whether history exists in that direction.
            val backButtonImage = if (view.canGoBack()) R.drawable.ic_back_browser else R.drawable.ic_back_browser_desac
            val nextButtonImage = if (view.canGoForward()) R.drawable.ic_next_browser else R.drawable.ic_next_browser_desac
            backButton?.setImageResource(backButtonImage)
            nextButton?.setImageResource(nextButtonImage)
        }

        override fun onPageFinished(view: WebView, url: String) {
            var progressBar = findViewById<ProgressBar>(R.id.progressBar)
            progressBar?.visibility = View.INVISIBLE
            // Only the back icon is refreshed here; the forward icon keeps the state set in
            // onPageStarted.
            if (view.canGoBack()) {
                backButton?.setImageResource(R.drawable.ic_back_browser)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        AlJazeeraApplication.getInstance().setNavigationTracker(Constants.EVENTS.SCREEN_IDS.WEB_VIEW, mTitle, mTitle,
                Utils.getTimeSpentInSeconds(timestamp), 0.0)
    }

    override fun onResume() {
        super.onResume()
        timestamp = System.currentTimeMillis()
        AnalyticsController.recordScreenName(this, mTitle, mSource)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Child views are removed before destroy releases the WebView.
        webView.removeAllViews()
        webView.destroy()
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The toolbar handlers do nothing when there is no history in that direction, unlike
     * onBackPressed, which then closes the activity.
     */
    private fun gotoBack() {
        if (webView.canGoBack()) {
            webView.goBack()
        }
    }

    private fun gotoNext() {
        if (webView.canGoForward()) {
            webView.goForward()
        }
    }
}
