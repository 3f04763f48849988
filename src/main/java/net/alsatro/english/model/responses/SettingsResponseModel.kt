/*
 * Gson model of a settings response: a status code plus a Data payload that nests cache, services,
 * layout, menus, styles, access, URLs, views, support, app-update, advertising and survey
 * settings. Each key is matched to its property through @SerializedName, and almost every property
 * is nullable or has a default, so a key missing from the JSON leaves null, false or 0. The only
 * computed logic is UpdatePopup.isRequired, which is derived from type each time it is read.
 * Instances are plain mutable holders, so any caller can change a field after parsing.
 */
package net.alsatro.english.model.responses

import com.google.android.gms.ads.AdSize
import com.google.gson.annotations.SerializedName
import net.alsatro.english.model.Cache
import net.alsatro.english.model.settings.Grid
import net.alsatro.english.model.settings.List
import net.alsatro.english.model.settings.MenuItem
import net.alsatro.english.model.settings.Services
import net.alsatro.english.model.settings.URLS
import net.alsatro.english.util.equalsIgnoreCase

/**
 * Both parameters have defaults, so Kotlin also emits a no-argument constructor; Gson can build
 * the object through it, and a missing "status" then stays 0 and a missing "data" stays null.
 */
class SettingsResponseModel(@SerializedName("status") var status: Int = 0, @SerializedName("data") val data: Data? = null) {
    /**
     * Here List is the imported net.alsatro.english.model.settings.List, not the Kotlin
     * collection, which is why nested classes spell out kotlin.collections.List. styles is an
     * untyped Map<*, *>, so Gson fills it with whatever object shape arrives, and readers must
     * cast its keys and values themselves.
     */
    class Data(@SerializedName("cache") var cache: Cache? = null, @SerializedName("services") var services: Services? = null,
               @SerializedName("grids") var grids: Grid? = null,
               @SerializedName("lists") var lists: List? = null, @SerializedName("menus") var menus: Menus? = null,
               @SerializedName("styles") var styles: Map<*, *>? = null, @SerializedName("access") var access: Access? = null,
               @SerializedName("urls") var urls: URLS? = null, @SerializedName("views") var views: Views? = null,
               @SerializedName("support") var support: Support? = null, @SerializedName("updateApp") var updateApp: UpdateApp? = null,
               @SerializedName("ads") var ads: Advertisement? = null, @SerializedName("surveyMonkey") var surveyMonkey: SurveyMonkey? = null)

    /**
     * All three intervals are kept as strings exactly as sent, so any numeric use needs parsing by
     * the caller, and a value that is not a number surfaces there rather than during
     * deserialization.
     */
    class SurveyMonkey(
            @SerializedName("collectorHash") var collectorHash: String? = null,
            @SerializedName("alertTitleText") var alertTitleText: String? = null,
            @SerializedName("alertBodyText") var alertBodyText: String? = null,
            @SerializedName("afterInstallInterval") var afterInstallInterval: String? = null,
            @SerializedName("afterDeclineInterval") var afterDeclineInterval: String? = null,
            @SerializedName("afterAcceptInterval") var afterAcceptInterval: String? = null)

    /**
     * The keys "config-days" and "expected-date" contain hyphens, which Kotlin identifiers cannot,
     * so the annotations are what link them to configDays and expectedDate. Unlike the other
     * classes, type and configDays have no defaults, so this class has no no-argument constructor.
     */
    class UpdatePopup(@SerializedName("type") var type: String, @SerializedName("config-days") var configDays: Long,
                      @SerializedName("expected-date") var expectedDate: String?) {

        // Computed on every read by passing the literal "require" and type to the project's
        // equalsIgnoreCase helper; nothing is stored, so changing type after parsing changes the
        // result.
        val isRequired: Boolean
            get() = equalsIgnoreCase("require", type)
    }

    /**
     * Only the title style string of the navigation bar is modelled; every level is nullable, so a
     * reader must null-check Views, NavigationBar and Title before reaching style.
     */
    class Views(@SerializedName("navigationBar") var navigationBar: NavigationBar? = null) {
        class NavigationBar( @SerializedName("title") var title: Title? = null) {
            class Title( @SerializedName("style") var style: String? = null)
        }
    }


    /**
     * The qualified kotlin.collections names are needed because the imported settings List would
     * otherwise shadow the collection type. main and profile are read-only lists, while more is a
     * MutableList, so entries can be added or removed in place on the parsed object.
     */
    class Menus(@SerializedName("main") var main: kotlin.collections.List<MenuItem>? = null, @SerializedName("profile") var profile: kotlin.collections.List<MenuItem>? = null, @SerializedName("more") var more: kotlin.collections.MutableList<MenuItem>? = null)

    /**
     * A single nested level wraps the video access settings, so reaching them means passing
     * through two nullable references.
     */
    class Access(@SerializedName("video") var video: Video? = null)

    /**
     * geoBlockedCountries is an untyped map taken as-is from the JSON, so its key and value types
     * are known only at runtime.
     */
    class Video(@SerializedName("cache") var cache: Cache? = null, @SerializedName("geoBlockedCountries") var geoBlockedCountries: Map<*, *>? = null)

    /**
     * Holds only a single nullable support email string.
     */
    class Support(@SerializedName("supportEmail") var supportEmail: String? = null)

    /**
     * shouldUpdate and shouldForce default to false, so a response that omits them asks for no
     * update. The JSON key "updatePopup" lands in the property named updatePop, so the Kotlin name
     * and the key differ.
     */
    class UpdateApp(@SerializedName("version") var version: String? = null, @SerializedName("shouldUpdate") var shouldUpdate: Boolean = false, @SerializedName("shouldForce") var shouldForce: Boolean = false, @SerializedName("updatePopup") var updatePop: UpdatePopup? = null)

    /**
     * Each content section has its own AdUnit under a capitalised JSON key such as "TopStories" or
     * "Article"; a section missing from the JSON gets null rather than a disabled unit, so readers
     * must handle both.
     */
    class Advertisement(@SerializedName("commonUrls") var commonUrls: CommonUrls? = null, @SerializedName("videoAds") var videoAds: VideoAds? = null,
                        @SerializedName("prefix") var prefix: Prefix? = null, @SerializedName("sizes") var sizes: Sizes? = null,
                        @SerializedName("TopStories") var topStories: AdUnit? = null, @SerializedName("LatestNews") var latestNews: AdUnit? = null, @SerializedName("Features") var features: AdUnit? = null,
                        @SerializedName("Opinion") var opinion: AdUnit? = null, @SerializedName("Shows") var shows: AdUnit? = null, @SerializedName("Documentaries") var documentaries: AdUnit? = null,
                        @SerializedName("Watch") var watch: AdUnit? = null, @SerializedName("Browse") var browse: AdUnit? = null, @SerializedName("Collection") var collection: AdUnit? = null,
                        @SerializedName("Article") var article: AdUnit? = null) {

        // Unlike the sibling classes, this one declares its properties in the body and has no
        // constructor parameters, so Gson uses the implicit no-argument constructor and every
        // absent key stays null. Keys are matched exactly as written, including case, spaces and
        // spelling, so a property can be renamed freely but editing a key string silently breaks
        // its mapping.
        class CommonUrls {
            /**
             * The JSON key and the property name differ in form here and in most lines below; code
             * elsewhere refers to the property name, while the server refers to the key.
             */
            @SerializedName("RSS-AljazeeraLens") var AJLens: String? = null
            @SerializedName("RSS-Encyclopedia-aljazeeranetwork") var ajnetwork: String? = null
            @SerializedName("RSS-Al Itjah Almoakes") var alItjah: String? = null
            @SerializedName("rss-alquds") var alQuds: String? = null
            @SerializedName("rss-algeria") var algeria: String? = null
            @SerializedName("RSS-AlMarsad") var almarsad: String? = null
            @SerializedName("RSS-AlMashaa") var almashaa: String? = null
            /**
             * Keys may contain spaces, which is legal in JSON but not in Kotlin names, so only the
             * annotation ties this entry to its property.
             */
            @SerializedName("RSS-reports and analysis") var analysis: String? = null
            @SerializedName("RSS-Archive And History") var archiveHistory: String? = null
            @SerializedName("RSS-Encyclopedia-Army") var army: String? = null
            @SerializedName("article") var article: String? = null
            @SerializedName("RSS-Arts") var arts: String? = null
            @SerializedName("RSS-arts and culture") var artsCulture: String? = null
            @SerializedName("rss-bahrain") var bahrain: String? = null
            @SerializedName("RSS-Latest-News-Basketball-Sport") var basketball: String? = null
            @SerializedName("RSS-Behind News") var behindNews: String? = null
            @SerializedName("RSS-Beyond Authority") var beyondAuthority: String? = null
            @SerializedName("RSS-Black Box") var blackBox: String? = null
            /**
             * Some keys carry no "RSS-" or "rss-" prefix at all, and both cases of the prefix
             * occur, so prefixes cannot be added or stripped by rule.
             */
            @SerializedName("Blogs") var blogs: String? = null
            @SerializedName("Browse") var browse: String? = null
            @SerializedName("RSS-Business-Pioneers") var businessPioneers: String? = null
            @SerializedName("RSS-Century Witness") var centuryWitness: String? = null
            @SerializedName("RSS-Encyclopedia-Characters") var characters: String? = null
            @SerializedName("RSS-Encyclopedia-Cities") var cities: String? = null
            @SerializedName("rss-comoros") var comoros: String? = null
            @SerializedName("RSS-Encyclopedia-Coutries") var courties: String? = null
            /**
             * This key is an identifier-shaped string rather than a readable label; it must be
             * kept character for character, like the other keys of this shape below.
             */
            @SerializedName("657A1089-C517-446D-A128-98813F58ECE2") var crisisYemen: String? = null
            @SerializedName("defaultArticle") var defaultArticle: String? = null
            @SerializedName("defaultCollection") var defaultCollection: String? = null
            @SerializedName("rss-djibouti") var djibouti: String? = null
            @SerializedName("RSS-eBusiness") var eBusiness: String? = null
            @SerializedName("RSS-Economic and People") var economicPeople: String? = null
            @SerializedName("RSS-Encyclopedia-Economy") var economy: String? = null
            @SerializedName("rss-egypt") var egypt: String? = null
            @SerializedName("rss-emirates") var emirates: String? = null
            @SerializedName("RSS-Encyclopedia-Events") var events: String? = null
            @SerializedName("RSS-Expatriates") var expatriates: String? = null
            @SerializedName("RSS-Latest-News-Football-Sport") var football: String? = null
            @SerializedName("RSS-From Washington") var fromWashington: String? = null
            @SerializedName("RSS-Encyclopedia-Health") var health: String? = null
            @SerializedName("RSS-health and medicine") var health_medicine: String? = null
            @SerializedName("RSS-Hidden Is More Immense") var hiddenMoreImmense: String? = null
            @SerializedName("RSS-Human Rights") var humanRights: String? = null
            @SerializedName("RSS-Encyclopedia-Institues") var institues: String? = null
            @SerializedName("RSS-Interactive") var interactive: String? = null
            @SerializedName("RSS-Investigations-Aljazeera") var investigationsAJ: String? = null
            @SerializedName("rss-iraq") var iraq: String? = null
            @SerializedName("RSS-Encyclopedia-Issues") var issues: String? = null
            @SerializedName("C6A8342B-FF16-4B7F-A977-E30EA711B7B7") var jerusalem: String? = null
            @SerializedName("rss-jordan") var jordan: String? = null
            @SerializedName("B04B5FCC-15F5-4012-8B0D-23E78DA39C45") var khashoggi: String? = null
            @SerializedName("rss-kuwait") var kuwait: String? = null
            @SerializedName("rss-lebanon") var lebanon: String? = null
            @SerializedName("rss-libya") var libya: String? = null
            @SerializedName("RSS-LifeStyle") var lifestyle: String? = null
            @SerializedName("rss-mauritania") var mauritania: String? = null
            @SerializedName("RSS-Latest-News-MechanicalSports-Sport") var mechanical: String? = null
            @SerializedName("RSS-miscellaneous") var misc: String? = null
            @SerializedName("rss-morocco") var morocco: String? = null
            @SerializedName("RSS-Encyclopedia-Movement") var movement: String? = null
            @SerializedName("RSS-News-Race") var newsRace: String? = null
            @SerializedName("RSS-No Limits") var noLimits: String? = null
            @SerializedName("rss-oman") var oman: String? = null
            @SerializedName("Opinion") var opinion: String? = null
            @SerializedName("RSS-Encyclopedia-Organizations") var organizations: String? = null
            @SerializedName("RSS-Latest-News-Other-Sport") var otherSport: String? = null
            @SerializedName("RSS-Outside The Text") var outsideText: String? = null
            @SerializedName("rss-palestine") var palestine: String? = null
            @SerializedName("RSS-Politics") var politics: String? = null
            @SerializedName("RSS-Private Investigation") var privateInvestigation: String? = null
            @SerializedName("rss-qatar") var qatar: String? = null
            @SerializedName("38F4F37B-07BA-44D2-9DA2-51102BFA6F25") var qatarBlockade: String? = null
            @SerializedName("RSS-Rest-Of-The-Story") var restStory: String? = null
            @SerializedName("rss-saudiarabia") var saudiarabia: String? = null
            @SerializedName("RSS-Science") var science: String? = null
            @SerializedName("RSS-ScienceAndTechnology") var scienceTech: String? = null
            @SerializedName("RSS-Smart Life") var smartlife: String? = null
            @SerializedName("rss-somalia") var somalia: String? = null
            @SerializedName("RSS-Special Interview") var specialInterview: String? = null
            @SerializedName("RSS-Special Programs") var specialPrograms: String? = null
            @SerializedName("rss-sudan") var sudan: String? = null
            @SerializedName("rss-syria") var syria: String? = null
            @SerializedName("RSS-Latest-News-Tennis-Sport") var tennis: String? = null
            @SerializedName("RSS-The-Interview") var theInterview: String? = null
            @SerializedName("RSS-Today Interview") var todayInterview: String? = null
            @SerializedName("TopStories") var topStories: String? = null
            @SerializedName("rss-tunisia") var tunisia: String? = null
            @SerializedName("EC69DA49-1055-4F13-B21A-5798B35A0B11") var warSyria: String? = null
            @SerializedName("Watch") var watch: String? = null
            @SerializedName("RSS-Women") var women: String? = null
            @SerializedName("rss-yamen") var yamen: String? = null
            @SerializedName("RSS-Zero Distance") var zeroDistance: String? = null
            @SerializedName("RSS-Zimam") var zimam: String? = null
        }

        // The phone and tablet prefixes are separate nullable strings, so a reader picks one by
        // device class and must handle either one being absent.
        class Prefix(@SerializedName("phone") var phone: String? = null, @SerializedName("tablet") var tablet: String? = null)

        // Live stream, shows and VOD each get their own nullable string, so any of the three can
        // be missing independently.
        class VideoAds(@SerializedName("liveStream") var liveStream: String? = null, @SerializedName("shows") var shows: String? = null,
                       @SerializedName("vod") var vod: String? = null)

        // Sizes are split first by device class and then by page type, so four string values in
        // total are possible, each one nullable.
        class Sizes(@SerializedName("phone") var phone: Size? = null, @SerializedName("tablet") var tablet: Size? = null) {
            /**
             * collection and article are size strings kept as text and are not turned into AdSize
             * objects here.
             */
            class Size(@SerializedName("collection") var collection: String? = null, @SerializedName("article") var article: String? = null)
        }

        // enabled defaults to false and the two integer positions default to 0, so a unit that
        // omits them is off and has both counts at zero. adSize is the only property without
        // @SerializedName and holds the Google Mobile Ads AdSize type rather than a plain JSON
        // value.
        class AdUnit(@SerializedName("size") var size: String? = null, @SerializedName("enabled") var enabled: Boolean = false,
                     @SerializedName("url") var url: String? = null, @SerializedName("elementsToSkip") var elementsToSkip: Int = 0,
                     @SerializedName("startingPosition") var startingPosition: Int = 0,
                     var adSize: AdSize? = null)
    }
}
