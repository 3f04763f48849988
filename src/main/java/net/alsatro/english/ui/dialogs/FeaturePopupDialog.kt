/*
 * Shows a feature popup whose title, description, button text, image and preference key all come
 * from the fragment arguments read in onCreateView. When the key is non-empty, true is stored
 * under it both on the button click and in onDismiss, so closing the dialog by any route records
 * it. The button also calls closeClickListener after dismissing. onStart sizes the window to a
 * fraction of the display width.
 */
package net.alsatro.english.ui.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.base.helper.applyPlainStyle
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.util.PreferenceHelper

class FeaturePopupDialog : DialogFragment() {

    // region Properties

    var closeClickListener: (() -> Unit)? = null
    /**
     * Filled from the "preference_key" argument in onCreateView; null or empty means no preference
     * is written.
     */
    private var mPreferenceKey: String? = null
    // endregion

    // region View Lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window features must be requested before the dialog's content is set, so this runs
        // before the layout is inflated.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.layout_cornered_bg)
        dialog?.setCancelable(true)
        val view = inflater.inflate(R.layout.dialog_popup,container)
        return view.apply {
            val imageView = findViewById<ImageView>(R.id.imageview)
            val button = findViewById<Button>(R.id.buttonCacnel)
            val descriptionTV = findViewById<TextView>(R.id.textViewDescription)
            val titleTV = findViewById<TextView>(R.id.textViewTitle)

            titleTV.applyBoldStyle()
            button.applyBoldStyle()
            descriptionTV.applyPlainStyle()

            // Without arguments the layout keeps its own texts and image; a missing "image" key
            // makes getInt return 0.
            arguments?.let {
                titleTV.text = it.getString("title")
                descriptionTV.text = it.getString("description")
                button.text = it.getString("button_title")
                imageView.setImageResource(it.getInt("image"))
                mPreferenceKey = it.getString("preference_key")
            }

            button.setOnClickListener {
                dialog?.dismiss()
                // An empty key is handled the same as a missing one.
                val key = mPreferenceKey?.takeIf { it.isNotEmpty() }
                key?.let { PreferenceHelper.saveBooleanPreference(it,
                        true,
                        AlJazeeraApplication.getInstance()) }
                // The caller's callback runs only after the dialog has been dismissed and the
                // preference saved.
                closeClickListener?.invoke()
            }
        }
    }

    // endregion

    // region DialogInterface.OnDismissListener

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Covers dismissals that skip the button, such as a back press or an outside tap, since
        // the dialog is cancelable.
        mPreferenceKey?.let {
            if (it.isNotEmpty()) {
                PreferenceHelper.saveBooleanPreference(it,
                        true,
                        AlJazeeraApplication.getInstance())
            }
        }
    }

    // endregion
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // A 1080 px wide phone screen gives 1080 × 0.85 = 918 px, and a tablet of the same
            // width gives 540 px; the height wraps the content.
            val width = if (ScreenController.isTablet()) 0.5 else 0.85
            val displayMetric = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetric)
            dialog.window?.setLayout((displayMetric.widthPixels.times(width)).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }

    }

    // region Companion

    companion object {
        val TAG: String = FeaturePopupDialog::class.java.simpleName
    }

    // endregion
}
