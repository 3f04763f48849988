/*
 * Wraps a nullable categories payload and exposes it as a list that is empty when either level is
 * null.
 */
package net.alsatro.english.model.responses

class ArticleResponseModel(var data: Categories? = null) {
    val categories: List<Category>
        get() = if (data != null && data!!.categories != null) {
            data!!.categories!!
        } else emptyList()

    class Categories(var categories: List<Category>? = null)
}
