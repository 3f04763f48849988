/*
 * Builds a bottom tab bar from the "main" menu in the settings JSON stored under the
 * "APP_SETTINGS_GRID" preference, giving each menu item a vertical tab with an icon and a label
 * styled from the settings' styles map. A tab's position ties it to the BottomNavigationButtons
 * ordinal and to the fixed icon and id arrays, so tab i is always enum value i. Selection is a
 * two-step cycle: resetActiveButtons clears every tab and reapplies its normal style, then
 * setActiveButton marks one tab and applies its highlighted style. Click handling is attached only
 * when bottomButtonClick is assigned, after the constructor has built the tabs. The bar also hosts
 * a LiveNowWidget whose visibility follows player messages.
 */
package net.alsatro.english.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson

import net.alsatro.english.R
import net.alsatro.english.model.responses.SettingsResponseModel
import net.alsatro.english.model.settings.MenuItem
import net.alsatro.english.model.settings.Style
import net.alsatro.english.notification.event.UIEvent
import net.alsatro.english.notification.event.UIEvent.MessageEvent
import net.alsatro.english.util.FontCache
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.Utils

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class BottomNavigation : LinearLayout {

    companion object {
        private val TAG = BottomNavigation::class.java.simpleName
    }

    /**
     * Currently highlighted tab; null means none. Tapping the tab already held here never invokes
     * the callback.
     */
    private var mActiveButton: BottomNavigationButtons? = null
    private var mLiveNowWidget: LiveNowWidget? = null
    private var mSettingResponse: SettingsResponseModel? = null
    private var menuItems: List<MenuItem>? = null
    /**
     * Tabs in menu order, where index i matches menuItems[i], ids[i], imageResources[i] and the
     * enum value at ordinal i.
     */
    private var mTabLayouts: MutableList<LinearLayout> = ArrayList()

    /**
     * Indexed by tab position; a sixth menu item throws at ids[5] in createLayoutForNavigation, so
     * init's catch stops the bar at five tabs.
     */
    private val imageResources = intArrayOf(R.drawable.ic_bottom_home, R.drawable.ic_bottom_myfeed, R.drawable.ic_bottom_watch, R.drawable.ic_bottom_browse, R.drawable.ic_bottom_more)
    private val ids = intArrayOf(R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4, R.id.tab_5)

    /**
     * Assigning this attaches the click listeners to the tabs, which exist only when the stored
     * settings contain a main menu.
     */
    var bottomButtonClick: ((BottomNavigationButtons) -> Unit)? = null
        set(value) {
            field = value
            // Each assignment replaces every tab's listener. The listener reads bottomButtonClick
            // when the click happens, so a later assignment also takes effect.
            setupButtons()
        }

    /**
     * Declaration order must match tab order, because tabs resolve their button through
     * values()[position].
     */
    enum class BottomNavigationButtons {
        HOME, MY_FEED, WATCH, BROWSE, MORE
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both shorter constructors delegate here, so init runs exactly once per instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        View.inflate(context, R.layout.bottom_navigation, this)
        val layout = findViewById<LinearLayout>(R.id.tabs_layout)
        val gson = Gson()
        // If Gson yields null here, the null check below skips tab creation and the bar has no
        // tabs.
        mSettingResponse = gson.fromJson(PreferenceHelper.getStringPreference("APP_SETTINGS_GRID", context), SettingsResponseModel::class.java)

        try {
            if (mSettingResponse?.data?.menus?.main != null) {
                menuItems = mSettingResponse!!.data!!.menus!!.main
                val size = menuItems!!.size
                mTabLayouts = ArrayList()
                for (i in 0 until size) {
                    val menuItem = menuItems!![i]
                    // Looks up the style named by the label in the styles map, then round-trips it
                    // through JSON to turn the raw map value into a Style.
                    val style = gson.fromJson(gson.toJson(mSettingResponse!!.data!!.styles!![menuItem.label!!.style]), Style::class.java)
                    val tabLayout = createLayoutForNavigation(i, menuItem.label!!.text, style)
                    mTabLayouts.add(tabLayout)
                    layout.addView(tabLayout)
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }

        mLiveNowWidget = findViewById<LiveNowWidget>(R.id.live_news_widget)
        mLiveNowWidget?.setControlCanPlayPause(true)
        mLiveNowWidget?.setControlState(true)

        val array = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigation)
        if (array.hasValue(R.styleable.BottomNavigation_activeElement)) {
            // The activeElement attribute holds the ordinal as a string, so "2" selects WATCH.
            mActiveButton = BottomNavigationButtons.values()[array.getString(R.styleable.BottomNavigation_activeElement)!!.toInt()]
        }
        array.recycle()

        setActiveButton()
    }

    fun updateCurrentProgram() {
        mLiveNowWidget?.updateCurrentProgram()
    }

    private fun createLayoutForNavigation(index: Int, title: String?, style: Style): LinearLayout {
        val tab = LinearLayout(context)
        // Zero width with weight 1 splits the bar's width equally among the tabs.
        tab.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        tab.orientation = LinearLayout.VERTICAL
        tab.id = ids[index]
        // The click listener reads this position back to pick the enum value.
        tab.tag = index

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            tab.setBackgroundResource(R.drawable.tab_ripple)
        }

        val imageView = ImageView(context)
        val imageParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // These margins are raw pixels, not dp.
        imageParams.setMargins(0, 6, 0, 6)
        imageView.layoutParams = imageParams
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setImageResource(imageResources[index])
        tab.addView(imageView)

        val textView = TextView(context)
        val textViewParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        textViewParams.setMargins(0, 0, 0, 6)
        textView.layoutParams = textViewParams
        textView.gravity = Gravity.CENTER
        textView.text = title
        textView.setTextColor(Color.parseColor(style.color))
        setTextViewStyle(textView, style)

        // The final text colour comes from a colour state list, so it follows the isSelected flag
        // that setActiveButton and resetActiveButtons toggle.
        textView.setTextColor(resources.getColorStateList(R.color.text_bottom_navigation_style))
        tab.addView(textView)

        return tab
    }

    /**
     * Clears every tab first, so at most one tab is marked afterwards.
     */
    fun setActiveButton(button: BottomNavigationButtons) {
        resetActiveButtons()
        mActiveButton = button
        setActiveButton()
    }

    private fun setupButtons() {
        for (layout in mTabLayouts) {
            layout.setOnClickListener {
                // The tag is the position, so tab 0 maps to HOME.
                val button = BottomNavigationButtons.values()[layout.tag as Int]
                if (mActiveButton != button) {
                    bottomButtonClick?.invoke(button)
                } else {
                    // Only a repeated tap on the Home tab posts a TabClickEvent on the default
                    // EventBus; repeated taps on other tabs do nothing.
                    if (layout.tag as Int == 0) { // Home tab tapped again
                        EventBus.getDefault().post(UIEvent.TabClickEvent(button))
                    }
                }
            }
        }
    }

    fun resetActiveButtons() {
        mActiveButton = null
        val gson = Gson()
        // Reloads the stored settings so that the normal styles reflect the latest saved
        // preference.
        mSettingResponse = gson.fromJson(PreferenceHelper.getStringPreference("APP_SETTINGS_GRID", context), SettingsResponseModel::class.java)
        for (i in 0 until mTabLayouts.size) {
            val layout = mTabLayouts[i]
            // Relies on menuItems having an entry for every tab, which holds because init builds
            // both lists in the same loop.
            val menuItem = menuItems!![i]
            val style = gson.fromJson(gson.toJson(mSettingResponse!!.data!!.styles!![menuItem.label!!.style]), Style::class.java)

            val imageView = layout.getChildAt(0) as ImageView
            val textView = layout.getChildAt(1) as TextView
            imageView.isSelected = false
            textView.isSelected = false
            // Restores the normal size and typeface; the colour needs no reset because it follows
            // the selected state.
            setTextViewStyle(textView, style)
        }
    }

    private fun setActiveButton() {
        if (mActiveButton != null) {
            for (i in 0 until mTabLayouts.size) {
                val layout = mTabLayouts[i]
                // Matches the stored button against the enum value at this tab's position.
                if (BottomNavigationButtons.values()[i] === mActiveButton) {
                    val imageView = layout.getChildAt(0) as ImageView
                    val textView = layout.getChildAt(1) as TextView
                    imageView.isSelected = true
                    textView.isSelected = true

                    // Set active text view bottom style
                    setStyleForSelectedTextView(i, textView)
                    // Stops at the first match, since only one tab can be active.
                    return
                }
            }
        }
    }

    private fun setStyleForSelectedTextView(index: Int, textView: TextView) {
        // Without settings or menu items, the selected tab keeps its normal style. Lookup errors,
        // such as a missing highlightedStyle entry, are logged.
        if (menuItems != null && mSettingResponse != null) {
            try {
                val item = menuItems!![index]
                val gson = Gson()
                val style = gson.fromJson(gson.toJson(mSettingResponse!!.data!!.styles!![item.label!!.highlightedStyle]), Style::class.java)
                setTextViewStyle(textView, style)
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }

        }
    }

    private fun setTextViewStyle(textView: TextView, style: Style?) {
        if (style != null) {
            // The style's size is scaled by a density factor before being applied as dip; for
            // example, size 12 with factor 1.5 gives 18.
            val multiplierFactor = Utils.getMultiplierFactorAccordingToDensity(context)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, multiplierFactor * style.font!!.size)

            val typeface = FontCache.getTypeface(style.font?.name, context)
            // A null typeface from the cache leaves the current typeface in place.
            if (typeface != null) {
                textView.typeface = typeface
            }
        }
    }

    /**
     * Controls the visibility of the mini footer player above the bottom bar.
     *
     * @param state 0 or 1 show the player, 2 switches it to the play state and hides it,
     * any other value hides it
     */
    fun setPlayerControlVisibility(state: Int) {
        // 0 and 1 both show the player. 2 first switches the widget to its play state and then
        // hides it.
        when (state) {
            0 // VISIBLE
                    -> {
                mLiveNowWidget?.setVisibility(View.VISIBLE)
            }
            1 // VISIBLE
                    -> mLiveNowWidget?.setVisibility(View.VISIBLE)
            2 // GONE
                -> {
                setPlayState()
                mLiveNowWidget?.setVisibility(View.GONE)
            }
            else -> // Gone
                mLiveNowWidget?.setVisibility(View.GONE)
        }
    }

    fun toggleListenNow(event: UIEvent.MessageEvent) {
        when (event.messageType) {
            // LISTEN and PLAY show the player, CLOSE resets it and hides it, PAUSE shows it, and
            // other message types change nothing.
            MessageEvent.MessageType.LISTEN, MessageEvent.MessageType.PLAY -> setPlayerControlVisibility(1)
            MessageEvent.MessageType.CLOSE -> setPlayerControlVisibility(2)
            MessageEvent.MessageType.PAUSE -> setPlayerControlVisibility(0)
            else -> {
            }
        }
    }

    /**
     * Returns null without effect when the layout has no live widget.
     */
    fun setPlayState() = mLiveNowWidget?.setPlayState()

    fun setPauseState() = mLiveNowWidget?.setPauseState()
}
