/*
 * Bundles categories and an optional layout container with content and media types, built by two
 * factory methods.
 */
package net.alsatro.english.model

import android.widget.LinearLayout

import net.alsatro.english.model.responses.Category

class CollectionNews(
    var categories: List<Category>?,
    var browseContainer: LinearLayout? = null,
    var contentType: String,
    var mediaType: String,
    var isCollection: Boolean
) {

    companion object {
        fun createCategoryForBrowseFragment(
            categories: List<Category>?,
            container: LinearLayout?
        ): CollectionNews {
            // The browse variant uses article for both types and marks the item as a collection.
            return CollectionNews(categories, container, "article", "article", true)
        }

        fun createCategoryForWatchFragment(
            categories: List<Category>?,
            container: LinearLayout?
        ): CollectionNews {
            // The watch variant uses video for both types and is not a collection.
            return CollectionNews(categories, container, "video", "video", false)
        }
    }
}
