/*
 * Shows a prompt asking users to move to another app, with a phase read from the launching
 * intent's type and date extras. onCreate binds views and typefaces, then picks the title and
 * description text. An expired or missing date forces the require phase; otherwise the type
 * chooses suggest, request (with the deadline appended in bold) or require. Both the download
 * click and the screen's appearance log analytics events built by getEventParameters, and the
 * click opens the store listing.
 */
package net.alsatro.english.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import net.alsatro.english.R
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.util.FontCache

class AppSunsetActivity : Activity() {

    /**
     * type holds the lowercase string matched against the type extra; an unmatched value sets no
     * title or description in the when below.
     */
    private enum class SunsetType(val type: String) {
        SUGGEST("suggestion"),
        REQUEST("request"),
        REQUIRE("require")
    }

    private lateinit var descriptionTextView: TextView
    private lateinit var closeButton: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var boldSpan: StyleSpan

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_sunset_dialog)

        // Lowercased with a fixed English locale, so the match against SunsetType values does not
        // depend on the device locale.
        val type = intent.extras?.getString("type")?.lowercase(Locale.ENGLISH)
        val date = getDateAsLong()
        val parameters = getEventParameters(type)

        boldSpan = StyleSpan(Typeface.BOLD)
        closeButton = findViewById(net.alsatro.arabic.R.id.closeButton)
        titleTextView = findViewById(R.id.textViewTitle)
        descriptionTextView = findViewById(R.id.textViewDescription)

        closeButton.setOnClickListener { finish() }

        configureTypefaces()

        when {
            // Checked first, so an expired deadline wins over any type. getDateAsLong returns 0
            // for a missing or non-numeric date, which is always in the past, so such an intent
            // also lands on the require screen.
            date < Calendar.getInstance().timeInMillis -> configureRequire()
            type == SunsetType.SUGGEST.type -> {
                titleTextView.setText(R.string.text_main_title_suggest)
                descriptionTextView.setText(R.string.text_description_suggest)
            }

            type == SunsetType.REQUEST.type -> {
                val description = getString(R.string.text_description_request)
                val dateAsString = FORMATTER.format(date)
                val partialyBoldDescription = SpannableStringBuilder().append(description).apply {
                    append(dateAsString)
                    // The span covers only the appended date: with a 30-character description and
                    // a 6-character date it runs from index 30 to 36.
                    setSpan(boldSpan, description.length, description.length + dateAsString.length, Spanned.SPAN_INTERMEDIATE)
                }
                descriptionTextView.text = partialyBoldDescription
                titleTextView.setText(R.string.text_main_title_request)
            }

            type == SunsetType.REQUIRE.type -> configureRequire()
        }

        findViewById<Button>(R.id.downloadButton).setOnClickListener {
            AnalyticsController.logFirebaseEvent("migration_click", parameters)
            try {
                // If no app handles the store URI scheme, ActivityNotFoundException is caught and
                // the same listing is opened as a web URL.
                startActivity( Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_ID)))
            } catch (e: ActivityNotFoundException) {
                startActivity( Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_ID)))
            }
        }

        AnalyticsController.logFirebaseEvent("migration_impression", parameters)
    }

    private fun getEventParameters(type: String?): Bundle {
        val phase = when (type) {
            "suggestion" -> 1
            "request" -> 2
            "require" -> 3
            else -> null
        }
        return bundleOf(
            "type" to "phase_$phase",
            "app_version" to "4.10",
            "device_type" to "android",
            "channel" to "AR"
        )
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }

    /**
     * Hides the close button; with back presses also ignored, this phase leaves no in-screen way
     * to dismiss it.
     */
    private fun configureRequire() {
        closeButton.visibility = View.GONE
        titleTextView.setText(R.string.text_main_title_require)
        descriptionTextView.setText(R.string.text_description_require)
    }

    private fun configureTypefaces() {
        val titleTypeface = FontCache.getTypeface(getString(R.string.HELVETICA_NEUE_BOLD), this)
        val dferfaces = FontCache.getTypeface(getString(R.string.HELVETICA_NEUE), this)

        titleTextView.typeface = titleTypeface
        descriptionTextView.typeface = dferfaces

        findViewById<Button>(R.id.downloadButton).typeface = titleTypeface
    }

    /**
     * The extra is parsed as epoch milliseconds to compare with Calendar.timeInMillis; toLong
     * throws NumberFormatException on non-numeric text, which the catch turns into 0.
     */
    private fun getDateAsLong(): Long {
        return try {
            intent.extras?.getString("date")?.toLong() ?: 0L
        } catch (error: Exception) {
            0L
        }
    }

    companion object {
        const val APP_ID = "com.aljazeera.mobile"
        val FORMATTER = SimpleDateFormat("d MMM", Locale("ar"))
    }
}
