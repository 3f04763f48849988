/*
 * Holds one navigation record: item id, title and class, the previous screen's, a scroll
 * percentage and time spent.
 */
package net.alsatro.english.model

data class NavigationTracker(
        var itemID: String? = null,
        var itemTitle: String? = null,
        var itemClass: String? = null,
        var previousScreenID: String? = null,
        var previousScreenTitle: String? = null,
        var previousScreenClass: String? = null,
        var scrollPercentage: Double? = 0.0,
        var timeSpent: Long? = 0L
)
