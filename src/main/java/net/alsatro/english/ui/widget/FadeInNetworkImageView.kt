/*
 * A Volley NetworkImageView that fades each delivered bitmap in over 150 ms from a transparent
 * layer. Before loading, it rewrites every requested URL through ImageUrlController.resizeImage
 * using the view's current measured size. The one-argument setImageUrl supplies the
 * application-wide image loader, so callers need not pass one.
 */
package net.alsatro.english.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.util.AttributeSet

import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView

import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.ImageUrlController

/**
 * Fades a network image in from a transparent background
 */
class FadeInNetworkImageView : NetworkImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Sets the bitmap as in image to display and transition the image in
     * replacing the current image.
     */
    override fun setImageBitmap(bm: Bitmap?) {
        val transparent = context.resources.getColor(android.R.color.transparent)
        val bitmapDrawable = BitmapDrawable(context.resources, bm)
        // Two layers: transparent at the bottom and the bitmap on top. startTransition blends from
        // the first to the second.
        val td = TransitionDrawable(arrayOf(ColorDrawable(transparent), bitmapDrawable))

        setImageDrawable(td)
        td.startTransition(FADE_IN_TIME_MS)
    }

    fun setImageUrl(url: String?) {
        val imageLoader = AlJazeeraApplication.getInstance().imageLoader
        setImageUrl(url, imageLoader)
    }

    override fun setImageUrl(url: String?, imageLoader: ImageLoader) {
        // Measured width and height are zero until the view has been measured, so the resize uses
        // whatever size is known at the moment of the call.
        super.setImageUrl(ImageUrlController.resizeImage(url, measuredWidth, measuredHeight), imageLoader)
    }

    companion object {
        private const val FADE_IN_TIME_MS = 150
    }

}
