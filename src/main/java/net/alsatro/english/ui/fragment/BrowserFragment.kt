package net.alsatro.english.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows the page given in the "url" argument in a WebView (the tablet More detail pane).
 */
class BrowserFragment : BaseFragment() {

    private var webView: WebView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = WebView(inflater.context)
        view.settings.javaScriptEnabled = true
        // Links open inside this view.
        view.webViewClient = WebViewClient()
        arguments?.getString("url")?.let { view.loadUrl(it) }
        webView = view
        return view
    }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }
}
