/*
 * Reads a news feed response whose data holds a list of blocks, and exposes only the first block's
 * contents. On tablets, entries whose story type matches Special Coverage, ignoring case, are
 * dropped. A missing data, blocks, block or content list yields an empty list instead of null.
 */
package net.alsatro.english.model.responses

import com.google.gson.annotations.SerializedName

import net.alsatro.english.controller.ScreenController
import net.alsatro.english.model.Block
import net.alsatro.english.model.BlockContent
import net.alsatro.english.util.equalsIgnoreCase

class NewsFeedResponseModel(
    @SerializedName("data")
    var data: NewsDataModel? = null
) {
    val blockContents: List<BlockContent>
        get() {
            var blockContents: List<BlockContent>?
            if (data != null) {
                val blocks: List<Block>? = data!!.blocks
                if (blocks != null) {
                    // Only the first block is used; an empty blocks list gives null here and falls
                    // through to the empty result.
                    val block = blocks.takeIf(List<Block>::isNotEmpty)?.first()
                    if (block != null) {
                        val contents: List<BlockContent>? = block.content
                        // Tablets leave out the special coverage entries
                        blockContents = if (!ScreenController.isTablet()) {
                            contents
                        } else {
                            // A null content list becomes empty before filtering, so the tablet
                            // path never returns null.
                            contents.orEmpty().filterNot { "Special Coverage" equalsIgnoreCase it.storyType }
                                .toMutableList()
                        }
                        if (blockContents != null) {
                            return blockContents
                        }
                    }
                }
            }
            blockContents = ArrayList()
            return blockContents
        }

    class NewsDataModel(
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("blocks")
        var blocks: List<Block>? = null
    )
}
