/*
 * Reads, writes and deletes a user's favourite news entries in the SimpleDB domain user_news
 * through one lazily built client. getUserArticles runs a consistent select for the current user's
 * items, newest timestamp first. getUserList turns those items into FavoritesNews objects, and
 * existUser checks a guid against the same items. registerFavoritesCollections and
 * deleteFavoritesCollections address a single item whose name is Utils.encryptMD5 of the guid
 * followed by the uid, so the same guid and uid always reach the same item. Each call goes through
 * a new SimpleDBQuery, which takes its client from simpleDB here.
 */
package net.alsatro.english.service.simpledb

import android.content.Context

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.simpledb.AmazonSimpleDBClient
import com.amazonaws.services.simpledb.model.Attribute
import com.amazonaws.services.simpledb.model.DeleteAttributesRequest
import com.amazonaws.services.simpledb.model.Item
import com.amazonaws.services.simpledb.model.PutAttributesRequest
import com.amazonaws.services.simpledb.model.ReplaceableAttribute
import com.amazonaws.services.simpledb.model.SelectRequest

import net.alsatro.english.controller.UserController
import net.alsatro.english.model.FavoritesNews
import net.alsatro.english.repository.PreferenceRepository
import net.alsatro.english.util.equalsIgnoreCase
import net.alsatro.english.util.Utils

import timber.log.Timber

object AmazonSimpleDBHelper {
    private val TAG = AmazonSimpleDBHelper::class.java.simpleName
    private const val DOMAIN = "user_news"
    private const val SIMPLEDB_ENDPOINT = "simpledb.endpoint"

    /**
     * The uid is placed inside quotes as the only value of the IN list. The "timestamp is not
     * null" term is needed because SimpleDB only sorts on an attribute that also appears in a
     * predicate.
     */
    private fun getQuery(context: Context): String =
        "SELECT * FROM `$DOMAIN` WHERE userUID in ('" + UserController.getUserPreference(context).uid + "') " +
                "AND timestamp is not null order by timestamp DESC"

    suspend fun getUserArticles(context: Context): List<Item>? {
        // Consistent read makes a just-written or just-deleted item show in the result. The result
        // is null when there is no client or the select fails.
        val selectRequest = SelectRequest(getQuery(context)).withConsistentRead(true)
        return SimpleDBQuery().apply {
            query = selectRequest
        }.executeGet()
    }

    /**
     * True when any item's "guid" attribute equals guid. An item without that attribute compares as
     * "".
     */
    fun existUser(guid: String?, items: List<Item>) = items.firstOrNull {
        it.attributes.getValueAttribute("guid") == guid
    } != null

    /**
     * The name match ignores case, so "GUID" also matches "guid". The first match wins, and a
     * missing attribute yields "".
     */
    private fun List<Attribute>.getValueAttribute(key: String) =
        firstOrNull { it.name.equalsIgnoreCase(key) }?.value ?: ""

    suspend fun deleteFavoritesCollections(userNews: FavoritesNews): Boolean {
        // This must use the same item-name formula as registerFavoritesCollections, or a delete
        // would miss the stored item. A null guid makes !! throw before any request is built.
        val itemName = Utils.encryptMD5(userNews.guid!!) + userNews.uid
        return SimpleDBQuery().apply {
            delete = DeleteAttributesRequest(DOMAIN, itemName)
        }.executeDelete()
    }

    suspend fun registerFavoritesCollections(userNews: FavoritesNews): Boolean {
        val itemName = Utils.encryptMD5(userNews.guid!!) + userNews.uid
        return SimpleDBQuery().apply {
            // Every attribute is built with replace set to true, so saving the same item again
            // overwrites its values instead of adding further values to each attribute.
            save = PutAttributesRequest(DOMAIN, itemName, userAttributes(userNews))
        }.executePut()

    }

    private fun replaceableAttribute(name: String, value: String?) =
        ReplaceableAttribute(name, value, true)

    /**
     * String fields go in as they are, and the other fields are stored as their toString text, so
     * true is stored as "true".
     */
    private fun userAttributes(userNews: FavoritesNews): MutableList<ReplaceableAttribute> =
        mutableListOf(
            replaceableAttribute("userUID", userNews.uid),
            replaceableAttribute("guid", userNews.guid),
            replaceableAttribute("JSONstring", userNews.jsonString),
            replaceableAttribute("mediaType", userNews.mediaType),
            replaceableAttribute("isCollection", userNews.isCollection.toString()),
            replaceableAttribute("shouldSync", userNews.shouldSync.toString()),
            replaceableAttribute("shouldDelete", userNews.shouldDelete.toString()),
            replaceableAttribute("timestamp", userNews.timeStamp.toString())
        )

    /**
     * A null list gives an empty list. Only guid, JSONstring, mediaType and isCollection are read
     * back, so other FavoritesNews fields keep their defaults. isCollection is parsed with toInt,
     * so "1" becomes 1.
     */
    fun getUserList(items: List<Item>?): MutableList<FavoritesNews> {
        val userList: MutableList<FavoritesNews> = mutableListOf()
        items?.let {
            for (item in it) {
                val attribute = item.attributes

                val guid = attribute.getValueAttribute("guid")
                val jsonString = attribute.getValueAttribute("JSONstring")
                val mediaType = attribute.getValueAttribute("mediaType")
                val isCollection = attribute.getValueAttribute("isCollection").toInt()
                userList.add(
                    FavoritesNews(
                        guid = guid,
                        jsonString = jsonString,
                        mediaType = mediaType,
                        isCollection = isCollection
                    )
                )
            }
        }
        return userList
    }

    /**
     * The system property simpledb.endpoint, when set, points the client at another SimpleDB
     * (this machine's) on every use.
     */
    internal val simpleDB: AmazonSimpleDBClient?
        get() = client?.apply { System.getProperty(SIMPLEDB_ENDPOINT)?.let { setEndpoint(it) } }

    /**
     * The client is built on first use from the saved settings' simpleDB keys, in region
     * EU_WEST_1. It is null if any part of the settings chain is null or if building throws.
     * Because lazy caches the result, a null client stays null for the life of the process.
     */
    private val client: AmazonSimpleDBClient? by lazy {
        try {
            val settingPreferences = PreferenceRepository.getSettingPreferences()
            settingPreferences?.data?.services?.simpleDB?.run {
                val awsCredentials = BasicAWSCredentials(this.appKey, this.appSecret)
                AmazonSimpleDBClient(awsCredentials).apply {
                    setRegion(Region.getRegion(Regions.EU_WEST_1))
                }
            }

        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
            null
        }
    }
}
