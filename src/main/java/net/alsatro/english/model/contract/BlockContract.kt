/*
 * Contract holding one column name; it defines no table or URI.
 */
package net.alsatro.english.model.contract

import android.provider.BaseColumns

object BlockContract : ParentContract(), BaseColumns{
    const val LAST_UPDATED_DATE_COLUMN = "lastupdateddate"
}
