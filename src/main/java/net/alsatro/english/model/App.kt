/*
 * Gson maps the JSON keys name and url onto these fields.
 */
package net.alsatro.english.model

import com.google.gson.annotations.SerializedName

class App(
    @field:SerializedName("name")
    var name: String? = null,

    @field:SerializedName("url")
    var url: String? = null
)
