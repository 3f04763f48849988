/*
 * Uses Java serialization to save one object per key into an app-private file named after the key,
 * and to read it back. Each write replaces the earlier file and passes IOException to the caller.
 */
package net.alsatro.english.util

import android.content.Context
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import timber.log.Timber

class InternalStorage {
    companion object {
        private val TAG = InternalStorage::class.java.simpleName

        @Throws(IOException::class)
        fun writeObject(context: Context, key: String, obj: Any?) {

            ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE)).use { it.writeObject(obj) }
        }

        fun readObject(context: Context, key: String): Any? {
            try {
                // Any failure, such as a missing file or a class mismatch, is logged and becomes
                // null, the same as a stored null.
                ObjectInputStream(context.openFileInput(key)).use { return it.readObject() }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
                return null
            }

        }
    }
}
