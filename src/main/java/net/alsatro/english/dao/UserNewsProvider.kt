/*
 * Exposes one SQLite table through the ContentProvider calls and accepts only the favourites URI;
 * any other URI throws IllegalArgumentException before the database is touched. query, update and
 * delete share buildSelection, which checks the URI and wraps the caller's selection, while insert
 * writes straight to the table. Writes notify observers of the URI, and query registers its cursor
 * for those notifications, so open cursors learn about changes. The helper is created in onCreate,
 * and the database is opened on the first read or write.
 */
package net.alsatro.english.dao

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import net.alsatro.english.model.contract.ParentContract
import net.alsatro.english.model.contract.UserNewsContract
import net.alsatro.english.util.SelectionBuilder

/**
 * Serves UserNewsContract.CONTENT_URI (the user's favourites) from a local SQLite table.
 * Selections and their arguments are passed on through SelectionBuilder.
 */
class UserNewsProvider : ContentProvider() {

    /**
     * Null until onCreate succeeds; both database accessors assume that it has.
     */
    private var dbHelper: UserNewsDbHelper? = null

    override fun onCreate(): Boolean {
        // When there is no context, returns false and leaves the helper null.
        dbHelper = UserNewsDbHelper(context ?: return false)
        return true
    }

    override fun getType(uri: Uri): String? {
        // Every accepted URI gets the same MIME type, since only the favourites URI passes the
        // check.
        checkUri(uri)
        return ParentContract.CONTENT_TYPE
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val cursor = buildSelection(uri, selection, selectionArgs)
                .query(readableDatabase(), projection, sortOrder)
        // Ties the cursor to the URI, so the notifyChange calls made by insert, update and delete
        // reach it.
        cursor.setNotificationUri(context?.contentResolver, uri)
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        checkUri(uri)
        // A failed insert throws SQLException instead of returning -1, so observers are notified
        // only for a row that was really added.
        val id = writableDatabase().insertOrThrow(UserNewsContract.TABLE_NAME, null, values)
        notifyChange(uri)
        // The new row id is appended to the base URI, so id 5 gives CONTENT_URI/5.
        return ContentUris.withAppendedId(UserNewsContract.CONTENT_URI, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<String>?): Int {
        val count = buildSelection(uri, selection, selectionArgs)
                .update(writableDatabase(), values ?: ContentValues())
        // When no rows changed, no notification is sent.
        if (count > 0) notifyChange(uri)
        return count
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val count = buildSelection(uri, selection, selectionArgs).delete(writableDatabase())
        if (count > 0) notifyChange(uri)
        return count
    }

    private fun buildSelection(uri: Uri, selection: String?, selectionArgs: Array<String>?): SelectionBuilder {
        checkUri(uri)
        val builder = SelectionBuilder().table(UserNewsContract.TABLE_NAME)
        // Without a selection every row matches.
        if (selection != null) {
            // Null arguments become an empty array, so a selection without ? placeholders still
            // works.
            builder.where(selection, *(selectionArgs ?: emptyArray()))
        }
        return builder
    }

    private fun checkUri(uri: Uri) {
        // UriMatcher returns NO_MATCH for anything other than TABLE_NAME under the authority, and
        // that also fails this check.
        if (uriMatcher.match(uri) != FAVORITES) {
            throw IllegalArgumentException("Unknown uri: $uri")
        }
    }

    private fun readableDatabase(): SQLiteDatabase = dbHelper!!.readableDatabase

    private fun writableDatabase(): SQLiteDatabase = dbHelper!!.writableDatabase

    private fun notifyChange(uri: Uri) {
        context?.contentResolver?.notifyChange(uri, null)
    }

    class UserNewsDbHelper(context: Context) :
            SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(UserNewsContract.SQL_CREATE_ENTRIES)
        }

        /**
         * The favourites are kept in the cloud, so an upgrade rebuilds the local table.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            db.execSQL("DROP TABLE IF EXISTS " + UserNewsContract.TABLE_NAME)
            onCreate(db)
        }
    }

    companion object {
        private const val DATABASE_NAME = "user_news.db"
        /**
         * Raising this number runs onUpgrade, which drops every stored favourite.
         */
        private const val DATABASE_VERSION = 1
        private const val FAVORITES = 1

        /**
         * Built once per process and shared by all instances of the provider.
         */
        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(ParentContract.CONTENT_AUTHORITY, UserNewsContract.TABLE_NAME, FAVORITES)
        }
    }
}
