/*
 * Stateless helpers for an Android news app: a network check, MD5 hex hashing, dp conversion,
 * percent-encoding, system bar styling, ad unit lookup, version comparison and analytics screen
 * names. The ad helpers read the settings response held by the application instance. They turn its
 * ads section into JSON to find an entry by screen or collection name, put the phone or tablet
 * prefix before the URL and map a size name to an AdSize; loadAdUnit then applies the result to an
 * AdView. The only state is a reflective handle to TextLine's static cache, set once in the
 * initializer and read by clearTextLineCache.
 */
package net.alsatro.english.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.brightcove.player.model.Video
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import java.io.UnsupportedEncodingException
import java.lang.reflect.Field
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.abs
import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.model.article.ArticleOffline
import net.alsatro.english.model.article.Image
import net.alsatro.english.model.asJSONObject
import net.alsatro.english.model.responses.SettingsResponseModel
import org.apache.commons.lang3.StringUtils
import org.json.JSONObject
import timber.log.Timber

object Utils {
    private val TAG = Utils::class.java.simpleName

    /*---------------------------------------------------------------------------------------------|
       |  Members variables                                                                          |
       ---------------------------------------------------------------------------------------------*/
    // Tweak to force TextLine to clear its cache and free as much as possible
    private val TEXT_LINE_CACHED: Field?

    init {
        // Stays null if the class or field lookup throws, so TEXT_LINE_CACHED ends up null and
        // clearTextLineCache does nothing.
        var cachedField: Field? = null
        try {
            val textLine = Class.forName("android.text.TextLine")
            cachedField = textLine.getDeclaredField("sCached")
            // The field is private and static, so it must be made accessible before
            // clearTextLineCache can read it with get(null).
            cachedField.isAccessible = true
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }

        TEXT_LINE_CACHED = cachedField
    }


    /**
     * Returns false for a null context, a missing ConnectivityManager, no active network, or any
     * exception during the lookup; returns true only when the active network reports connected.
     */
    fun isNetworkConnected(context: Context?): Boolean {
        var connected = false
        try {
            val cm =
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            cm ?: return false
            val netInfo = cm.activeNetworkInfo
            connected = netInfo != null && netInfo.isConnected
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }

        return connected
    }

    /**
     * Hashes the text's bytes in the platform default charset and returns lowercase hex; if MD5 is
     * not available, the input is returned unchanged.
     */
    fun encryptMD5(text: String): String {
        var passwordHash = text
        try {
            val messageDigest =
                MessageDigest.getInstance("MD5")
            messageDigest.update(text.toByteArray())

            val sb = StringBuilder()
            for (b in messageDigest.digest()) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps exactly two and
                // keeps leading zeros: byte 0x0A gives 0x10A, "10a", then "0a".
                sb.append(((b.toInt() and 0xFF) + 0x100).toString(16).substring(1))
            }
            passwordHash = sb.toString()
        } catch (ex: NoSuchAlgorithmException) {
            Timber.tag(TAG).e(ex)
        }

        return passwordHash
    }

    /**
     * applyDimension multiplies by the display density and toInt truncates: 10 dp at density 2.75
     * gives 27.5, returned as 27.
     */
    fun dpToPx(dp: Int, context: Context): Int {
        val resources = context.resources
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources
                .displayMetrics
        ).toInt()
    }

    /*---------------------------------------------------------------------------------------------|
       |  Static methods                                                                             |
       ---------------------------------------------------------------------------------------------*/
    fun stringByAddingPercentEscapesUsingEncoding(input: String): String {
        // Works on UTF-8 bytes one at a time, so a multi-byte character becomes several escapes:
        // "é" is bytes C3 A9 and comes out as "%C3%A9".
        try {
            val utf8 = input.toByteArray(charset("UTF-8"))
            val sb = StringBuilder(utf8.size)
            for (b in utf8) {
                var c = b.toInt()
                // Kotlin bytes are signed; adding 256 turns -61 back into 195 (0xC3), so the range
                // checks and the hex format see the unsigned value.
                if (c < 0) {
                    c += 256
                }
                // percent-encode control, non-ASCII and URL-unsafe characters
                if (c <= 32 || c >= 127 || c == 34 || c == 37 || c == 60 || c == 62 || c == 32 || c == 91 || c == 92 || c == 93 || c == 94 || c == 96 || c == 123 || c == 124 || c == 125) {
                    // Two uppercase hex digits after '%': a space (32) becomes "%20" and '%' (37)
                    // becomes "%25".
                    sb.append(String.format("%%%02X", c))
                } else {
                    // Every other byte is printable ASCII and is kept as is, for example letters,
                    // digits, '/', '?' and '='.
                    sb.append(c.toChar())
                }
            }
            return sb.toString()
        } catch (uee: UnsupportedEncodingException) {
            throw RuntimeException("Java platforms are required to support UTF-8")
        }
    }

    /**
     * Reads the static array through the reflected field and sets each slot to null; if the field
     * was never found or reading it throws, cache is null and nothing is cleared.
     */
    fun clearTextLineCache() {
        val cache = try {
            TEXT_LINE_CACHED?.get(null)
        } catch (ignored: Exception) {
            null
        }
        if (cache != null) {
            val len = java.lang.reflect.Array.getLength(cache)
            for (i in 0..<len) {
                java.lang.reflect.Array.set(cache, i, null)
            }
        }
    }

    /**
     * Only the listed density buckets have their own factors, smaller for lower densities. Any
     * densityDpi not listed, such as 420, falls to the else branch and gets 1.0.
     */
    fun getMultiplierFactorAccordingToDensity(context: Context): Float {
        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return when (displayMetrics.densityDpi) {
            DisplayMetrics.DENSITY_LOW -> // 120
                0.7f

            DisplayMetrics.DENSITY_MEDIUM -> // 160
                0.75f

            DisplayMetrics.DENSITY_HIGH -> // 240
                0.8f

            DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_XXHIGH -> // 320, 480
                0.9f

            DisplayMetrics.DENSITY_400,  // 400
            DisplayMetrics.DENSITY_280,  // 280
            DisplayMetrics.DENSITY_260,  // 260
            DisplayMetrics.DENSITY_XXXHIGH // 640
                -> 1.0f

            else -> 1.0f
        }
    }

    /**
     * Only single spaces are replaced: "a b c" becomes "a%20b%20c". Null input returns null.
     */
    fun encodeUrl(value: String?): String? {
        var encodedUrl: String? = null
        try {
            if (value != null) {
                encodedUrl = value.replace(" ".toRegex(), "%20")
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }

        return encodedUrl
    }

    /**
     * Acts only on API 26 and above: it sets both bars white and asks for dark icons on both.
     * Assigning systemUiVisibility replaces any flags set earlier rather than adding to them. The
     * context must be non-null on those API levels because of the !!.
     */
    fun setLightSystemNavigationBar(window: Window, context: Context?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val backgroundColor = ContextCompat.getColor(context!!, R.color.white)
            window.navigationBarColor = backgroundColor
            window.statusBarColor = ContextCompat.getColor(context, R.color.white)
            // set status uses dark icons if light status bar is used
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val view = window.decorView
            view.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
    }


    /**
     * Acts only on API 23 to 25, so a caller can call both this and setLightSystemNavigationBar
     * and at most one of them changes the window.
     */
    fun setLightSystemStatusBar(window: Window, context: Context?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val backgroundColor = ContextCompat.getColor(context!!, R.color.white)
            window.statusBarColor = backgroundColor
            // set status uses dark icons if light status bar is used
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val view = window.decorView
            view.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * Returns the position of the first article whose guid matches, e.g. 2 for the third item. It
     * returns 0 both for a null list and for a guid that is not found, so 0 does not prove the
     * first item matched.
     */
    fun getCurrentItemIndex(guids: List<ArticleOffline>?, guid: String?): Int {
        if (guids == null) {
            return 0
        }

        val itemIndex = guids.indexOfFirst{ guid == it.guid }
        return if (itemIndex != -1) itemIndex else 0
    }

    /**
     * Removes spaces from the tab name to build the key into the ads JSON, so "Top Stories" looks
     * up "TopStories". A missing or disabled entry, or any exception while parsing, gives null.
     */
    fun getAdUnitForScreen(tabName: String): SettingsResponseModel.Advertisement.AdUnit? {
        val adName = tabName.replace(" ".toRegex(), "")
        var adUnit: SettingsResponseModel.Advertisement.AdUnit? = null
        try {
            val settingsResponse = AlJazeeraApplication.instance?.settingResponse
            val ads = settingsResponse?.data?.ads
            val adJSON = ads.asJSONObject()
            if (adJSON != null && adJSON.has(adName)) {
                val adJSONObject = adJSON.get(adName) as JSONObject
                val adJSONString = adJSONObject.toString()
                val parsedAdUnit = Gson().fromJson(adJSONString, SettingsResponseModel.Advertisement.AdUnit::class.java)
                // Only enabled units get a resolved AdSize and a full URL with the device prefix.
                if (parsedAdUnit != null && parsedAdUnit.enabled) {
                    val adSize = getAdSize(settingsResponse!!, parsedAdUnit.size)
                    parsedAdUnit.adSize = adSize
                    val url = getFullAdUrl(settingsResponse, parsedAdUnit.url)
                    parsedAdUnit.url = url
                    adUnit = parsedAdUnit
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }

        return adUnit
    }

    @JvmStatic
    fun getAdUnit(collectionName: String?, isCollection: Boolean): SettingsResponseModel.Advertisement.AdUnit? {
        // convert Arabic section name to English
        var collectionName = collectionName
        // getNameForAdUnit returns null for unknown titles, so the elvis keeps the caller's name
        // in that case.
        collectionName = getNameForAdUnit(collectionName) ?: collectionName
        var adUnit: SettingsResponseModel.Advertisement.AdUnit? = null
        try {
            val settingsResponse = AlJazeeraApplication.instance?.settingResponse
            if (settingsResponse != null) {
                val ads = settingsResponse?.data!!.ads!!
                // Picks the collection or the article unit from the settings, then fills in its
                // URL and size below.
                val collectionAdUnit = if (isCollection) ads.collection else ads.article
                // A missing unit throws IllegalArgumentException here; the catch below logs it and
                // the method returns null.
                requireNotNull(collectionAdUnit)
                if (collectionAdUnit.enabled) {
                    collectionAdUnit.url = getAdUrlForCollection(settingsResponse, collectionName, isCollection)
                    collectionAdUnit.adSize = getAdSize(settingsResponse!!, collectionAdUnit.size)
                    adUnit = collectionAdUnit
                } else {
                    adUnit = null
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }

        return adUnit
    }

    /**
     * Chooses one of four URL paths. A collection listed in the common URLs uses its own value,
     * and an unlisted collection uses defaultCollection. An article from a listed collection puts
     * that collection's value into the article template at {PreviousScreen}. An article from an
     * unlisted collection tries the url of the matching ads entry, and otherwise uses
     * defaultArticle. The result always gets the device prefix.
     */
    private fun getAdUrlForCollection(settingsResponse: SettingsResponseModel, collectionName: String?, isCollection: Boolean): String? {
        val ads = settingsResponse.data!!.ads
        val urls = ads!!.commonUrls
        var constructedUrl: String? = null

        val urlsJSON = urls.asJSONObject()
        if (urlsJSON != null && urlsJSON.has(collectionName)) {
            if (isCollection) {
                // Collection Ad unit URL stored under the collection name
                constructedUrl = urlsJSON.optString(collectionName)
            } else {
                // Construct Article Ad unit URL
                if(urls?.article != null) {
                    val partialUrl = urlsJSON.getString(collectionName)
                    // With template "art/{PreviousScreen}/unit" and collection value "sport", this
                    // gives "art/sport/unit".
                    constructedUrl = urls.article!!.replace("{PreviousScreen}", partialUrl)
                }
            }
        } else {
            if (isCollection) {
                // In case of a collection without its own entry in the common URLs
                constructedUrl = urls?.defaultCollection
            } else {
                // In case of an article without its own entry in the common URLs
                // try to create Article Ad unit URL from the ad unit of the collection it came from
                val articleUrl = settingsResponse.data
                val articleAdsJSON = articleUrl?.ads.asJSONObject()
                val collectionId = collectionName?.replace(" ".toRegex(), "")
                // This matches the key format of getAdUnitForScreen: the collection name with its
                // spaces removed, looked up in the ads section.
                if (articleAdsJSON != null && articleAdsJSON.has(collectionId)) {
                    val adJSONObject = articleAdsJSON.get(collectionId) as JSONObject
                    val urlFromArticleAdsJSON = adJSONObject.optString("url")
                    if(urlFromArticleAdsJSON != null && urls?.article != null) {
                        constructedUrl = urls.article!!.replace("{PreviousScreen}", urlFromArticleAdsJSON)
                    }
                } else {
                    // default URL
                    constructedUrl = urls?.defaultArticle
                }
            }
        }
        return getFullAdUrl(settingsResponse, constructedUrl)
    }


    /**
     * Plain concatenation of the phone or tablet prefix, chosen by ScreenController.isTablet(),
     * and the given URL. Throws if the ads section or the prefix is missing, which callers catch.
     */
    private fun getFullAdUrl(settingsResponse: SettingsResponseModel, urlFromAdObject: String?): String {
        val ads = settingsResponse.data!!.ads
        val urlPrefix = ads!!.prefix
        val prefix = if (ScreenController.isTablet()) urlPrefix!!.tablet else urlPrefix!!.phone
        return prefix + urlFromAdObject
    }

    /**
     * Looks up the size name in the phone or tablet sizes map. "medium" gives MEDIUM_RECTANGLE,
     * "leaderboard" gives LEADERBOARD, and anything else gives BANNER, including a missing name,
     * for which optString returns "".
     */
    private fun getAdSize(settingsResponse: SettingsResponseModel, sizeName: String?): AdSize {
        val ads = settingsResponse.data?.ads
        val sizes = ads?.sizes
        val adSize: String?
        val sizesJSONObject: JSONObject? = if (ScreenController.isTablet()) {
            sizes?.tablet.asJSONObject()
        } else {
            sizes?.phone.asJSONObject()
        }

        adSize = sizesJSONObject?.optString(sizeName)
        when (adSize) {
            "medium" -> return AdSize.MEDIUM_RECTANGLE
            "leaderboard" -> return AdSize.LEADERBOARD
        }
        return AdSize.BANNER
    }

    /**
     * Copies the resolved size and the full URL, used as the ad unit id, onto the view, then
     * requests an ad with a default request.
     */
    fun loadAdUnit(context: Context, adView: AdView, adUnit: SettingsResponseModel.Advertisement.AdUnit) {
        adView.adSize = adUnit.adSize
        adView.adUnitId = adUnit.url
        val adRequest = AdRequest.Builder()

        adView.loadAd(adRequest.build())
    }

    /**
     * Uses a fixed medium rectangle size whatever the settings say, and the given URL as the unit
     * id.
     */
    fun loadAdUnit(context: Context, adView: AdView, adUnitUrl: String?) {
        adView.adSize = AdSize.MEDIUM_RECTANGLE
        adView.adUnitId = adUnitUrl
        val adRequest = AdRequest.Builder()
        adRequest.addTestDevice("YOUR_TEST_DEVICE_ID")

        adView.loadAd(adRequest.build())
    }

    /**
     * Hashes the device's ANDROID_ID with MD5 and uppercases the hex before registering it as a
     * test device; any failure is logged and the builder is left unchanged.
     */
    private fun addMeAsTestDevice(context: Context, adRequest: AdRequest.Builder) {
        try {
            val android_id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

            val deviceId = md5(android_id)?.uppercase()

            if (deviceId != null) {
                adRequest.addTestDevice(deviceId)
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
    }

    /**
     * Only two exact titles are mapped, to "Browse" or "TopStories"; any other non-null title
     * gives null, and null gives null.
     */
    private fun getNameForAdUnit(title: String?): String? {
        var title = title
        if (title != null) {
            title = if (title == "\u0627\u0644\u0628\u0648\u0627\u0628\u062a") "Browse" else (if (title == "\u0623\u0647\u0645 \u0627\u0644\u0623\u062e\u0628\u0627\u0631") "TopStories" else null)
        }
        return title
    }

    /**
     * Same hex output as encryptMD5, but it hashes UTF-8 bytes and returns null on any failure,
     * including null input through the !!.
     */
    private fun md5(s: String?): String? {
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(s!!.toByteArray(Charset.forName("UTF-8")))
            val messageDigest = digest.digest()

            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                // Setting bit 0x100 gives a three-digit hex string, and substring(1, 3) keeps the
                // low two digits with their leading zero.
                val h = Integer.toString((aMessageDigest.toInt() and 0xFF) or 0x100, 16)
                hexString.append(h.substring(1, 3))
            }
            return hexString.toString()
        } catch (ignored: Exception) {
        }

        return null
    }

    /**
     * True only when the settings ask for an update and versionCompare reports the installed
     * versionName as older (result 2). Missing data or a parse error throws inside the try, is
     * logged, and gives false.
     */
    fun isAppUpdateAvailable(): Boolean {
        val settingsResponse = AlJazeeraApplication.instance?.settingResponse

        if (settingsResponse != null) {
            try {
                val updateApp = settingsResponse.data!!.updateApp!!

                if (updateApp.shouldUpdate) {
                    val version = updateApp.version
                    val application = AlJazeeraApplication.instance
                    val pinfo = application.packageManager.getPackageInfo(application.packageName, 0)
                    val currentAppVersion = pinfo.versionName

                    // If current version installed is older than the suggested one on the message we are showing.
                    val versionCompareResult = versionCompare(currentAppVersion, version)
                    if (versionCompareResult == 2) {
                        return true
                    }
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
        }

        return false
    }

    /**
     * Reports only the shouldForce flag; unlike isAppUpdateAvailable, it does not compare
     * versions.
     */
    fun getShouldForceUpdate(): Boolean {
        val settingsResponse = AlJazeeraApplication.instance?.settingResponse

        if (settingsResponse != null) {
            try {
                val updateApp = settingsResponse.data!!.updateApp!!
                if (updateApp.shouldForce) {
                    return true
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
        }

        return false
    }

    // @Returns
    //
    // 0: if versions are equal
    // 1: if version1 > version2
    // 2: if version1 < version2
    // -1: if no part differs numerically
    //
    fun versionCompare(version1: String, version2: String?): Int {
        var v1Value = version1
        var v2Value = version2

        // Counts the dots to see whether both versions have the same number of parts. Example:
        // "2.1" vs "2.1.3" differ by one, so the first becomes "2.1.0".
        val dotsCountV1 = StringUtils.countMatches(v1Value, ".")
        val dotsCountV2 = StringUtils.countMatches(v2Value, ".")

        // Pad the version with fewer parts with ".0" parts
        if (dotsCountV1 != dotsCountV2) {
            val diff: Int = abs(dotsCountV1 - dotsCountV2)
            if (dotsCountV1 > dotsCountV2) {
                v2Value += ".0".repeat(diff)
            } else {
                v1Value += ".0".repeat(diff)
            }
        }

        // After padding, "3.2" and "3.2.0" are the same string and return 0 without parsing.
        if (v1Value == v2Value) return 0

        val vals1 = StringUtils.split(v1Value, ".")
        val vals2 = StringUtils.split(v2Value, ".")

        var i = 0

        // This is done to enable versions with alphabetical characters eg: 1.9.a
        while (i < vals1.size) {
            var v1SecondsLetterValue = ""
            for (ch in vals1[i].toCharArray()) {
                val chValue = if (ch.isLetter()) {
                    // A letter is replaced by its two-digit position counted from 'a': 'a' gives
                    // "01", 'i' gives "09", 'z' gives "26". Digits are kept, so the part "9a"
                    // becomes "901".
                    val number = ch.code - 97 + 1
                    if (number < 10) "0$number" else number.toString()
                        .uppercase()
                } else {
                    ch.toString()
                }

                v1SecondsLetterValue += chValue
            }

            var v2SecondsLetterValue = ""

            for (ch in vals2[i].toCharArray()) {
                val chValue = if (ch.isLetter()) {
                    val number = ch.code - 97 + 1
                    if (number < 10) "0$number" else number.toString()
                        .uppercase()
                } else {
                    ch.toString()
                }

                v2SecondsLetterValue += chValue
            }

            // Prevents versions starting at 0
            vals1[i] = "1$v1SecondsLetterValue"
            vals2[i] = "1$v2SecondsLetterValue"

            // Each part gets a leading "1" before parsing, so "1.9.a" vs "1.9.b" compares third
            // parts 101 and 102 and returns 2. A part too long for Int throws
            // NumberFormatException to the caller.
            val firstVersionString = Integer.parseInt(vals1[i].uppercase())
            val secondVersionString = Integer.parseInt(vals2[i].uppercase())

            if (firstVersionString != secondVersionString) {
                return if (firstVersionString > secondVersionString) {
                    1
                } else {
                    2
                }
            }

            i++
        }

        // Reached only when the strings differ but every part parsed to the same number.
        return -1
    }

    /**
     * A null video uses the given id, possibly printed as "null", with the length limit applied. A
     * video with a non-empty id uses that id with no limit. Otherwise the video's name is used,
     * with the limit.
     */
    fun getScreenNameForVideo(video: Video?, videoId: String?): String? {
        var screenName: String? = "Full screen video"

        if (video == null) {
            screenName = limitScreenNameForFirebase("Full screen video-$videoId")
        } else if (video.id != "") {
            screenName = "Full screen video-" + video.id
        } else {
            try {
                screenName = limitScreenNameForFirebase("Full screen video-" + video.name)
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
        }

        return screenName
    }

    fun getScreenNameForImage(urls: List<Image>?): String? {
        var screenName: String? = "Full screen image"

        if (urls == null || urls.isEmpty()) {
            return screenName
        }

        try {
            val url = urls[0].url
            // The greedy prefix makes group 1 the third segment from the end:
            // "a/media/large/photo.jpg" gives "media". The last two segments must each be at least
            // two characters.
            val p = Pattern.compile(".+/(.+)/.+.+/.+.+$")
            val m = p.matcher((url)!!)
            if (m.find()) {
                screenName = "Full screen image-" + m.group(1)
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }

        return screenName
    }

    /**
     * Adds factory() at index + repeatInterval + 1, then repeats from that new position, so each
     * ad follows repeatInterval items. Example: 10 items, index 0, interval 3: inserts at 4 (size
     * 11), then at 8 (size 12), then stops because 12 is not below 12. It never adds at the very
     * end, and each insert adds one level of recursion.
     */
    fun<T> addAdUnit(factory: () -> T, data: MutableList<T>, index: Int, repeatInterval: Int) {
        val nextPosition = index + repeatInterval + 1

        if (nextPosition < data.size) {
            data.add(nextPosition, factory())
            addAdUnit(factory, data, nextPosition, repeatInterval)
        }
    }

    fun limitScreenNameForFirebase(screenName: String): String? {
        // A name longer than 100 characters is cut to its first 99; one of exactly 100 characters
        // is kept whole.
        return if (screenName.length > 100) {
            screenName.substring(0, 99)
        } else {
            screenName
        }
    }


    fun getTimeSpentInSeconds(startTime: Long): Long {
        // Integer division truncates: 2999 ms elapsed gives 2.
        return (System.currentTimeMillis() - startTime) / 1000
    }

    fun getValueForFirebaseEvent(text: String?): String {
        // "Top Stories" becomes "TOP_STORIES", uppercased in the default locale; null gives an
        // empty string.
        return if (text != null) text.replace(" ", "_").uppercase(Locale.getDefault()) else ""
    }

    /**
     * Picks the selected save icon for true and the dark one otherwise.
     */
    fun getBackgroundFavorites(state: Boolean): Int {
        if (state) {
            return R.drawable.ic_save_selected
        }
        return R.drawable.ic_save_dark
    }
}
