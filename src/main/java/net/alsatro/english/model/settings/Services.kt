/*
 * Groups keys and identifiers for outside services as nested string holders, which Gson fills from
 * JSON keys such as api_key or trackerAPIKey. Every section is nullable, so callers must check for
 * a missing one before reading its fields. UrbanAirship holds a development pair and a production
 * pair, and exposes shortcut getters for them.
 */
package net.alsatro.english.model.settings

import com.google.gson.annotations.SerializedName

class Services(@SerializedName("api") var api: Api? = null,
               @SerializedName("urban_airship") var urbanAirship: UrbanAirship? = null,
               @SerializedName("chartbeat") var chartbeat: Chartbeat? = null,
               @SerializedName("simple_db") var simpleDB: SimpleDB? = null,
               @SerializedName("google") var google: Google? = null,
               @SerializedName("ip_api") var ip_api: IPAPI? = null,
               @SerializedName("brightcove") var brightcove: Brightcove? = null) {

    class Chartbeat(@SerializedName("trackerAPIKey") var trackerAPIKey: String? = null,
                   @SerializedName("trackerAPIDomain") var trackerAPIDomain: String? = null)

    class Brightcove(@SerializedName("accountId") var accountId: String? = null,
                     @SerializedName("policyKey") var policyKey: String? = null)

    class Google(@SerializedName("gcmSender") var gcmSender: String? = null)

    class Api(@SerializedName("api_key") var api_key: String? = null)

    class UrbanAirship(@SerializedName("development") var development: Development? = null,
                       @SerializedName("production") var production: Production? = null) {
        class Production(@SerializedName("appKey") var appKey: String? = null,
                         @SerializedName("appSecret")
                         var appSecret: String? = null)

        class Development(@SerializedName("appKey") var appKey: String? = null,
                          @SerializedName("appSecret") var appSecret: String? = null)

        /**
         * Reads only the production appKey and is null when production or its key is absent;
         * development values are not consulted here.
         */
        val appKey: String?
            get() = production?.appKey ?: null
        /**
         * Follows the same rule as appKey: the production appSecret, or null.
         */
        val appSecret: String?
            get() = production?.appSecret ?: null
    }

    class SimpleDB(@SerializedName("appKey") var appKey: String? = null,
                   @SerializedName("appSecret") var appSecret: String? = null)

    /**
     * Filled from the JSON key named key, while the enclosing property keeps the name ip_api.
     */
    class IPAPI(@SerializedName("key") var key: String? = null)
}
