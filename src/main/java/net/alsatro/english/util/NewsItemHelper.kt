/*
 * Turns the layout strings that describe a list item into integer view types, with one exact-match
 * branch per known string. The object keeps no state, so it can be called from anywhere.
 */
package net.alsatro.english.util

import net.alsatro.english.util.Constants.VIEW_TYPE_STRING

object NewsItemHelper {

    // viewTypeStr format: type-imageDisplayOption-cardSize
    fun getViewType(viewTypeStr: String): Int {
        // Strings are compared by equality, so case and separators must match exactly. Any other
        // input, including an empty string, falls through to 0, so every new layout string needs
        // its own branch here.
        when (viewTypeStr) {
            // News covers the none and normal options in small, big and qid sizes, plus
            // breaking-news and development-story variants in the same three sizes.
            VIEW_TYPE_STRING.NEWS_NONE_SMALL -> return Constants.NEWS_NONE_SMALL
            VIEW_TYPE_STRING.NEWS_NONE_BIG -> return Constants.NEWS_NONE_BIG
            VIEW_TYPE_STRING.NEWS_NORMAL_BIG -> return Constants.NEWS_NORMAL_BIG
            VIEW_TYPE_STRING.NEWS_NORMAL_SMALL -> return Constants.NEWS_NORMAL_SMALL
            VIEW_TYPE_STRING.NEWS_NONE_QID -> return Constants.NEWS_NONE_QID
            VIEW_TYPE_STRING.NEWS_NORMAL_QID -> return Constants.NEWS_NORMAL_QID
            VIEW_TYPE_STRING.NEWS_BREAKING_NEWS_QID -> return Constants.NEWS_BREAKING_NEWS_QID
            VIEW_TYPE_STRING.NEWS_BREAKING_NEWS_SMALL -> return Constants.NEWS_BREAKING_NEWS_SMALL
            VIEW_TYPE_STRING.NEWS_BREAKING_NEWS_BIG -> return Constants.NEWS_BREAKING_NEWS_BIG
            VIEW_TYPE_STRING.NEWS_DEVELOPMENT_STORY_BIG -> return Constants.NEWS_DEVELOPMENT_STORY_BIG
            VIEW_TYPE_STRING.NEWS_DEVELOPMENT_STORY_QID -> return Constants.NEWS_DEVELOPMENT_STORY_QID
            VIEW_TYPE_STRING.NEWS_DEVELOPMENT_STORY_SMALL -> return Constants.NEWS_DEVELOPMENT_STORY_SMALL
            // MIDAN only has the none option, in all three sizes.
            VIEW_TYPE_STRING.MIDAN_NONE_BIG -> return Constants.MIDAN_NONE_BIG
            VIEW_TYPE_STRING.MIDAN_NONE_QID -> return Constants.MIDAN_NONE_QID
            VIEW_TYPE_STRING.MIDAN_NONE_SMALL -> return Constants.MIDAN_NONE_SMALL
            // Video has none and normal big layouts, infographic and caricature only none big, and
            // blog none big and small.
            VIEW_TYPE_STRING.VIDEO_NONE_BIG -> return Constants.VIDEO_NONE_BIG
            VIEW_TYPE_STRING.VIDEO_NORMAL_BIG -> return Constants.VIDEO_NORMAL_BIG
            VIEW_TYPE_STRING.INFOGRAPHIC_NONE_BIG -> return Constants.INFOGRAPHIC_NONE_BIG
            VIEW_TYPE_STRING.BLOG_NONE_BIG -> return Constants.BLOG_NONE_BIG
            VIEW_TYPE_STRING.BLOG_NONE_SMALL -> return Constants.BLOG_NONE_SMALL
            VIEW_TYPE_STRING.CARICATURE_NONE_BIG -> return Constants.CARICATURE_NONE_BIG
            // Gallery and special coverage use their own card sizes, photo album and news
            // coverage, in place of small, big or qid.
            VIEW_TYPE_STRING.PICTURE_GALLERY_NONE_PHOTO_ALBUM -> return Constants.PICTURE_GALLERY_NONE_PHOTO_ALBUM
            VIEW_TYPE_STRING.SPECIAL_COVERAGE_NONE_BIG -> return Constants.SPECIAL_COVERAGE_NONE_BIG
            VIEW_TYPE_STRING.SPECIAL_COVERAGE_NONE_NEWS_COVERAGE -> return Constants.SPECIAL_COVERAGE_NONE_NEWS_COVERAGE
            // Opinion maps every pairing of normal and none with big, qid and small.
            VIEW_TYPE_STRING.OPINION_NORMAL_BIG -> return Constants.OPINION_NORMAL_BIG
            VIEW_TYPE_STRING.OPINION_NORMAL_QID -> return Constants.OPINION_NORMAL_QID
            VIEW_TYPE_STRING.OPINION_NORMAL_SMALL -> return Constants.OPINION_NORMAL_SMALL
            VIEW_TYPE_STRING.OPINION_NONE_QID -> return Constants.OPINION_NONE_QID
            VIEW_TYPE_STRING.OPINION_NONE_SMALL -> return Constants.OPINION_NONE_SMALL
            VIEW_TYPE_STRING.OPINION_NONE_BIG -> return Constants.OPINION_NONE_BIG
            // LIVE_STREAM alone has no option or size in its name; the other live keys are all
            // qid-sized.
            VIEW_TYPE_STRING.LIVE_STREAM -> return Constants.LIVE_STREAM
            VIEW_TYPE_STRING.LIVE_DEVELOPMENT_STORY_QID -> return Constants.LIVE_DEVELOPMENT_STORY_QID
            VIEW_TYPE_STRING.LIVE_BREAKING_NEWS_QID -> return Constants.LIVE_BREAKING_NEWS_QID
            VIEW_TYPE_STRING.LIVE_NONE_QID -> return Constants.LIVE_NONE_QID
            VIEW_TYPE_STRING.LIVE_NORMAL_QID -> return Constants.LIVE_NORMAL_QID
            // Program pairs none and normal with small and big only.
            VIEW_TYPE_STRING.PROGRAM_NONE_SMALL -> return Constants.PROGRAM_NONE_SMALL
            VIEW_TYPE_STRING.PROGRAM_NONE_BIG -> return Constants.PROGRAM_NONE_BIG
            VIEW_TYPE_STRING.PROGRAM_NORMAL_SMALL -> return Constants.PROGRAM_NORMAL_SMALL
            VIEW_TYPE_STRING.PROGRAM_NORMAL_BIG -> return Constants.PROGRAM_NORMAL_BIG
            else -> return 0
        }
    }
}
