/*
 * Shows a full-screen special report card built from intent extras: a title, a label and an image.
 * The close button just finishes it, while tapping the card swaps it for an ArticleDetailActivity
 * that receives the same extras, so the detail screen reads whatever keys the card was given.
 */
package net.alsatro.english.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import java.util.Locale
import net.alsatro.english.R
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.ui.widget.FadeInNetworkImageView

class SpecialReportActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_special_report)

        findViewById<ImageView>(R.id.closeButton)?.apply {
            setOnClickListener { finish() }
        }

        val newsContainer = findViewById<RelativeLayout>(R.id.news_container)
        newsContainer?.setOnClickListener {
            finish()
            val articleActivityIntent = Intent(applicationContext, ArticleDetailActivity::class.java)
            // With no extras, an empty bundle is forwarded instead.
            val bundle = intent.extras ?: Bundle()
            articleActivityIntent.putExtras(bundle)
            startActivity(articleActivityIntent)
            overridePendingTransition(R.anim.animation_slide_out_from_right, R.anim.animation_slide_in_from_right)
        }

        // The title falls back to the alert extra, then to an empty string; it stays null only
        // when there are no extras at all.
        var titleText = intent.extras?.getString("title")
        if (titleText == null)
            titleText = intent.extras?.getString("alert", "")
        val labelText: String? = intent.extras?.let { it.getString("label") }
        // On tablets the title is capped at half the display width, e.g. 600 px on a 1200 px wide
        // display, and at four lines.
        if (ScreenController.isTablet()) {
            val width = ScreenController.getDisplay(this).x
            findViewById<TextView>(R.id.news_title_field)?.maxWidth = width/2
            findViewById<TextView>(R.id.news_title_field)?.maxLines = 4
        }
        findViewById<TextView>(R.id.news_title_field)?.apply {
            applyBoldStyle()
        }
        findViewById<TextView>(R.id.news_title_field)?.apply {
            text = titleText
        }
        findViewById<TextView>(R.id.news_label_field)?.apply {
            applyBoldStyle()
        }
        // A null or empty label shows the breaking news string; any other label is upper-cased in
        // the default locale and drawn without font padding.
        if (labelText.isNullOrEmpty()) {
            findViewById<TextView>(R.id.news_label_field)?.apply {
                text = getString(R.string.breaking_news)
            }
        } else {
            findViewById<TextView>(R.id.news_label_field)?.text = labelText.toUpperCase(
                    Locale.getDefault())
            findViewById<TextView>(R.id.news_label_field)?.includeFontPadding = false
        }

        findViewById<FadeInNetworkImageView>(R.id.image_url)?.apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        AnalyticsController.recordScreenName(this, "Special Report", "Special Report")
    }

    override fun onResume() {
        super.onResume()
        // The image URL is set again on each resume, deferred through the view's message queue
        // with post.
        findViewById<FadeInNetworkImageView>(R.id.image_url)?.post {
            findViewById<FadeInNetworkImageView>(R.id.image_url)?.setImageUrl(intent.extras?.getString("imageURL"))
        }
    }
}
