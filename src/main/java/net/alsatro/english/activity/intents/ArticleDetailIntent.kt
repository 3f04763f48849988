/*
 * Builds the extras for the article detail screen from a news item and launches that screen with
 * them. getBundle always sets the title and collection guid, then copies only the non-null fields
 * of the news item. open calls getBundle, starts the activity, and plays a slide animation when
 * the context is an Activity.
 */
package net.alsatro.english.activity.intents

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.os.bundleOf

import net.alsatro.english.R
import net.alsatro.english.activity.ArticleDetailActivity
import net.alsatro.english.model.News
import net.alsatro.english.util.Utils

class ArticleDetailIntent(
    private val news: News?,
    private val title: String?,
    private val collectionGuid: String?,
    private val screenType: String?
) {

    fun getBundle(): Bundle {
        return bundleOf(
            "title" to title,
            "collection_guid" to collectionGuid
        ).also { bundle ->
            news?.let {
                it.guid?.let { guid -> bundle.putString("guid", guid) }
                it.imageUrl?.let { imageURL -> bundle.putString("imageURL", imageURL) }
                it.datasource?.let { dataSource -> bundle.putString("datasource", dataSource) }

                it.topicTitle?.let { topicTitle -> bundle.putString("TOPIC_TITLE", topicTitle) }
                it.sectionTitle?.let { sectionTitle ->
                    bundle.putString(
                        "SECTION_TITLE",
                        sectionTitle
                    )
                }

                // The source type sits inside the news block, so it is dropped when news is null
                // even if screenType is set.
                screenType?.let { source -> bundle.putString("source_type", source) }
                when {
                    // The detail screen gets one of two payloads: the offline data alone when
                    // there is no guid list, or the whole guid list plus this article's index in
                    // it.
                    it.guids == null -> {
                        bundle.putParcelable("offline_data", it.dataForOffline)
                    }
                    else -> {
                        bundle.putParcelableArrayList("guids", ArrayList(it.guids!!))
                        bundle.putInt(
                            "current_index",
                            Utils.getCurrentItemIndex(it.guids, it.guid)
                        )
                    }
                }
            }
        }
    }

    fun open(context: Context) {
        val intent = Intent(context, ArticleDetailActivity::class.java).apply {
            // Starting an activity from a non-Activity context needs a new task, so the flag is
            // set for every caller.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtras(getBundle())
        }
        context.startActivity(intent)
        // overridePendingTransition exists only on Activity, so other contexts open the screen
        // without the slide animation.
        if (context is Activity) {
            context.overridePendingTransition(
                R.anim.animation_slide_out_from_right,
                R.anim.animation_slide_in_from_right
            )
        }
    }
}
