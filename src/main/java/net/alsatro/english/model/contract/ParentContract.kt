package net.alsatro.english.model.contract

import android.net.Uri

open class ParentContract {
    companion object {

        /**
         * Content URIs built here reach only a provider registered under this same authority
         * string.
         */
        const val CONTENT_AUTHORITY = "net.alsatro.arabic.auth"

        val BASE_CONTENT_URI: Uri = Uri.parse("content://" + ParentContract.CONTENT_AUTHORITY)

        const val CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aljazeera.news"

    }
}
