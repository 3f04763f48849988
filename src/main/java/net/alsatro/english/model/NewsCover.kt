/*
 * Holds the fields shared by news items, mapped from JSON by Gson through SerializedName. The
 * guid, sectionTitle and blocked getters replace null with an empty string or list.
 * nameCDataSection reads and writes the CDATA text inside the nested Name object, so a write only
 * takes hold once name is set.
 */
package net.alsatro.english.model

import com.google.gson.annotations.SerializedName

import net.alsatro.english.model.article.ArticleOffline
import net.alsatro.english.model.article.Author

open class NewsCover() {

    @SerializedName("guid")
    var guid: String? = null
        get() {
            return field ?: ""
        }
        set(value) {
            field = value
        }

    @SerializedName("name")
    var name: Name? = null

    var nameCDataSection: String
         get() {
             // Reads "" when name or its text is null.
             return name?.cdataSection ?: ""
         }
         set(value) {
            name?.cdataSection = value
         }

    /**
     * Class to represent the <name> tag in the json response.
     * The <name> tag has the following format
     * <name>
     *     <![CDATA[section_title]]>
     * </name>
     */
    class Name(@SerializedName("#cdata-section") var cdataSection: String? = null) {

    }

    @SerializedName("imageURL")
    var imageUrl: String? = null

    @SerializedName("contentType")
    var contentType: String? = null

    var sectionTitle: String? = null
        get() {
            return field ?: ""
        }

    @SerializedName("category")
    var category: String? = null

    @SerializedName("author")
    var author: Author? = null

    @SerializedName("blocked")
    var blocked: List<String>? = null
        get() {
            // A new empty list is returned on each null read; it is not stored.
            return field ?: ArrayList()
        }

    var guids: List<ArticleOffline>? = null
}
