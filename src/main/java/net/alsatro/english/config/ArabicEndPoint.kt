/*
 * Declares string keys for REST requests, each equal to its own name. A VolleyRestMethod
 * annotation on each key gives the HTTP method, the content type, and either a full host URL or a
 * path. Every request here is a GET that expects JSON. Host entries name a complete address, while
 * every path entry starts with :apikey and stays relative.
 */
package net.alsatro.english.config

import com.lanlenor.volley.annotations.VolleyRestMethod

class ArabicEndPoint {
    companion object {

        /**
         * Settings and services use full host URLs rather than paths, so they carry no
         * colon-prefixed segments.
         */
        @VolleyRestMethod(
            method = "GET",
            contentType = "application/json",
            host = "https://api.example/apikey=API_KEY_PLACEHOLDER/format=json/apps/appv2/aja/v2configandroid/list"
        )
        val API_SETTINGS = "API_SETTINGS"

        @VolleyRestMethod(
            method = "GET",
            contentType = "application/json",
            host = "https://api.example/apikey=API_KEY_PLACEHOLDER/format=json/apps/appv2/aja/keysAndroid/1"
        )
        val API_SERVICES = "API_SERVICES"

        @VolleyRestMethod(
            method = "GET",
            contentType = "application/json",
            path = ":apikey/format=json/apps/vendor/aja/storiesv2/home")
        val API_NEWS_FEED = "API_NEWS_FEED"

        @VolleyRestMethod(
            method = "GET",
            contentType = "application/json",
            path = ":apikey/format=json/apps/vendor/aja/epg/schedule")
        val API_SCHEDULE_NEWS = "API_SCHEDULE_NEWS"

        /**
         * Detail and collection requests both end their path in an :id segment.
         */
        @VolleyRestMethod(
            method = "GET",
            contentType = "application/json",
            path = ":apikey/format=json/apps/vendor/aja/articledetailsv2/:id")
        val API_NEWS_DETAIL = "API_NEWS_DETAIL"

        @VolleyRestMethod(
            method = "GET",
            contentType = "application/json",
            path = ":apikey/format=json/apps/vendor/aja/browse/list")
        val API_BROWSE = "API_BROWSE"

        @VolleyRestMethod(
            method = "GET",
            contentType = "application/json",
            path = ":apikey/format=json/apps/vendor/aja/watch/list")
        val API_WATCH = "API_WATCH"

        /**
         * Unlike the other paths, everything after vendor is the single :value segment.
         */
        @VolleyRestMethod(
            method = "GET",
            contentType = "application/json",
            path = ":apikey/format=json/apps/vendor/:value")
        val API_ALTERNATIVE_WATCH = "API_ALTERNATIVE_WATCH"

        /**
         * This entry uses a different, plain http host and asks only for the countryCode field.
         */
        @VolleyRestMethod(
            method = "GET",
            contentType = "application/json",
            host = "http://ip-api.com/json?fields=countryCode")
        val API_GEOCODER = "API_GEOCODER"

        @VolleyRestMethod(
            method = "GET",
            contentType = "application/json",
            path = ":apikey/format=json/apps/vendor/aja/collection/:id"
        )
        val API_COLLECTIONS = "API_COLLECTIONS"

        /**
         * The search path ends in a :search segment.
         */
        @VolleyRestMethod(
            method = "GET",
            contentType = "application/json",
            path = ":apikey/format=json/apps/vendor/aja/search/:search")
        val API_SEARCH = "API_SEARCH"

    }
}
