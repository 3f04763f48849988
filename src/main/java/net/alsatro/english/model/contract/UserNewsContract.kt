/*
 * Describes the "favorites" SQLite table behind the content provider: its column names, a content
 * URI and the CREATE TABLE statement. Rows are keyed by an integer _id, and guid is unique.
 */
package net.alsatro.english.model.contract

import android.net.Uri
import android.provider.BaseColumns

object UserNewsContract : ParentContract(), BaseColumns {
    const val TABLE_NAME = "favorites"
    const val GUID_COLUMN = "guid"
    const val USER_UID_COLUMN = "userUID"
    const val JSON_STRING_COLUMN = "JSONstring"
    const val MEDIA_TYPE_COLUMN = "mediaType"
    const val IS_COLLECTION_COLUMN = "isCollection"
    const val TIME_STAMP = "timestamp"
    const val SHOULD_SYNCED_ON_CLOUD_COLUMN = "shouldSync"
    const val SHOULD_DELETED_ON_CLOUD_COLUMN = "shouldDelete"

    val CONTENT_URI: Uri = ParentContract.BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build()

    /**
     * guid, userUID, JSONstring and mediaType have no declared type, so SQLite gives them BLOB
     * affinity. The UNIQUE guid makes a second insert with the same guid fail with a constraint
     * error.
     */
    const val SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME + " " +
            " (" +
            BaseColumns._ID + " " + " INTEGER PRIMARY KEY," +
            "\n                                " +
            UserNewsContract.GUID_COLUMN + " " + " UNIQUE, " +
            UserNewsContract.USER_UID_COLUMN + ", " +
            UserNewsContract.JSON_STRING_COLUMN + "," +
            "\n                                " +
            UserNewsContract.MEDIA_TYPE_COLUMN + ", " +
            UserNewsContract.IS_COLLECTION_COLUMN + " " + " INTEGER," +
            "\n                                " +
            UserNewsContract.SHOULD_SYNCED_ON_CLOUD_COLUMN + " INTEGER," +
            "\n                                " +
            UserNewsContract.SHOULD_DELETED_ON_CLOUD_COLUMN + " INTEGER, " +
            UserNewsContract.TIME_STAMP + " " + " INTEGER)"


}
