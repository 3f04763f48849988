/*
 * Binds one BlockContent into a grid tile. It shows the gradient and time views, loads a large
 * resized image, then sets the label, title, date and story-type indicator. Styling comes from the
 * Grid.Item at the same position in tiles. Each style name on that item is looked up in the
 * app-wide settings styles map, which is untyped: a "color" string and a "font" map holding "size"
 * and "name". Font sizes are scaled by a density factor. Any failure while styling is caught and
 * logged, so the text still shows without that style.
 */
package net.alsatro.english.ui.viewholder

import android.content.Context
import android.graphics.Color
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import net.alsatro.arabic.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.helper.applyCustomStyle
import net.alsatro.english.controller.ImageController
import net.alsatro.english.controller.ImageUrlController
import net.alsatro.english.model.BlockContent
import net.alsatro.english.model.responses.SettingsResponseModel
import net.alsatro.english.model.settings.Grid
import net.alsatro.english.ui.AJImageSizeHelper
import net.alsatro.english.util.DateStringUtils

import timber.log.Timber

class NewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {


    private val title: TextView = view.findViewById(R.id.news_title_field)
    private val elapsedTime: TextView = view.findViewById(net.alsatro.english.R.id.dateTextView)
    private val imageView: ImageView = view.findViewById(R.id.image_url)
    private val newsGradient: View? = view.findViewById(net.alsatro.english.R.id.gallery_item_gradient)
    private val timeIndicatorView: View = view.findViewById(net.alsatro.english.R.id.clockImageView)
    private val labelContainer: View = view.findViewById(net.alsatro.english.R.id.label_container_view)
    private val labelText: TextView = view.findViewById(net.alsatro.english.R.id.label_text_view)
    private val indicatorTypeView: ImageView = view.findViewById(net.alsatro.english.R.id.indicator_type_view)
    /**
     * Read once when the holder is built, so this holder does not see a later settings response on
     * the application. A null value makes every styled path throw, and that exception is caught
     * and logged.
     */
    private val settingsResponseModel: SettingsResponseModel? =
        AlJazeeraApplication.instance.settingResponse

    init {
        // The safe call skips this when the inflated layout has no time container.
        itemView.findViewById<View>(net.alsatro.english.R.id.time_container_layout)
            ?.setBackgroundResource(net.alsatro.english.R.drawable.gradient_background_bottom)
    }

    private fun getMultiplierFactorAccordingToDensity(): Float {

        // Each call queries the display again, so one bind does this up to three times.
        val metrics = DisplayMetrics()
        (itemView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
            metrics
        )
        // Only the named density buckets are matched, and any other densityDpi (for example 420 or
        // 640) gets 1.0. For example, at DENSITY_XHIGH (320) a style size of 20 becomes 0.9 × 20 =
        // 18 dip.
        return when (metrics.densityDpi) {
            DisplayMetrics.DENSITY_LOW -> {
                0.7f
            }

            DisplayMetrics.DENSITY_MEDIUM -> {
                0.75f
            }

            DisplayMetrics.DENSITY_HIGH -> {
                0.8f
            }

            DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_XXHIGH -> {
                0.9f
            }

            else -> {
                1.0f
            }
        }
    }

    fun configureNewsView(newsItem: BlockContent, position: Int, tiles: List<Grid.Item>) {
        newsGradient?.visibility = View.VISIBLE
        elapsedTime.visibility = View.VISIBLE
        timeIndicatorView.visibility = View.VISIBLE
        val imageSize = AJImageSizeHelper.LARGE_IMAGE_SIZE
        val imagePath = newsItem.image

        // When resizeImage returns null, no load is started and imageView keeps whatever drawable
        // it already holds.
        val resizedImage = ImageUrlController.resizeImage(imagePath, imageSize)
        if (resizedImage != null) {
            ImageController
                .loadImage(resizedImage, net.alsatro.english.R.drawable.default_image_loader, imageView)
        }
        itemView.findViewById<View>(R.id.news_container).visibility = View.VISIBLE
        // The label is configured first. That step also sets title.maxLines and writes
        // newsItem.topic before the title and date are styled.
        configureLabel(newsItem, position, tiles)
        configureTitleFieldWithStyleParams(newsItem, position, tiles)
        configureTimeFieldWithStyleParams(newsItem, position, tiles)
        configureTypeIndicator(newsItem)
    }


    private fun configureTitleFieldWithStyleParams(
        newsItem: BlockContent,
        position: Int,
        tiles: List<Grid.Item>
    ) {
        // The tile list can be shorter than the item list. Positions past its end get the title
        // but no title style.
        val item = if (position < tiles.size) tiles[position] else null
        title.text = newsItem.title.contentColumn
        if (item?.titleStyle != null) {
            try {
                val styleName = item.titleStyle!!.styleName
                // This is an unchecked cast. A missing style entry, a null along the settings
                // chain or a missing key throws and is caught below, leaving the title text set
                // but unstyled.
                val style = settingsResponseModel!!.data!!.styles!![styleName] as Map<String, Any>
                // Color.parseColor throws IllegalArgumentException on an unparseable string, and
                // the catch handles that too.
                title.setTextColor(Color.parseColor(style["color"]!!.toString()))
                val font = style["font"] as Map<String, Any>
                // The size may be stored as a number or a string, since toString().toFloat()
                // accepts both. For example, "16" at DENSITY_HIGH gives 12.8 dip.
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getMultiplierFactorAccordingToDensity()*font["size"]!!.toString().toFloat())
                title.applyCustomStyle(font["name"]!!.toString())
                // This removes 2 px of extra line spacing, and only the title gets it.
                title.setLineSpacing(-2f, 1f)
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
        }
    }

    private fun configureTimeFieldWithStyleParams(
        newsItem: BlockContent,
        position: Int,
        tiles: List<Grid.Item>
    ) {
        // This uses the same position-to-tile rule as the title, so positions past the tile list
        // show the date unstyled.
        val item = if (position < tiles.size) tiles[position] else null
        elapsedTime.text =
            DateStringUtils.getFormattedDateForNewsGrid(itemView.context, newsItem.pubDate)
        if (item?.dateStyle != null) {
            try {
                val styleName = item.dateStyle!!.styleName
                // The date style resolves exactly as the title style does, and a failure here
                // leaves only the date unstyled.
                val style = settingsResponseModel!!.data!!.styles!![styleName] as Map<String, Any>
                elapsedTime.setTextColor(Color.parseColor(style["color"]!!.toString()))
                val font = style["font"] as Map<String, Any>
                elapsedTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getMultiplierFactorAccordingToDensity()*font["size"]!!.toString().toFloat())
                elapsedTime.applyCustomStyle(font["name"]!!.toString())
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
        }
    }

    private fun configureLabel(
        newsItem: BlockContent,
        position: Int,
        tiles: List<Grid.Item>
    ) {
        try {
            val item = if (position < tiles.size) tiles[position] else null
            if (item != null) {
                if (item.labelStyle != null) {
                    labelContainer.visibility = View.VISIBLE
                    title.maxLines = 5
                    // A null customText makes the label text null, which the TextView shows as
                    // empty.
                    labelText.text = item.labelStyle!!.customText?.uppercase(Locale.getDefault())
                    // This side effect changes the model itself, so anything reading
                    // newsItem.topic later gets the uppercased label text.
                    newsItem.topic = item.labelStyle!!.customText?.uppercase(Locale.getDefault())
                    // A blank or null style name keeps the label text but skips font styling. The
                    // label colour is never set from the style.
                    if (item.labelStyle!!.styleName != null && item.labelStyle!!.styleName!!.trim()
                            .isNotEmpty()
                    ) {
                        val style =
                            settingsResponseModel!!.data!!.styles!![item.labelStyle!!.styleName] as Map<String, Any>
                        val font = style["font"] as Map<String, Any>
                        labelText.applyCustomStyle(font["name"]!!.toString())
                        labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getMultiplierFactorAccordingToDensity()*font["size"]!!.toString().toFloat())
                    }
                } else {
                    title.maxLines = 5
                    // INVISIBLE hides the label but keeps its layout space, unlike GONE.
                    labelContainer.visibility = View.INVISIBLE
                }
            } else {
                // This branch leaves title.maxLines as it was from an earlier bind.
                labelContainer.visibility = View.INVISIBLE
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
    }

    private fun configureTypeIndicator(newsItem: BlockContent) {
        // The match is exact and case-sensitive. Any other value, including null, hides the
        // indicator and frees its space.
        when (newsItem.storyType) {
            "Video" -> {
                indicatorTypeView.setImageResource(net.alsatro.english.R.drawable.ic_video_indicator_selector)
                indicatorTypeView.visibility = View.VISIBLE
            }
            "Picture Gallery" -> {
                indicatorTypeView.setImageResource(net.alsatro.english.R.drawable.ic_picture_indicator)
                indicatorTypeView.visibility = View.VISIBLE
            }
            else -> {
                indicatorTypeView.visibility = View.GONE
            }
        }
    }

    companion object {
        private val TAG: String = NewsViewHolder::class.java.simpleName
    }

}
