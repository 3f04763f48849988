package net.alsatro.english.controller

import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.alsatro.english.base.AlJazeeraApplication
import timber.log.Timber

object ImageController {

    private val TAG: String = ImageController::class.java.simpleName

    /**
     * The image being shared, kept in the cache directory (served by the FileProvider's
     * cache-path).
     */
    val fileImage: File
        get() = File(AlJazeeraApplication.instance.cacheDir, ShareController.SHARE_IMAGE)

    /**
     * Loads the url into the view, showing the placeholder while loading and on error.
     */
    fun loadImage(url: String, placeholderRes: Int, imageView: ImageView) {
        Picasso.get().load(url)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .into(imageView)
    }

    /**
     * Downloads the image into fileImage and returns its content Uri for other apps, or null when
     * the download or the write fails.
     */
    suspend fun loadImage(url: String): Uri? = withContext(Dispatchers.IO) {
        try {
            val bitmap = Picasso.get().load(url).get()
            val file = fileImage
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            val context = AlJazeeraApplication.instance
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
            null
        }
    }
}
