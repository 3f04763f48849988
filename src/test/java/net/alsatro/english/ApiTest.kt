/*
 * Runs the app's API calls against the stub server that ServedAppTest starts, then checks what
 * comes back: titles read from nested JSON, search results by guid, a 404 turned into a failure,
 * the Authorization header built from VolleyClient's stored keys, and the country code. Each call
 * goes through call, which runs it on the IO dispatcher and keeps idling the main looper, because
 * Volley delivers its answers on that looper and Robolectric runs it only when asked.
 */
package net.alsatro.english

import android.os.Looper
import com.android.volley.Request
import com.lanlenor.volley.base.VolleyClient
import com.lanlenor.volley.request.VolleyJsonObjectRequest
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import net.alsatro.english.api.AJApiService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApiTest : ServedAppTest() {
    /** Runs one call as the app does (a coroutine off the main thread) while the main looper delivers Volley's answer. */
    @OptIn(DelicateCoroutinesApi::class)
    private fun <T> call(block: suspend () -> T): Result<T> {
        // runCatching turns a thrown error, such as the HTTP 404 checked below, into a failed
        // Result, so it does not end the coroutine.
        val answer = GlobalScope.async(Dispatchers.IO) { runCatching { block() } }
        val end = System.currentTimeMillis() + 20000
        while (!answer.isCompleted && System.currentTimeMillis() < end) {
            // Idling lets Volley post its answer; without it the coroutine would wait until the 20
            // s deadline and the call would count as unanswered.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The Deferred has already finished here, so runBlocking only unwraps its Result and does
        // not wait.
        return if (answer.isCompleted) runBlocking { answer.await() } else Result.failure(AssertionError("no answer"))
    }

    @Test
    fun callsReturnWhatTheServerComputed() {
        AppHost().launcher()
        // Walks data, article and title in the detail JSON down to its #cdata-section string.
        fun title(guid: String) = call { AJApiService.getArticleDetails(guid) }.getOrThrow()
            .getJSONObject("data").getJSONObject("article").getJSONObject("title").getString("#cdata-section")
        assertEquals("Coastal towns agree on a shared flood defence plan", title("n-1001"))
        assertEquals("Video: building the new sea wall", title("v-2001"))

        fun search(text: String) = call { AJApiService.search(text) }.getOrThrow()
        assertEquals(listOf("n-1003", "v-2002"), search("satellite").dataNewsList.map { it.guid })
        assertEquals(listOf("n-1001", "v-2001"), search("Coastal").dataNewsList.map { it.guid })
        // A search with no match gives a response whose data is null, not an empty list.
        assertNull(search("zebra").data)

        // The failure's message carries the HTTP status of the unknown guid.
        assertEquals("HTTP 404", call { AJApiService.getArticleDetails("no-such-guid") }.exceptionOrNull()?.message)
    }

    @Test
    fun basicAuthSettingsGiveEachRequestItsAuthorizationHeader() {
        // The password includes ? and > to check how the header encodes such characters.
        VolleyClient.basicAuthKeys = mutableMapOf("enabled" to "true", "username" to "reader", "password" to "s3cret?>")
        try {
            val request = VolleyJsonObjectRequest(Request.Method.GET, server.baseUrl, null, null, {}, null)
            assertEquals("Basic cmVhZGVyOnMzY3JldD8+", request.headers["Authorization"])
        } finally {
            // Cleared in finally so the keys do not reach later tests in this process.
            VolleyClient.basicAuthKeys = null
        }
    }

    @Test
    fun countryCodeIsAskedEvenWithNoServiceKeysStored() {
        assertEquals("GB", call { AJApiService.getCountryCode() }.getOrThrow())
    }
}
