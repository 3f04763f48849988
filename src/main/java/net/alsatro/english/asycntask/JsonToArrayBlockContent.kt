/*
 * Turns the news feed JSON cached in preferences into the list of blocks for top stories.
 * toArrayBlockContent runs loadInBackground on the IO dispatcher. loadInBackground parses the JSON
 * with Gson and, on phones only, may insert a live stream card and ad placeholder blocks into a
 * copy of the list. A missing preference or a null parse result gives an empty list.
 */
package net.alsatro.english.asycntask

import android.content.Context

import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.model.BlockContent
import net.alsatro.english.model.responses.NewsFeedResponseModel
import net.alsatro.english.util.Constants
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.Utils
import net.alsatro.english.util.equalsIgnoreCase

class JsonToArrayBlockContent {

    companion object {
        suspend fun toArrayBlockContent(shouldShowLiveStreamCard: Boolean) =
            withContext(Dispatchers.IO) {
                loadInBackground(AlJazeeraApplication.getInstance(), shouldShowLiveStreamCard)
            }

        internal fun loadInBackground(
            context: Context,
            shouldShowLiveStreamCard: Boolean
        ): List<BlockContent?> {
            val newsFeedJson =
                PreferenceHelper.getStringPreference(Constants.APP_NEWS_ARTICLE, context)
            newsFeedJson?.let {
                Gson().fromJson(it.toString(), NewsFeedResponseModel::class.java)?.apply {
                    // Inserts go into this new mutable copy, so the parsed model's own list is
                    // left unchanged.
                    blockContents.toMutableList<BlockContent?>().let { data ->
                        if (!ScreenController.isTablet) {
                            // A requested card is still dropped when a live QID story is already
                            // present. When the card is not requested, the result is simply false.
                            val shouldShowLiveCard = if (shouldShowLiveStreamCard) {
                                showLiveStreamCards(data)
                            } else {
                                shouldShowLiveStreamCard
                            }
                            // The size must exceed the card position so that addLiveStreamCard can
                            // read data at that index. For example, a position of 3 needs at least
                            // 4 blocks.
                            if (shouldShowLiveCard && data.size > Constants.LIVE_STREAM_CARD_POSITION) {
                                addLiveStreamCard(data)
                            }
                            // Ads are placed after the live card is inserted, so their positions
                            // count that card.
                            loadAdUnitForScreen(data)
                        }
                        // This is a non-local return out of loadInBackground through the inline
                        // let and apply blocks.
                        return data
                    }
                }
            }
            return ArrayList()
        }

        // The live stream card is left out when a live story already uses the "QueenIsDead" layout.
        private fun showLiveStreamCards(data: List<BlockContent?>): Boolean {
            // Each block's key is storyType-storyMode-layoutType, and a null field shows up as
            // "null" in the key. The keys are compared case-insensitively, and the result is true
            // only when no block matches any of the four live QID keys.
            return data.filter {
                val type = "${it?.storyType}-${it?.storyMode}-${it?.layoutType}"
                type.equalsIgnoreCase(Constants.VIEW_TYPE_STRING.LIVE_NONE_QID) ||
                        type.equalsIgnoreCase(Constants.VIEW_TYPE_STRING.LIVE_NORMAL_QID) ||
                        type.equalsIgnoreCase(Constants.VIEW_TYPE_STRING.LIVE_BREAKING_NEWS_QID) ||
                        type.equalsIgnoreCase(Constants.VIEW_TYPE_STRING.LIVE_DEVELOPMENT_STORY_QID)
            }.isEmpty()
        }


        private fun addLiveStreamCard(data: MutableList<BlockContent?>) {
            // The check stops a second live stream card being added when one already sits at that
            // position.
            if (Constants.STORY_TYPE.LIVE_STREAM != data[Constants.LIVE_STREAM_CARD_POSITION]?.storyType) {
                val blockContent = BlockContent()
                blockContent.storyType = Constants.STORY_TYPE.LIVE_STREAM
                blockContent.storyMode = ""
                blockContent.layoutType = ""
                data.add(Constants.LIVE_STREAM_CARD_POSITION, blockContent)
            }
        }

        private fun loadAdUnitForScreen(data: MutableList<BlockContent?>) {
            Utils.getAdUnitForScreen(Constants.AD_UNITS.TOP_STORIES)?.let {
                val startingPosition = it.startingPosition
                // Position 0 and positions at or past the end add no ad. For example, with 5
                // blocks only positions 1 to 4 qualify.
                if (startingPosition > 0 && startingPosition < data.size) {
                    val blockContent = BlockContent()
                    blockContent.guid = Constants.CUSTOM_AD_BLOCK
                    // The first placeholder goes in directly. Further ones come from the lambda,
                    // which builds a new BlockContent on every call.
                    data.add(startingPosition, blockContent)
                    Utils.addAdUnit(
                        {
                            BlockContent().apply {
                                guid = Constants.CUSTOM_AD_BLOCK
                            }
                        },
                        data, startingPosition, it.elementsToSkip
                    )
                }
            }
        }
    }
}
