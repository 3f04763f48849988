/*
 * Runs one SimpleDB select, put or delete on the IO dispatcher. Set the matching request property
 * before calling the matching execute method. The client is read from
 * AmazonSimpleDBHelper.simpleDB when the instance is created and can be replaced afterwards.
 * Failures are logged and returned as null or false instead of being thrown.
 */
package net.alsatro.english.service.simpledb

import com.amazonaws.AmazonWebServiceRequest
import com.amazonaws.services.simpledb.AmazonSimpleDBClient
import com.amazonaws.services.simpledb.model.DeleteAttributesRequest
import com.amazonaws.services.simpledb.model.Item
import com.amazonaws.services.simpledb.model.PutAttributesRequest
import com.amazonaws.services.simpledb.model.SelectRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

class SimpleDBQuery {
    var query: SelectRequest? = null
    var save: PutAttributesRequest? = null
    var delete: DeleteAttributesRequest? = null
    /**
     * The client is read once at construction, so any endpoint override takes effect as it stood
     * at that moment.
     */
    var simpleDB: AmazonSimpleDBClient? = AmazonSimpleDBHelper.simpleDB

    suspend fun executeGet(): List<Item>? {
        return withContext(Dispatchers.IO) {
            @Suppress("SwallowedException")
            try {
                logRequest(query)
                // With no client the result is null, the same as on failure, so callers cannot
                // tell the two cases apart.
                simpleDB?.select(query)?.items
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
                null
            }
        }
    }

    /**
     * Returns true once putAttributes returns without throwing. A service or network error is
     * caught and gives false.
     */
    suspend fun executePut(): Boolean {
        return withContext(Dispatchers.IO) {
            @Suppress("SwallowedException")
            try {
                logRequest(save)
                // Without a client nothing is saved.
                simpleDB?.putAttributes(save) != null
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
                false
            }
        }
    }

    suspend fun executeDelete(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                logRequest(delete)
                // Without a client nothing is deleted.
                simpleDB?.deleteAttributes(delete) != null
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
                false
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun logRequest(request: AmazonWebServiceRequest?) {
    }

    companion object {
        private val TAG = SimpleDBQuery::class.java.simpleName
    }
}
