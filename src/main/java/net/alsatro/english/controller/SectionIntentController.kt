/*
 * Sends a tapped news item to the right screen. Items whose contentType is exactly "collection"
 * open the section screen, with the item's fields and its JSON as extras. Every other item,
 * including a null one, goes to the article detail intent. Each path logs its own click event
 * before starting anything.
 */
package net.alsatro.english.controller

import android.content.Context
import android.content.Intent
import net.alsatro.english.activity.SectionActivity
import net.alsatro.english.activity.intents.ArticleDetailIntent
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.model.News
import net.alsatro.english.model.toJson
import net.alsatro.english.util.equalsIgnoreCase

object SectionIntentController {
    fun goToArticleDetail(context: Context, newsCover: News, title: String, collectionGuid: String, screenType: String) {
        // The short form passes null for mediaType and the collection title, and its title becomes
        // the article screen title.
        goToArticleDetail(context, newsCover, null, null, title, collectionGuid, screenType)
    }

    fun goToArticleDetail(context: Context, newsCover: News?, mediaType: String?, title: String?, screenTitle: String?, collectionGuid: String?, screenType: String?) {
        // The match is case-sensitive, and a null item fails it.
        if ("collection" == newsCover?.contentType) {
            goToCollection(context, newsCover, mediaType, title)
        }
        else {
            goToArticle(context, newsCover, screenTitle, collectionGuid, screenType)
        }
    }

    private fun goToCollection(context: Context, newsCover: News?, mediaType: String?, title: String?) {
        AnalyticsController.trackerEvent("OnClick_Item_Collection")

        // Built on the application context, which is why the new-task flag is set below; the
        // passed context only starts it.
        val intent = Intent(AlJazeeraApplication.instance, SectionActivity::class.java)
        intent.putExtra("TOPIC_TITLE", title)
        intent.putExtra("guid", newsCover?.guid)
        intent.putExtra("images", newsCover?.imageUrl)
        // The same image URL is stored under both "images" and "imageURL".
        intent.putExtra("imageURL", newsCover?.imageUrl)
        intent.putExtra("title", newsCover?.sectionTitle)
        intent.putExtra("category", newsCover?.category)
        intent.putExtra("datasource", newsCover?.datasource)
        intent.putExtra("contentType", mediaType)
        intent.putExtra("object", newsCover.toJson())

        // The "section" extra is set only for the "toptopics" datasource, ignoring case; otherwise
        // it is absent.
        if (equalsIgnoreCase("toptopics", newsCover?.datasource)) {
            intent.putExtra("section", true)
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        context.startActivity(intent)
    }

    private fun goToArticle(context: Context, newsCover: News?, title: String?, collectionGuid: String?, screenType: String?) {
        AnalyticsController.trackerEvent("OnClick_Item_News")
        ArticleDetailIntent(newsCover, title, collectionGuid, screenType).open(context)
    }
}
