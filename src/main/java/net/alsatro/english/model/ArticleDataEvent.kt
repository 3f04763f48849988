/*
 * A mutable holder for an article's author, section, view id and title.
 */
package net.alsatro.english.model

class ArticleDataEvent(
    var author: String? = null,
    var section: String? = null,
    var viewId: String? = null,
    var title: String? = null
)
