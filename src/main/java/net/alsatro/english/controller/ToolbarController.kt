/*
 * Fragment that builds and drives the app bar at the top of each screen. onCreateView picks a
 * layout by the type of the hosting activity and caches the title, icon and button views. It
 * starts the backgrounds transparent, then applies one preset per activity type. After that the
 * host calls the public setters: scroll handlers pass an offset to setAlphaListener, which fades
 * the title in while fading the side button backgrounds out, and setShare, setIconLeft and
 * setIconRight replace click listeners. The setters use safe calls, so they do nothing before
 * onCreateView has run.
 */
package net.alsatro.english.controller

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.android.material.appbar.AppBarLayout

import kotlin.math.max
import kotlin.math.min

import net.alsatro.english.R
import net.alsatro.english.activity.AllShowActivity
import net.alsatro.english.activity.ArticleDetailActivity
import net.alsatro.english.activity.EmptyActivity
import net.alsatro.english.activity.SearchActivity
import net.alsatro.english.activity.SectionActivity
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.model.Share
import net.alsatro.english.ui.fragment.BaseFragment

class ToolbarController : BaseFragment() {
    private var mTitleToolbarTextView: TextView? = null
    private var mRightIconImageView: ImageView? = null
    private var mLeftIconImageView: ImageView? = null
    private var mSaveIconImageView: ImageView? = null
    private var mRightButton: RelativeLayout? = null
    private var mLeftButton: RelativeLayout? = null
    var saveButton: RelativeLayout? = null
    private var mAppbar: AppBarLayout? = null
    var toolbar: Toolbar? = null
    private var rootView: View? = null
    /**
     * When false, setAlphaListener leaves the left button background alone;
     * setIconLeft(ICON_SEARCH) and setLeftButtonEnable clear it.
     */
    private var mLeftButtonEnable: Boolean = true
    private var mRightButtonEnable: Boolean = true
    /**
     * Set only by toolbarArticleDetails. It makes the left button ignore back presses, and it
     * makes setShare attach sharing to the left button instead of the right, because that preset
     * puts the share icon on the left.
     */
    private var mIsArticleDetailArabic: Boolean = false

    /**
     * Before the title view is bound, the safe call yields null and toString turns it into the
     * text "null".
     */
    val titleText: String
        get() = mTitleToolbarTextView?.text.toString()

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Only the article detail screen gets its own layout. An ID missing from the chosen layout
        // leaves its field null, and the safe calls below skip it.
        val layoutRes = when (activity) {
            is ArticleDetailActivity -> R.layout.article_detail_toolbar
            else -> R.layout.main_toolbar
        }
        val inflate: View = inflater.inflate(layoutRes, container, false)
        mAppbar = inflate.findViewById(R.id.appbar)
        toolbar = inflate.findViewById(R.id.toolbar)

        // The toolbar starts transparent; toolbarArticleDetails and setAlphaListener raise the
        // alpha later.
        toolbar?.apply {
            background?.apply {
                alpha = MIN_ALPHA
            }
        }

        toolbar?.apply {
            mTitleToolbarTextView = findViewById(R.id.titleToolbarTextView)
            mTitleToolbarTextView?.applyBoldStyle()

            mRightIconImageView = findViewById(R.id.icon_right_button)
            mSaveIconImageView = findViewById(R.id.icon_right_button_save)
            mLeftIconImageView = findViewById(R.id.icon_left_button)

            mRightButton = findViewById(R.id.toolbar_share)
            saveButton = findViewById(R.id.toolbar_save)
            mLeftButton = findViewById(R.id.toolbar_back)
        }

        mRightButton?.apply {
            background?.apply {
                alpha = MIN_ALPHA
            }
        }
        mLeftButton?.apply {
            background?.apply {
                alpha = MIN_ALPHA
            }
        }
        if (activity is ArticleDetailActivity) {
            mRightButton?.visibility = View.VISIBLE
            mLeftButton?.visibility = View.VISIBLE
            // In the article detail screen the title also acts as a back control.
            mTitleToolbarTextView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    activity?.onBackPressed()
                }

            })
        } else {
            mRightButton?.visibility = View.GONE
            mLeftButton?.visibility = View.GONE
            // All four channels are MIN_ALPHA, so the title starts fully transparent and appears
            // only once setAlphaListener, setDegrade or setTitleTextColor sets its colour.
            mTitleToolbarTextView?.setTextColor(Color.argb(MIN_ALPHA, MIN_ALPHA, MIN_ALPHA, MIN_ALPHA))
        }

        // This default back listener does nothing in the article detail screen, where the left
        // button carries the share icon and setShare replaces the listener.
        mLeftButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!mIsArticleDetailArabic) {
                    activity?.onBackPressed()
                }
            }
        })

        // Per-host preset; any other activity keeps the defaults set above.
        when (activity) {
            is ArticleDetailActivity -> toolbarArticleDetails()
            is AllShowActivity, is SectionActivity -> allShowActivity()
            is SearchActivity, is EmptyActivity -> showBackButton()
        }
        // Kept so setToolbarVisibility can hide the whole bar.
        this.rootView = inflate
        return inflate
    }

    /**
     * Article detail preset: an opaque toolbar, the back icon on the right and share on the left,
     * and all three buttons shown; the right button goes back.
     */
    private fun toolbarArticleDetails() {
        mIsArticleDetailArabic = true
        toolbar?.apply {
            background?.apply {
                alpha = MAX_ALPHA
            }
        }

        mRightIconImageView?.setImageResource(R.drawable.ic_article_back)
        mLeftIconImageView?.setImageResource(R.drawable.ic_share)

        mLeftButton?.visibility = View.VISIBLE
        mRightButton?.visibility = View.VISIBLE
        saveButton?.visibility = View.VISIBLE

        mRightButton?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    activity?.onBackPressed()
                }
            })

        }
    }

    /**
     * Preset for the all-items and section screens: a right-aligned title and a back button on the
     * right, with the left and save buttons hidden.
     */
    private fun allShowActivity() {
        mRightIconImageView?.setImageResource(R.drawable.icon_back_arabic)
        mLeftIconImageView?.setImageResource(R.drawable.icon_share_without_background)
        mRightButton?.visibility = View.VISIBLE
        saveButton?.visibility = View.GONE

        mLeftButton?.apply {
            visibility = View.GONE
            background?.apply {
                alpha = MAX_ALPHA
            }
        }

        mTitleToolbarTextView?.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL

        mRightButton?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    activity?.onBackPressed()
                }
            })

        }
    }

    /**
     * Shows only the back button on the right and gives the toolbar the navigation bar colour
     */
    fun showBackButton() {
        mRightIconImageView?.setImageResource(R.drawable.icon_back_arabic)
        mLeftIconImageView?.setImageResource(R.drawable.icon_share_without_background)

        mRightIconImageView?.setImageAlpha(MAX_ALPHA)
        mRightButton?.visibility = View.VISIBLE
        saveButton?.visibility = View.GONE

        mLeftButton?.visibility = View.GONE

        mRightButton?.apply {
            background?.apply {
                alpha = MIN_ALPHA
            }
        }

        toolbar?.apply {
            background?.apply {
                alpha = MIN_ALPHA
            }
        }

        toolbar?.setBackgroundColor(resources.getColor(R.color.navigation_bar_color))
        mTitleToolbarTextView?.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL

        mRightButton?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    activity?.onBackPressed()
                }
            })

        }
    }

    fun expandAppBar() = mAppbar?.setExpanded(true)

    /**
     * Changes the left icon. Only ICON_SEARCH also shows the button, keeps its background out of
     * the scroll fade by clearing mLeftButtonEnable, and makes it open SearchActivity. The share
     * values only swap the image, and unknown values do nothing.
     */
    fun setIconLeft(valueIcon: Int) {
        when (valueIcon) {
            ICON_SEARCH -> {
                mLeftIconImageView?.setImageResource(R.drawable.icon_search)
                mLeftButton?.visibility = View.VISIBLE
                mLeftButton?.background?.apply {
                    alpha = MIN_ALPHA
                }
                mLeftButtonEnable = false
                mLeftButton?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        AnalyticsController.trackerEvent("OnClick_Search")
                        startActivity(Intent(activity, SearchActivity::class.java))
                    }

                })

            }
            // On the left, both of these share constants use the same image.
            ICON_SHARE_WITH_BACKGROUND, ICON_SHARE_WITHOUT_BACKGROUND -> mLeftIconImageView?.setImageResource(R.drawable.icon_share_without_background)
            ICON_SHARE_NEW -> mLeftIconImageView?.setImageResource(R.drawable.ic_share)
        }
    }

    /**
     * Right-side counterpart of setIconLeft. Here ICON_SHARE_WITH_BACKGROUND gets its own image
     * and ICON_SHARE_NEW is not handled, so it changes nothing.
     */
    fun setIconRight(valueIcon: Int) {
        when (valueIcon) {
            ICON_SEARCH -> {
                mRightIconImageView?.setImageResource(R.drawable.icon_search)
                mRightButton?.visibility = View.VISIBLE
                mRightButton?.background?.apply {
                    alpha = MIN_ALPHA
                }
                mRightButtonEnable = false
                mRightButton?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        AnalyticsController.trackerEvent("OnClick_Search")
                        startActivity(Intent(activity, SearchActivity::class.java))
                    }

                })
            }
            ICON_SHARE_WITHOUT_BACKGROUND -> mRightIconImageView?.setImageResource(R.drawable.icon_share_without_background)
            ICON_SHARE_WITH_BACKGROUND -> mRightIconImageView?.setImageResource(R.drawable.ua_ic_notification_button_share)
        }
    }

    fun setBackgroundToolbar(color: Int) = toolbar?.setBackgroundColor(color)

    fun setTitleTextColor(value: Int) = mTitleToolbarTextView?.setTextColor(value)

    fun setTitleListener(title: String?) {
        mTitleToolbarTextView?.text = title
    }

    // Maps a scroll offset of 0..500 onto an alpha of 0..255
    private fun getAlpha(positionDy: Int): Int {
        // Worked example: 250 gives 250 / 500 * 255 = 127.5, truncated to 127. Negative offsets
        // clamp to 0, and anything past 500 gives 255.
        return (min(max(positionDy, MIN_ALPHA), 500).toFloat() / 500 * 255).toInt()
    }

    /**
     * The title turns white and the toolbar background fades in by the same amount, while the
     * enabled side button backgrounds fade out. For example, offset 100 gives alpha 51 and button
     * alpha 204; at 500 the title is opaque and the buttons have no backdrop.
     */
    fun setAlphaListener(positionDy: Int) {
        val alpha = getAlpha(positionDy)
        mTitleToolbarTextView?.setTextColor(Color.argb(alpha, 255, 255, 255))

        if (mRightButtonEnable)
            mRightButton?.background?.alpha = MAX_ALPHA - alpha

        if (mLeftButtonEnable)
            mLeftButton?.background?.alpha = MAX_ALPHA - alpha

        setAlphaWithoutScroll(alpha)
    }

    /**
     * The argument goes through getAlpha as a scroll offset, so it is clamped to 0..500 and scaled
     * rather than used as a raw alpha.
     */
    fun setBackgroundNavigationAlphaListener(alpha: Int) {
        setAlphaListener(alpha)
    }

    fun setAlphaWithoutScroll(alpha: Int) {
        toolbar?.background?.alpha = alpha
    }

    /**
     * Above MIDDLE_ALPHA the title is white at that opacity. Below it the title is grey with
     * inverted opacity, so 50 gives argb(205, 50, 50, 50). At exactly 128 the colour stays as it
     * was.
     */
    fun setDegrade(alpha: Int) {
        if (alpha > MIDDLE_ALPHA) {
            mTitleToolbarTextView?.setTextColor(Color.argb(alpha, 255, 255, 255))
        } else if (alpha < MIDDLE_ALPHA) {
            mTitleToolbarTextView?.setTextColor(Color.argb(MAX_ALPHA - alpha, alpha, alpha, alpha))
        }
    }

    fun setAlphaRightButton(alpha: Int) {
        mRightButton?.background?.alpha = alpha
    }

    fun setAlphaLeftButton(alpha: Int) {
        mLeftButton?.background?.alpha = alpha
    }

    fun setLeftButtonVisibility(visibility: Int) {
        mLeftButton?.visibility = visibility
    }

    fun setRightButtonVisibility(visibility: Int) {
        mRightButton?.visibility = visibility
    }

    /**
     * The flag also decides whether setAlphaListener keeps fading this button.
     */
    fun setRightButtonEnable(enable: Boolean) {
        mRightButtonEnable = enable
        setViewEnable(mRightButton, enable)
    }

    fun setLeftButtonEnable(enable: Boolean) {
        mLeftButtonEnable = enable
        setViewEnable(mLeftButton, enable)
    }

    /**
     * Resets the background to opaque before showing or hiding the view.
     */
    private fun setViewEnable(view: View?, enable: Boolean) {
        view?.background?.setAlpha(MAX_ALPHA)
        view?.visibility = if (enable) View.VISIBLE else View.GONE
    }

    /**
     * True shows the selected save icon, and false shows the follow icon.
     */
    fun setSaveButtonState(state: Boolean) =
        mSaveIconImageView?.setImageResource(if (state) R.drawable.ic_save_selected else R.drawable.ic_follow)

    /**
     * Replaces the share button's click listener. Outside the article detail preset that is the
     * right button, which the presets set to go back.
     */
    fun setShare(share: Share) =
        if (mIsArticleDetailArabic) {
            mLeftButton?.setOnClickListener { view -> onClickShare(share) }
        } else {
            mRightButton?.setOnClickListener { view -> onClickShare(share) }
        }

    /**
     * Hides or shows the whole inflated layout, app bar included; before onCreateView it does
     * nothing.
     */
    fun setToolbarVisibility(visibility: Int) {
        rootView?.let { it.visibility = visibility }
    }

    private fun onClickShare(share: Share) {
        AnalyticsController.trackerEvent("OnClick_ShareArticle")
        (ShareController(activity, share)).configureShare()
    }

    /**
     * The ICON_ values select images in setIconLeft and setIconRight; the alpha values are the
     * 0..255 bounds of drawable and colour channel alpha.
     */
    companion object {
        const val ICON_SHARE_WITHOUT_BACKGROUND = 0
        const val ICON_SEARCH = 1
        const val ICON_SHARE_WITH_BACKGROUND = 2
        const val ICON_SHARE_NEW = 3
        const val MAX_ALPHA = 255
        const val MIDDLE_ALPHA = 128
        const val MIN_ALPHA = 0
    }

}
