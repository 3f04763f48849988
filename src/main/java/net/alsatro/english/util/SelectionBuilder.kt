package net.alsatro.english.util

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.util.Arrays

/**
 * Helper for building selection clauses for [SQLiteDatabase]. Each
 * appended clause is surrounded by parenthesis and combined using `AND`.
 */
class SelectionBuilder {
    private val mSelection = StringBuilder()
    private val mSelectionArgs = ArrayList<String>()

    private var mTable: String? = null

    private val selection: String
        get() = mSelection.toString()

    private val selectionArgs: Array<String>
        get() {
            return mSelectionArgs.toTypedArray()
        }

    /**
     * Arguments must follow the order of the '?' placeholders across all where() calls, because
     * they are appended in call order.
     */
    fun where(selection: String?, vararg selectionArgs: String): SelectionBuilder {

        if (mSelection.isNotEmpty()) {
            mSelection.append(" AND ")
        }

        mSelection.append("(").append(selection).append(")")
        mSelectionArgs.addAll(selectionArgs)

        return this
    }

    fun table(table: String): SelectionBuilder {
        mTable = table
        return this
    }

    override fun toString(): String {
        return "SelectionBuilder[table=" + mTable + ", selection=" + selection +
                ", selectionArgs=" + Arrays.toString(selectionArgs) + "]"
    }

    /**
     * With no where() calls the selection is empty, so every row of the table matches.
     */
    fun query(db: SQLiteDatabase, columns: Array<String>?, orderBy: String? ): Cursor {
        return db.query(mTable, columns, selection, selectionArgs, null, null, orderBy, null)
    }

    /**
     * Execute an `UPDATE` against the current table matching current
     * selection.
     */
    fun update(db: SQLiteDatabase, values: ContentValues): Int {
        return db.update(mTable, values, selection, selectionArgs)
    }

    /**
     * Execute `DELETE` against the current table matching current
     * selection.
     */
    fun delete(db: SQLiteDatabase): Int {
        return db.delete(mTable, selection, selectionArgs)
    }


}
