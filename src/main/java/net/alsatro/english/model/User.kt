package net.alsatro.english.model

import java.io.Serializable

/**
 * The user is identified by uid; it is kept as JSON in the preferences.
 */
open class User(
    var uid: String? = null,
    var email: String? = null,
    var nickname: String? = null
) : Serializable
