/*
 * Builds the list of entries for the "more" menu. When the settings response held by the
 * application has a "more" menu list, that same list is returned, with two app-local toggle
 * entries inserted into it at index 2 if it holds more than two items. Otherwise a fixed list of
 * nine entries is built from string resources. The key constants are the identifiers of these
 * entries.
 */
package net.alsatro.english.controller

import android.content.Context
import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.model.responses.SettingsResponseModel
import net.alsatro.english.model.settings.MenuItem

class MoreItemsController {

    companion object {

        const val KEY_BACKGROUND_REFRESH = "background-refresh"

        const val KEY_SWIPEABLE_ARTICLES = "swipeable-articles"

        const val KEY_MORE_SECTION = "more-sections"

        const val KEY_ABOUT = "about-us"

        const val KEY_RATE_THIS_APP = "rate-this-app"

        const val KEY_SHARE_THIS_APP = "share-this-app"

        const val KEY_PRIVACY_POLICY = "privacy-policy"

        const val KEY_TERM_AND_CONDITIONS = "terms-and-conditions"

        const val KEY_SUPPORT = "support"

        const val KEY_VERSION = "version"

        /**
         * Text and description are each wrapped in a Label; the plain link entries pass a null
         * description, and only the two toggles are marked custom.
         */
        private fun getMenuItem(identifier: String, text: String, description: String?, isCustom: Boolean): MenuItem {
            return MenuItem(identifier, MenuItem.Label(text), MenuItem.Label(description), isCustom)
        }

        /**
         * Puts the two toggles at indices 2 and 3, the same place they get in the server-provided
         * list.
         */
        private fun getDefaultMoreItems(context: Context): MutableList<MenuItem> {
            return mutableListOf(
                    getMenuItem(KEY_ABOUT, context.getString(R.string.about), null, false),
                    getMenuItem(KEY_RATE_THIS_APP, context.getString(R.string.rate_app), null, false),
                    getMenuItem(KEY_BACKGROUND_REFRESH, context.getString(R.string.background_refresh_title), context.getString(R.string.background_refresh_description), true),
                    getMenuItem(KEY_SWIPEABLE_ARTICLES, context.getString(R.string.swipeable_articles_title), context.getString(R.string.swipeable_articles_description), true),
                    getMenuItem(KEY_SHARE_THIS_APP, context.getString(R.string.share_app), null, false),
                    getMenuItem(KEY_PRIVACY_POLICY, context.getString(R.string.privacy), null, false),
                    getMenuItem(KEY_TERM_AND_CONDITIONS, context.getString(R.string.term), null, false),
                    getMenuItem(KEY_SUPPORT, context.getString(R.string.support), null, false),
                    getMenuItem(KEY_VERSION, context.getString(R.string.version), null, false)
            )
        }

        fun getMoreItems(context: Context): List<MenuItem> {
            // A null at any step of the chain, from the response down to the list, falls back to
            // the defaults.
            return if (AlJazeeraApplication.instance.settingResponse?.data?.menus?.more == null){
                getDefaultMoreItems(context)
            }
            else {
                // This is the list object inside the settings response, so the insert below
                // changes the stored list too.
                val moreItems = AlJazeeraApplication.instance.settingResponse?.data?.menus?.more!!
                // The app-local toggles go right after the first two server-provided items
                if (moreItems.size > 2) {
                    // With five server items, the toggles take indices 2 and 3 and the old third
                    // item moves to index 4. With two or fewer items nothing is inserted.
                    moreItems.addAll(
                            2,
                            mutableListOf(
                                    getMenuItem(KEY_BACKGROUND_REFRESH, context.getString(R.string.background_refresh_title), context.getString(R.string.background_refresh_description), true),
                                    getMenuItem(KEY_SWIPEABLE_ARTICLES, context.getString(R.string.swipeable_articles_title), context.getString(R.string.swipeable_articles_description), true)
                            )
                    )
                }
                // Returned whether or not the toggles were added.
                moreItems
            }
        }
    }
}
