/*
 * Holds the shared constants the app reads as keys and identifiers: bundle, intent and preference
 * keys, broadcast flags, JSON field names for article content blocks, analytics event names and
 * screen ids, and the card view types for feeds. It contains no logic, and every member is static,
 * so callers reach values through the class name. Several groups must agree with each other: the
 * card strings in VIEW_TYPE_STRING are built from the STORY_TYPE, STORY_MODE and LAYOUT_TYPE
 * values, and each of those card strings has an integer card type of the same name. Static final
 * strings and ints are inlined into the classes that read them, so changing a value takes effect
 * only after those classes are recompiled.
 */
package net.alsatro.english.util;

/**
 * Declares no constructor, so Java supplies a public no-argument one, but the class has no
 * instance state and is read only through its statics. KEY_FRAGMENT is the one enum with lowercase
 * constants: name() returns text such as top_stories, and valueOf only accepts that exact
 * lowercase spelling, throwing IllegalArgumentException for TOP_STORIES.
 */
public class Constants {

    //Fragments
    public enum KEY_FRAGMENT{profile,top_stories,watch,browse,about_us,favourites,topics,logout,settings,more}

    //Network Init
    public static final int CACHE_UPDATE = 1;

    /**
     * Titles held as literal text rather than resources, so they do not change with locale. The
     * first is in Arabic script and the second in English, and any comparison against either must
     * match exactly.
     */
    public static final String ARABIC_TITLE_CONSTANT = "المواضيع المميزة";
    public static final String ALL_SHOWS_TITLE = "All Shows";

    public static final int POSITION_ZERO = 0;

    public static final String RTL_SUPPORT = "rtl";

    //Database
    public static final String REFRESH_DATE = "refresh_date";

    // url request
    public static final String REQUEST_DATA = "data";
    /**
     * Lowercase request field names; like every string here, lookups match only the exact value,
     * including case.
     */
    public static final String REQUEST_API_KEY = "apikey";

    //Constants for breaking news
    public static final String NEWS_ERROR_FLAG = "NEWS_ERROR_FLAG";

    //User broadcast
    public static final String USER_BROADCAST_FLAG = "operation";
    /**
     * The broadcast flag key is the literal operation rather than a name derived from the field,
     * so a receiver must read extras under that exact string.
     */
    public static final String USER_BROADCAST_MESSAGE = "user_message";

    //Settings Flag
    public static final String APP_SETTING_STATUS_EXPIRED = "APP_SETTING_STATUS_EXPIRED";

    //Update Date & Config notification
    public static final String APP_WATCH_DATE_UPDATE = "APP_HOME_DATE_UPDATE";
    /**
     * APP_WATCH_DATE_UPDATE above holds APP_HOME_DATE_UPDATE, not its own name, and neither equals
     * APP_HOME_UPDATE, so the three keys never collide.
     */
    public static final String APP_HOME_UPDATE = "APP_HOME_UPDATE";

    //Update Error
    public static final String BROWSE_ERROR_FLAG = "BROWSE_ERROR_FLAG";
    public static final String WATCH_ERROR_FLAG = "WATCH_ERROR_FLAG";
    /**
     * Browse and Watch each have an error flag, a refresh flag and a data response key below;
     * ERROR_DATA_RESPONSE is the one error key not tied to either screen.
     */
    public static final String ERROR_DATA_RESPONSE = "ERROR_DATA_RESPONSE";

    // Social share
    public static final String SHARE_DIALOG_KEY = "SHARE_DIALOG_KEY";

    //Update Refresh event
    public static final String REFRESH_BROWSE_FLAG = "REFRESH_BROWSE_FLAG";
    public static final String REFRESH_WATCH_FLAG = "REFRESH_WATCH_FLAG";

    //Update Data
    public static final String BROWSE_DATA_RESPONSE = "BROWSE_DATA_RESPONSE";
    public static final String WATCH_DATA_RESPONSE = "WATCH_DATA_RESPONSE";

    // SETTINGS PREFERENCE
    public static final String UI_FONT = "font";
    /**
     * Sub-keys under the font key. The value name is shared with ARTICLE_NAME, so wherever only
     * the string is compared the two are interchangeable.
     */
    public static final String UI_FONT_NAME = "name";
    public static final String UI_FONT_COLOR = "color";
    public static final String UI_FONT_SIZE = "size";

    //Web Constants
    public static final String TEXT_HTML = "text/html";
    /**
     * Standard lowercase MIME type strings for HTML and plain text.
     */
    public static final String TEXT_PLAIN = "text/plain";

    public static final String LAST_UPDATED_DATE_TYPE = "lastupdateddate";
    public static final String ARTICLE_KEY = "article";
    public static final String ARTICLE_IMAGES = "images";
    public static final String ARTICLE_THUMBNAIL = "thumbnail";
    public static final String ARTICLE_HEADER = "header";
    /**
     * Unlike the lowercase or camelCase article field names around it, this key's value is its own
     * uppercase name.
     */
    public static final String ARTICLE_CONTAINER_TYPE = "ARTICLE_CONTAINER_TYPE";

    /**
     * The value title is also held by TITLE_TYPE, KEYS_URBAN_AIRSHIP.TITLE and
     * EVENTS.EVENT_PARAMETERS.TITLE, so they all match the same field.
     */
    public static final String ARTICLE_TITLE = "title";
    public static final String ARTICLE_BODY = "body";
    public static final String ARTICLE_SOURCE_TYPE = "source_type";
    /**
     * Same value as KeysBundleArticleDetail.GUID, KEYS_URBAN_AIRSHIP.GUID and
     * EVENTS.EVENT_PARAMETERS.GUID; ARTICLE_GUIDS below is the plural guids and is a different
     * key.
     */
    public static final String ARTICLE_GUID = "guid";
    public static final String ARTICLE_NAME = "name";
    public static final String ARTICLE_SOURCE_ID = "source_id";
    public static final String ARTICLE_CURRENT_INDEX = "current_index";
    /**
     * Equal to IMAGE_VIEW_CAPTION and EVENTS-free caption lookups elsewhere in this class, since
     * all of them hold the literal caption.
     */
    public static final String ARTICLE_CAPTION = "caption";
    /**
     * Equals the node name the W3C DOM reports for CDATA section nodes, so it can be compared with
     * Node.getNodeName() when walking parsed XML.
     */
    public static final String ARTICLE_CDATA_SECTION = "#cdata-section";
    public static final String ARTICLE_OFFLINE_DATA = "offline_data";
    /**
     * Same text, including the space, as STORY_TYPE.PICTURE_GALLERY; ARTICLE_PICTURE_TYPE holds
     * the different lowercase picture.
     */
    public static final String ARTICLE_PICTURE = "Picture Gallery";
    public static final String ARTICLE_PICTURE_TYPE = "picture";
    public static final String ARTICLE_TOP_TOPIC = "Top Topics";



    /**
     * These URL keys differ only in prefix and case: url, shareURL and fullURL are three separate
     * keys, and matching is case-sensitive.
     */
    public static final String ARTICLE_URL = "url";
    public static final String ARTICLE_SHARE_URL = "shareURL";
    public static final String ARTICLE_FULL_URL = "fullURL";
    public static final String ARTICLE_CATEGORY = "category";
    /**
     * Holds pubDate, the same value as PUD_DATE_TYPE further down, so either name reads the same
     * field.
     */
    public static final String ARTICLE_TIME_TYPE = "pubDate";
    public static final String ARTICLE_CONTENT = "content";
    public static final String ARTICLE_OBJECT = "object";
    public static final String ARTICLE_SECTION = "section";
    /**
     * Same value as KeysBundleArticleDetail.IMAGE_URL and KEYS_URBAN_AIRSHIP.URL_IMAGE.
     */
    public static final String ARTICLE_IMAGE_URL = "imageURL";
    /**
     * Same value as KeysBundleArticleDetail.DATASOURCE.
     */
    public static final String ARTICLE_DATASOURCE = "datasource";
    public static final String ARTICLE_MEDIA_TYPE = "contentType";
    public static final String ARTICLE_YOUTUBE_VIDEO_ID = "YoutubeVideoID";
    /**
     * Holds sectionTitle, which does not equal KeysBundleArticleDetail.SECTION_TITLE, whose value
     * is the uppercase SECTION_TITLE.
     */
    public static final String ARTICLE_SECTION_TITLE = "sectionTitle";
    public static final String ARTICLE_KEYWORDS = "keywords";
    public static final String ARTICLE_STORY_TYPE = "storyType";
    /**
     * Plural of the guid key above; the two never match each other.
     */
    public static final String ARTICLE_GUIDS = "guids";

    /**
     * Mixed-case literal, so only the exact spelling YTvideo matches.
     */
    public static final String YOUTUBE_VIDEO_IN_HEADER = "YTvideo";

    // image view activity
    public static final String IMAGE_VIEW_URLS = "urls";
    /**
     * Keys for the image viewer extras. The caption key shares its value with ARTICLE_CAPTION.
     */
    public static final String IMAGE_VIEW_POSITION = "position";
    public static final String IMAGE_VIEW_CAPTION = "caption";

    /**
     * Intent extra keys in camelCase; a sender and receiver must use the same constant or the same
     * exact text.
     */
    public static final String INTENT_KEY_ARTICLE_ID = "articleId";
    public static final String INTENT_KEY_ARTICLE_TITLE = "articleTitle";

    public static final String INTENT_KEY_VIDEO_ID = "videoId";
    public static final String INTENT_KEY_VIDEO_URL = "videoUrl";
    public static final String INTENT_KEY_VIDEO_TITLE = "videoTitle";
    /**
     * Duplicates the value of ARTICLE_TIME_TYPE; the modifier order final static is equivalent to
     * static final.
     */
    public final static String PUD_DATE_TYPE = "pubDate";
    /**
     * Holds type, the same value as KEYS_URBAN_AIRSHIP.TYPE.
     */
    public final static String ARTICLE_TYPES = "type";

    /**
     * 0x2C is 44, one above the highest card type, LIVE_BREAKING_NEWS_QID at 43, so it can sit in
     * the same switch as the card types without a duplicate case label.
     */
    public static final int ITEM_TYPE_AD = 0x2C;
    // for moreitem adapter
    public static final String IS_MODAL = "IS_MODAL";
    public static final String HIDE_TOOLBAR = "hideToolbar";
    //Search
    public static final String SEARCH_NAME = "SEARCH_NAME";
    /**
     * SEARCH_KEY holds search, equal to EVENTS.VALUE_BROWSE_SEARCH. TOPIC_TITLE below has the same
     * value as KeysBundleArticleDetail.TOPIC_TITLE.
     */
    public static final String SEARCH_KEY = "search";
    public static final String TOPIC_TITLE = "TOPIC_TITLE";

    public static final int HEIGHT_ALPHA_TOOLBAR = 500;

    /**
     * Content block type names, compared case-sensitively. Several values overlap others: title
     * equals ARTICLE_TITLE, and video equals MEDIA_TYPE.VIDEO.
     */
    public static final String TITLE_TYPE = "title";
    public static final String SUBTITLE_TYPE = "subtitle";
    public static final String PARAGRAPH_TYPE = "paragraph";
    /**
     * PARAGRAPH_TYPE_TEXT holds text, a separate value from PARAGRAPH_TYPE's paragraph.
     */
    public static final String PARAGRAPH_TYPE_TEXT = "text";
    public static final String IMAGE_TYPE = "image";
    public static final String VIDEO_TYPE = "video";
    public static final String OTHER_TOPIC_TYPE = "otherTopics";
    public static final String GALLERY_TYPE = "gallery";
    public static final String AUTHOR_TYPE = "author";
    public static final String SOURCE_TYPE = "source";
    public static final String SUMMARY_TYPE = "summary";
    /**
     * The field name is plural but the value is the singular quote; only quote matches.
     */
    public static final String QUOTES_TYPE = "quote";
    public static final String PEOPLE_TYPE = "people";
    /**
     * The value is the plural places, while PEOPLE_TYPE holds people.
     */
    public static final String PLACE_TYPE = "places";
    public static final String BREAK_TYPE = "break";

    /**
     * Capitalisation is not uniform: image is lowercase here while Video, SocialEmbed and Iframe
     * are capitalised, and each must be matched exactly.
     */
    public static final String IMAGE_IN_ARTICLE_TYPE = "In-Article-image";
    public static final String VIDEO_IN_ARTICLE_TYPE = "In-Article-Video";
    public static final String SOCIAL_EMBED_IN_ARTICLE_TYPE = "In-Article-SocialEmbed";
    public static final String SOCIAL_EMBED_IFRAME_IN_ARTICLE_TYPE = "In-Article-Iframe";
    public static final String GALLERY_IN_HEADER_TYPE = "GALLERY_IN_HEADER_TYPE";
    /**
     * The field name spells SUGESTED with one G, but the value is suggestedArticles with two.
     */
    public static final String SUGESTED_ARTICLE_TYPE="suggestedArticles";
    public static final String ITEM_CONTENT_TYPE="item";
    public static final String COLLECTION_TYPE="collection";


    /**
     * Integer card types. Together the values 1 to 43 are each used exactly once. The order inside
     * a group is not fixed: here SMALL, BIG, QID are 1, 2, 3, but the breaking news group has QID,
     * SMALL, BIG as 7, 8, 9, so no offset rule holds from one group to another.
     */
    public static final int NEWS_NONE_SMALL = 1;
    public static final int NEWS_NONE_BIG = 2;
    public static final int NEWS_NONE_QID = 3;

    public static final int NEWS_NORMAL_SMALL = 4;
    public static final int NEWS_NORMAL_BIG = 5;
    public static final int NEWS_NORMAL_QID = 6;

    /**
     * QID comes first in this group, unlike the NONE and NORMAL groups above it.
     */
    public static final int NEWS_BREAKING_NEWS_QID = 7;
    public static final int NEWS_BREAKING_NEWS_SMALL = 8;
    public static final int NEWS_BREAKING_NEWS_BIG = 9;

    public static final int NEWS_DEVELOPMENT_STORY_QID = 10;
    public static final int NEWS_DEVELOPMENT_STORY_SMALL = 11;
    public static final int NEWS_DEVELOPMENT_STORY_BIG = 12;

    /**
     * Same QID, SMALL, BIG order as breaking news: 13, 14, 15.
     */
    public static final int MIDAN_NONE_QID = 13;
    public static final int MIDAN_NONE_SMALL = 14;
    public static final int MIDAN_NONE_BIG = 15;

    public static final int VIDEO_NONE_BIG = 16;
    public static final int INFOGRAPHIC_NONE_BIG = 17;
    public static final int BLOG_NONE_BIG = 18;
    /**
     * Numbered 25 though declared between 18 and 19; values are not in declaration order.
     */
    public static final int BLOG_NONE_SMALL = 25;
    public static final int CARICATURE_NONE_BIG = 19;
    public static final int PICTURE_GALLERY_NONE_PHOTO_ALBUM = 20;
    public static final int SPECIAL_COVERAGE_NONE_BIG = 21;
    public static final int OPINION_NORMAL_SMALL = 22;
    public static final int OPINION_NORMAL_BIG = 23;

    /**
     * 25 is skipped here because BLOG_NONE_SMALL already holds it, so the opinion values jump from
     * 24 to 26.
     */
    public static final int OPINION_NORMAL_QID = 24;
    public static final int OPINION_NONE_QID = 26;
    public static final int OPINION_NONE_SMALL = 27;
    public static final int OPINION_NONE_BIG = 28;

    public static final int LIVE_STREAM = 29;

    /**
     * INFOGRAPHIC_NORMAL_BIG and CARICATURE_NORMAL_BIG have no string counterpart in
     * VIEW_TYPE_STRING, while VIDEO_NORMAL_BIG does.
     */
    public static final int VIDEO_NORMAL_BIG = 30;
    public static final int INFOGRAPHIC_NORMAL_BIG = 31;
    public static final int CARICATURE_NORMAL_BIG = 32;
    // None News Coverage
    public static final int SPECIAL_COVERAGE_NONE_NEWS_COVERAGE = 33;
    public static final int PROGRAM_NORMAL_BIG = 34;
    public static final int PROGRAM_NONE_BIG = 35;
    // Story Type Program Sub Story None Big
    public static final int SPECIAL_COVERAGE_SUB_STORY = 36;
    /**
     * Neither PICTURE_GALLERY_NONE_SMALL nor SPECIAL_COVERAGE_SUB_STORY above has a same-named
     * string in VIEW_TYPE_STRING.
     */
    public static final int PICTURE_GALLERY_NONE_SMALL = 37;
    public static final int PROGRAM_NORMAL_SMALL = 38;
    public static final int PROGRAM_NONE_SMALL = 39;
    /**
     * The four live QID types, 40 to 43, each have a string counterpart in VIEW_TYPE_STRING.
     */
    public static final int LIVE_NONE_QID = 40;
    public static final int LIVE_NORMAL_QID = 41;
    public static final int LIVE_DEVELOPMENT_STORY_QID = 42;
    public static final int LIVE_BREAKING_NEWS_QID = 43;

    /**
     * Equal by value to NEWS_NONE_SMALL and CACHE_UPDATE, so a switch cannot use it as a case
     * label alongside either one, since Java rejects duplicate case values.
     */
    public static final int LIVE_STREAM_CARD_POSITION = 1;

    //Ads
    public static final String AD_SIZE_SMALL = "small";
    /**
     * Ad size names and ad markers: ad and blk-ad are distinct literals.
     */
    public static final String AD_SIZE_MEDIUM = "medium";
    public static final String AD_SIZE_LEADERBOARD = "leaderboard";
    public static final String AD_TYPE = "ad";
    public static final String CUSTOM_AD_BLOCK = "blk-ad";

    // Navigation
    public static final String NAV_ID_NAVBAR_HOME ="10001";
    /**
     * Navigation ids are strings, not ints. MYFEED, WATCH, BROWSE and MORE equal
     * SCREEN_IDS.MY_FEED, WATCH, BROWSE and MORE_MENU, but HOME's 10001 differs from
     * SCREEN_IDS.TOP_STORIES, which is 20001.
     */
    public static final String NAV_ID_NAVBAR_BROWSE ="10004";
    public static final String NAV_ID_NAVBAR_WATCH ="10003";
    public static final String NAV_ID_NAVBAR_MYFEED ="10002";
    public static final String NAV_ID_NAVBAR_MORE ="10005";

    /**
     * Capitalised navigation types, except sectionList, which is camelCase and needs that exact
     * form.
     */
    public static final String NOTIFICATION_NAV = "Notification";
    public static final String NAV_TYPE_ARTICLE = "Article";
    public static final String NAV_TYPE_SECTION = "Section";
    public static final String NAV_TYPE_TABS = "Tabs";
    public static final String NAV_TYPE_SECTION_LIST = "sectionList";

    /**
     * Relative paths with no leading slash, resolved against whatever base the reader opens them
     * from.
     */
    public static final String EMERGENCY_LOCAL_CONFIG_FILE = "configs/services.json";
    public static final String EMERGENCY_LOCAL_SETTINGS_FILE= "configs/settings.json";

    // Video Player
    public static final String SKIP_AUDIO_BLOCKED = "skipAudioBlocked";

    /**
     * Most of these keys equal their own names, but PREF_APP_SERVICES holds APP_SERVICES and the
     * two PREF_LAST_DATE keys hold USER_LOCATION_SAVE and LAST_DATE_SETTING. The string, not the
     * field name, is what gets matched.
     */
    public static final String PREF_APP_SERVICES = "APP_SERVICES";
    public static final String PREF_APP_BROWSE_ARTICLE = "APP_BROWSE_ARTICLE";
    public static final String PREF_APP_BROWSE_DATE_UPDATE = "APP_BROWSE_DATE_UPDATE";
    /**
     * USER_LOCATION_SAVE is distinct from USER_LOCATION further down, so the two keys never
     * overlap.
     */
    public static final String PREF_LAST_DATE_SAVE_LOCATION = "USER_LOCATION_SAVE";
    public static final String PREF_LAST_DATE_SAVE_SETTING = "LAST_DATE_SETTING";
    public static final String PREF_LIVE_STREAMING= "PREF_LIVE_STREAMING";
    public static final String PREF_LIVE_STREAMING_ID= "PREF_LIVE_STREAMING_ID";
    public static final String PREF_LIVE_STREAMING_TITLE= "PREF_LIVE_STREAMING_TITLE";

    /**
     * Only APP_SETTINGS_DATA departs from the name-equals-value pattern here; it holds
     * APP_SETTINGS_GRID.
     */
    public static final String APP_NEWS_ARTICLE = "APP_NEWS_ARTICLE";
    public static final String APP_WATCH_ARTICLE = "APP_WATCH_ARTICLE";
    public static final String APP_BLOCK_WATCH_ARTICLE = "APP_BLOCK_WATCH_ARTICLE";
    public static final String APP_USER_FAVORITES_ARTICLE = "APP_USER_FAVORITES_ARTICLE";
    public static final String APP_SETTINGS_ASPECT_RADIO = "APP_SETTINGS_ASPECT_RADIO";
    public static final String APP_SETTINGS_DATA = "APP_SETTINGS_GRID";

    // Background refreshes
    public static final int REQUEST_CODE_BACKGROUND_REFRESH = 2002;
    /**
     * The two codes are distinct, so the background refresh and the app sunset requests can be
     * told apart.
     */
    public static final int REQUEST_CODE_APP_SUNSET = 2003;

    // URBAN NOTIFCATION CHANNEL
    public static final String PUSH_NOTIFICATION_CHANNEL_URBAN_AIRSHIP = "notification_channel_ua";
    /**
     * When these are passed as Android notification channel ids, the system keeps each channel
     * under its id, so changing a string creates a new channel instead of altering the old one.
     */
    public static final String PUSH_NOTIFICATION_CHANNEL_BACKGROUND_AUDIO = "notification_channel_audio_player";

    //Network Connectivity
    public static final String NETWORK_CONNECTIVITY_POPUP_HDDEN = "NETWORK_CONNECTIVITY_POPUP_HDDEN";

    // User
    public static final String USER_LOCATION = "USER_LOCATION";
    public static final String USER_INFORMATION = "USER_INFORMATION";
    public static final String USER_DELETE_FAVORITE = "USER_DELETE_FAVORITE";
    /**
     * The value is FEATURE_POPUP_SWIPE, not the field name. Most of the other user keys drop the
     * KEY_ prefix from their values.
     */
    public static final String KEY_USER_SEEN_FEATURE_POPUP = "FEATURE_POPUP_SWIPE";
    public static final String KEY_USER_ACCEPT_POLICY="USER_ACCEPT_POLICY";
    public static final String KEY_USER_SEEN_UPDATE_POPUP = "UPDATE_POPUP";
    public static final String KEY_USER_ONBOARDING_STATUS="USER_ONBOARD";
    public static final String KEY_USER_SEEN_LIVE_STREAM_BLOCKED_POPUP = "LIVE_STREAM_BLOCKED_POPUP";

    //Migration events
    public static final String MIGRATION_CLICK = "migration_click";
    /**
     * Lowercase snake_case names, the same style as the EVENTS values.
     */
    public static final String MIGRATION_IMPRESSION = "migration_impression";
    /**
     * Not final, unlike its neighbours, so it is not inlined: readers see its current value at run
     * time, and an assignment anywhere changes it for every reader.
     */
    public static String SUPPORT_EMAIL = "support@newsapp.example";

  //Article Detail VIEWS
    public static final String VALUE_ARTICLE_TITLE_LIVE_STREAM = "Live Stream";
    /**
     * The English title here differs from EVENTS.VALUE_LIVE_STREAM, which is in Arabic script.
     */
    public static final String VALUE_ARTICLE_TITLE_ALTERNATIVE_WATCH = "ALTERNATIVE_WATCH";


    /**
     * Card type strings have the form story type, mode and layout joined by hyphens, for example
     * STORY_TYPE.NEWS, STORY_MODE.NORMAL and LAYOUT_TYPE.SMALL_CARD give News-Normal-SmallCard.
     * LIVE_STREAM is the exception: it is STORY_TYPE.LIVE_STREAM followed by two hyphens with
     * nothing between them. Each field shares its name with an int in the outer class, so
     * unqualified names inside this class resolve to the String, while Constants.NEWS_NORMAL_SMALL
     * outside it is the int.
     */
    public static final class VIEW_TYPE_STRING {
        // Normal Small
        public static final String NEWS_NORMAL_SMALL = "News-Normal-SmallCard";
        // Opinion Normal Small
        public static final String OPINION_NORMAL_SMALL = "Opinion-Normal-SmallCard";
        // Normal Big
        public static final String NEWS_NORMAL_BIG = "News-Normal-BigCard";
        // Opinion Nornmal Big
        public static final String OPINION_NORMAL_BIG = "Opinion-Normal-BigCard";
        public static final String VIDEO_NORMAL_BIG = "Video-Normal-BigCard";
        // Normal QID
        public static final String NEWS_NORMAL_QID = "News-Normal-QueenIsDead";
        public static final String OPINION_NORMAL_QID = "Opinion-Normal-QueenIsDead";
        // None QID
        public static final String NEWS_NONE_QID = "News-None-QueenIsDead";
        public static final String OPINION_NONE_QID = "Opinion-None-QueenIsDead";
        // Breaking News Normal QID
        public static final String LIVE_BREAKING_NEWS_QID = "Live-BreakingNews-QueenIsDead";
        public static final String NEWS_BREAKING_NEWS_QID = "News-BreakingNews-QueenIsDead";
        // Development Story QID
        public static final String LIVE_DEVELOPMENT_STORY_QID = "Live-DevelopmentStory-QueenIsDead";
        public static final String NEWS_DEVELOPMENT_STORY_QID = "News-DevelopmentStory-QueenIsDead";

        // None Small
        public static final String NEWS_NONE_SMALL = "News-None-SmallCard";
        public static final String BLOG_NONE_SMALL = "Blog-None-SmallCard";
        public static final String OPINION_NONE_SMALL = "Opinion-None-SmallCard";
        public static final String MIDAN_NONE_SMALL = "Midan-None-SmallCard";
        // Midan None Big
        public static final String MIDAN_NONE_BIG = "Midan-None-BigCard";
        // None Big
        public static final String BLOG_NONE_BIG = "Blog-None-BigCard";
        public static final String OPINION_NONE_BIG = "Opinion-None-BigCard";
        public static final String INFOGRAPHIC_NONE_BIG = "Infographic-None-BigCard";
        public static final String CARICATURE_NONE_BIG = "Caricature-None-BigCard";
        /**
         * Contains a space from the story type Picture Gallery, which an exact match must include.
         */
        public static final String PICTURE_GALLERY_NONE_PHOTO_ALBUM = "Picture Gallery-None-PhotoAlbum";
        public static final String SPECIAL_COVERAGE_NONE_BIG = "Special Coverage-None-BigCard";
        public static final String NEWS_NONE_BIG = "News-None-BigCard";
        public static final String VIDEO_NONE_BIG = "Video-None-BigCard";

        // None News Coverage
        public static final String SPECIAL_COVERAGE_NONE_NEWS_COVERAGE = "Special Coverage-None-NewsCoverage";
        //Breaking News
        public static final String NEWS_BREAKING_NEWS_SMALL = "News-BreakingNews-SmallCard";
        public static final String NEWS_BREAKING_NEWS_BIG = "News-BreakingNews-BigCard";
        //Development Story
        public static final String NEWS_DEVELOPMENT_STORY_SMALL = "News-DevelopmentStory-SmallCard";
        public static final String NEWS_DEVELOPMENT_STORY_BIG = "News-DevelopmentStory-BigCard";
        // Midan Queen Is Dead
        public static final String MIDAN_NONE_QID = "Midan-None-QueenIsDead";
        // Live Stream
        public static final String LIVE_STREAM = "LIVE_STREAM--";
        public static final String LIVE_NONE_QID = "Live-None-QueenIsDead";
        public static final String LIVE_NORMAL_QID = "Live-Normal-QueenIsDead";
        // Program
        public static final String PROGRAM_NORMAL_BIG = "Programs-Normal-BigCard";
        /**
         * Uses Programs, the plural held by STORY_TYPE.PROGRAM, not ARTICLE_TYPE's PROGRAMMES.
         */
        public static final String PROGRAM_NONE_BIG = "Programs-None-BigCard";
        public static final String PROGRAM_NORMAL_SMALL = "Programs-Normal-SmallCard";
        public static final String PROGRAM_NONE_SMALL = "Programs-None-SmallCard";

    }


    //View
    public static class LAYOUT_TYPE {
        /**
         * The last hyphen-separated segment of the card strings; QID stands for the literal
         * QueenIsDead.
         */
        public static final String NEWS_COVERAGE = "NewsCoverage";
        public static final String BIG_CARD = "BigCard";
        public static final String PHOTO_ALBUM = "PhotoAlbum";
        public static final String QID = "QueenIsDead";
        public static final String SMALL_CARD = "SmallCard";
    }

    //Mode
    public static class STORY_MODE {
        /**
         * The middle segment of the card strings.
         */
        public static final String NORMAL = "Normal";
        public static final String NONE = "None";
        public static final String DEVELOPMENT_STORY = "DevelopmentStory";
        public static final String BREAKING_NEWS = "BreakingNews";
    }

    //Story Type
    public static class STORY_TYPE {
        /**
         * The first segment of the card strings. LIVE and LIVE_STREAM are different values, and
         * only LIVE_STREAM is used by the live stream card string.
         */
        public static final String NEWS = "News";
        public static final String MIDAN = "Midan";
        public static final String OPINION = "Opinion";
        public static final String VIDEO = "Video";
        public static final String BLOG = "Blog";
        public static final String INFOGRAPHIC = "Infographic";
        public static final String CARICATURE = "Caricature";
        public static final String PICTURE_GALLERY = "Picture Gallery";
        public static final String SPECIAL_COVERAGE = "Special Coverage";
        public static final String PROGRAM = "Programs";
        public static final String LIVE = "Live";
        public static final String LIVE_STREAM = "LIVE_STREAM";
    }


    /**
     * VIEW_ALL_COLLECTION_JSON and COLLECTION_GUID are lowercase keys; COLLECTION_TYPE above holds
     * collection, a different value.
     */
    public static final String VIEW_ALL_COLLECTION_JSON = "json";
    public static final String COLLECTION_GUID = "collection_guid";
    /**
     * Integer flags for collection status; any value other than 1 or 0 equals neither.
     */
    public static final int IS_COLLECTION_TRUE = 1;
    public static final int IS_COLLECTION_FALSE = 0;


    // Bundle keys for article detail
    public interface KeysBundleArticleDetail {
        /**
         * Interface fields are implicitly public static final. DATASOURCE, GUID and IMAGE_URL
         * match the outer ARTICLE_ keys, but SECTION_TITLE is uppercase here.
         */
        String DATASOURCE = "datasource";
        String GUID = "guid";
        String IMAGE_URL = "imageURL";
        String SECTION_TITLE = "SECTION_TITLE";
        String TOPIC_TITLE = "TOPIC_TITLE";
    }

    // Push notification types
    public interface TYPE_NOTIFICATION_URBAN_AIRSHIP {
        /**
         * Lowercase hyphenated type values from push payloads; matching is exact.
         */
        String ALERT = "alert-info";
        String BREAKING_NEWS = "breaking-news";
        String DEEPLINK = "deep-link";
        String LINK = "external-url";
        String SPECIAL_REPORT = "special-report";
        String UPDATE_CONFIG = "update-config";
    }

    // Push notification payload keys
    public interface KEYS_URBAN_AIRSHIP {
        /**
         * Payload field names. URL_IMAGE holds imageURL, the same value as ARTICLE_IMAGE_URL.
         */
        String ALERT = "alert";
        String GUID = "guid";
        String LABEL = "label";
        String TITLE = "title";
        String TYPE = "type";
        String URL = "url";
        String URL_IMAGE = "imageURL";
    }

    /**
     * Screen names mix spaces, capitals and underscores, so each must be compared exactly. NEWS
     * equals STORY_TYPE.NEWS, and WATCH and BROWSE equal AD_UNITS.WATCH and AD_UNITS.BROWSE.
     */
    public interface VIEW {
        String VIEW_ALL = "ViewAll";
        String NEWS = "News";
        String PERSONAL_TITLE = "PersonalTitle";
        /**
         * Top Stories has a space, while AD_UNITS.TOP_STORIES is TopStories, so the two never
         * match.
         */
        String TOP_STORIES = "Top Stories";
        String MORE = "More";
        String BROWSE = "Browse";
        String WATCH = "Watch";
        String MORE_SECTION = "MoreSection";
        String WEB_VIEW = "Webview";
        String ABOUT_US = "AboutUs";
        /**
         * MY_FEED is the spaced title My Feed, while its three sub-values below are uppercase
         * underscore names.
         */
        String MY_FEED = "My Feed";
        String MY_FEED_PROGRAMMES = "MY_FEED_PROGRAMMES";
        String MY_FEED_TOPICS = "MY_FEED_TOPICS";
        String MY_FEED_ARTICLES = "MY_FEED_ARTICLES";
        String SPLASH = "Splash";
        String SPECIAL_REPORT = "Special Report";
        String FULL_SCREEN_VIDEO = "Full screen video";
        String FULL_SCREEN_IMAGE = "Full screen image";
        String SEARCH = "Search";
    }


    /**
     * Click event names all start with OnClick_; the PT ones put PT before the target name.
     */
    public interface EVENT {
        String ONCLICK_TOPICS_PT = "OnClick_PT_Topics";
        String ONCLICK_PROGRAMMES_PT = "OnClick_PT_Programmes";
        String ONCLICK_ARTICLE_PT = "OnClick_PT_Article";
        String ONCLICK_ITEM_COLLECTION = "OnClick_Item_Collection";
        String ONCLICK_READ_ARTICLE = "OnClick_ReadArticle";
        String ONCLICK_SHARE_ARTICLE = "OnClick_ShareArticle";
        String ONCLICK_SUGGEST_ARTICLES = "OnClick_SuggestArticles";
        String ONCLICK_FAVORITE_ARTICLE = "OnClick_FavoriteArticle";
        String ONCLICK_ITEM_NEWS = "OnClick_Item_News";
        String ONCLICK_SHARE = "OnClick_Share";
        String ONCLICK_ABOUT_ALJAZEERA = "OnClick_AboutAljazeera";
        String ONCLICK_PRIVACY_POLICY = "OnClick_PrivacyPolicy";
        String ONCLICK_TERMS_AND_CONDITION = "OnClick_TermsAndCondition";
        String ONCLICK_RATE_THIS_APP = "OnClick_RateThisApp";
        String ONCLICK_SHARE_THIS_APP = "OnClick_ShareThisApp";
        String ONCLICK_SUPPORT = "OnClick_Support";
        String ONCLICK_FAVORITE_COLLECTION = "OnClick_FavoriteCollection";
        String ONCLICK_SEARCH = "OnClick_Search";
    }

    /**
     * PROGRAMMS and PROGRAMMES are two distinct values, and TOPICS holds the singular TOPIC.
     */
    public interface ARTICLE_TYPE {
        String PROGRAMMS = "PROGRAMMS";
        String PROGRAMMES = "PROGRAMMES";
        String TOPICS = "TOPIC";
    }


    /**
     * video equals VIDEO_TYPE and article equals ARTICLE_KEY in the outer class.
     */
    public interface MEDIA_TYPE {
        String VIDEO = "video";
        String ARTICLE = "article";
    }

    /**
     * Two lowercase action values, destroy and show.
     */
    public interface USER_INFO{
        String DESTROY ="destroy";
        String SHOW ="show";
    }

    //Analytics events
    public static class EVENTS {

        /**
         * Event keys share the event_ prefix; the VALUE_ fields below are the values logged with
         * them.
         */
        public static final String KEY_ERROR = "event_error";
        public static final String KEY_SWIPED = "event_swiped";
        public static final String KEY_ARTICLE = "event_article";
        public static final String KEY_BROWSE = "event_browse";
        public static final String KEY_WATCH = "event_watch";
        public static final String KEY_MORE = "event_more";
        //Article Detail VIEWS
        public static final String VALUE_ARTICLE_RELATED = "related";
        public static final String VALUE_ARTICLE_LINK_CLICKED = "link_clicked";
        public static final String VALUE_ARTICLE_IMAGE_CLICKED = "image_clicked";
        public static final String VALUE_ARTICLE_SHARED = "shared";
        public static final String VALUE_ARTICLE_PUSH_FOREGROUND = "push_fg";
        /**
         * The values differ from the field names: followed is logged as saved and unfollowed as
         * removed.
         */
        public static final String VALUE_ARTICLE_FOLLOWED = "saved";
        public static final String VALUE_ARTICLE_UNFOLLOWED = "removed";
        //Swipe Events
        public static final String VALUE_SWIPED_BACKWARD = "backward";
        /**
         * Forward and backward are the two swipe directions logged.
         */
        public static final String VALUE_SWIPED_FORWARD = "forward";
        //Error Types
        public static final String VALUE_INVALID_PARAGRAPH = "invalid_paragraph";
        /**
         * The value's wording differs from the field name; the logged string is the literal on
         * this line.
         */
        public static final String VALUE_ERROR_BRIGHTCOVE_FAILED = "brightcove_live";

        //Browse
        public static final String VALUE_BROWSE_SEARCH = "search";
        /**
         * Arabic-script text, unlike the English VALUE_ARTICLE_TITLE_LIVE_STREAM in the outer
         * class.
         */
        public static final String VALUE_LIVE_STREAM = "البث الحي";

        //More
        public static final String VALUE_MORE_BACKGROUND_REFRESH_DISABLED = "bg_refresh_disabled";
        /**
         * Enabled and disabled values come in pairs for the background refresh and swipe settings.
         */
        public static final String VALUE_MORE_BACKGROUND_REFRESH_ENABLED = "bg_refresh_enabled";
        public static final String VALUE_MORE_SWIPE_DISABLED = "swipe_disabled";
        public static final String VALUE_MORE_SWIPE_ENABLED = "swipe_enabled";
        public static final String VALUE_MORE_PRIVACY_POLICY = "privacy_policy";
        public static final String VALUE_MORE_TERMS_AND_CONDITIONS = "terms_and_conditions";
        public static final String VALUE_MORE_RATE_APP = "rate_app";
        public static final String VALUE_MORE_SHARE_APP = "share_app";
        public static final String VALUE_MORE_ABOUT_US = "about_us";
        public static final String VALUE_MORE_SUPPORT = "support";
        /**
         * Uses of this field trigger a deprecation warning at compile time, but its value still
         * works.
         */
        @Deprecated
        public static final String VALUE_ARTICLE_AUTHOR_CLICKED = "author_clicked";

        //Screen types
        public static class SCREEN_TYPES{
            /**
             * Uppercase screen type names. Those ending in @ are distinct from their plain forms;
             * for example MORE_SECTION is SECTION@ while SECTION is SECTION, so they never compare
             * equal.
             */
            public static final String SPLASH="SPLASH";
            public static final String TOP_STORIES="TOP_STORIES";
            public static final String WATCH="WATCH";
            public static final String BROWSE="BROWSE";
            public static final String LATEST_PROGRAMMES="LATEST_PROGRAMMES";
            public static final String PODCAST="PODCAST";
            public static final String EPISODES="EPISODES";
            public static final String PRIVACY_POLICY="PRIVACY_POLICY";
            public static final String ABOUT_US="ABOUT_US";
            public static final String ARTICLE="ARTICLE";
            public static final String MY_FEED="MY_FEED";
            public static final String MORE="MORE";
            public static final String TRENDING_NEWS="TRENDING_NEWS";
            public static final String LATEST="LATEST";
            public static final String SUB_STORIES="SUB_STORIES";
            public static final String MORE_SECTION="SECTION@";
            public static final String MORE_SECTION_WEBVIEW="SECTION_WEB_VIEW@";
            public static final String MORE_SECTIONS="MORE_SECTIONS";
            public static final String APP_NOTIFICATIONS="APP_NOTIFICATIONS";
            public static final String FULL_SCREEN_VIDEO="FULL_SCREEN_VIDEO";
            public static final String MORE_MENU="MORE_MENU";
            public static final String SECTION="SECTION";
            public static final String DOCUMENTARIES_LIST="DOCUMENTARIES_LIST";
            public static final String IMAGE="IMAGE";
            public static final String WATCH_ALTERNATIVE="WATCH_ALTERNATIVE";
            public static final String SEARCH="SEARCH";
            public static final String SOCIAL_LOGIN="SOCIAL_LOGIN";
            public static final String WEB_VIEW="WEB_VIEW";
            public static final String TRENDING_STORIES="TRENDING_STORIES";
            public static final String ALL_SHOW="ALL_SHOW@";
            public static final String DISCUSSION="DISCUSSION@";
            public static final String DOCUMENTARIES="DOCUMENTARIES@";
            public static final String OPINION="OPINION@";
            public static final String PUSH_NOTIFICATION="PUSH_NOTIFICATION@";
            public static final String REGIONS="REGIONS@";
            public static final String TOPICS="TOPICS@";
            public static final String TOP_TOPICS="TOP_TOPICS@";
            public static final String MAGAZINE="MAGAZINE@";
            public static final String TRENDING_TOPICS="TRENDING_TOPICS";
        }

        //Screen ids
        public static class SCREEN_IDS{
            /**
             * Numeric ids kept as strings. Several equal the outer NAV_ID_NAVBAR values, such as
             * WATCH, BROWSE, MY_FEED and MORE_MENU.
             */
            public static final String SPLASH = "10006";
            public static final String TOP_STORIES = "20001";
            public static final String WATCH = "10003";
            /**
             * This value is a URL string rather than a numeric id like the rest of this class.
             */
            public static final String WATCH_LIVESTREAM = "http://newsapp.example/broadcastschedule";
            public static final String WATCH_ALTERNATIVE = "20015";
            public static final String BROWSE = "10004";
            public static final String LATEST_PROGRAMMES = "20005";
            public static final String LATEST = "20002";
            public static final String DOCUMENTARIES_LIST = "20008";
            public static final String PRIVACY_POLICY = "10007";
            /**
             * ENABLE_NOTIFICATIONS and APP_NOTIFICATIONS share 10008, so a comparison against one
             * also matches the other.
             */
            public static final String ENABLE_NOTIFICATIONS = "10008";
            public static final String APP_NOTIFICATIONS = "10008";
            public static final String ABOUT_US = "10009";
            public static final String MORE_MENU = "10005";
            public static final String MORE_SECTIONS = "40002";
            public static final String MY_FEED = "10002";
            public static final String FULL_SCREEN_VIDEO="20014";
            public static final String SEARCH="40000";
            public static final String MY_FEED_PROGRAMMES="10012";
            public static final String PUSH_NOTIFICATION="10010";
            public static final String SOCIAL_LOGIN="10011";
            public static final String MY_FEED_TOPICS="10014";
            public static final String WEB_VIEW = "20010";
            public static final String GALLERY="20011";
            public static final String MY_FEED_ARTICLES="10013";
            public static final String ALL_SHOW="20013";
            public static final String OPINION = "20006";
        }

        /**
         * Video lifecycle event names, covering playback (clicked, started, exit, completed) and
         * ads (started, completed, paused, resumed).
         */
        public static class VIDEO_EVENTS{
            public static final String KEY_EVENT_VIDEO_CLICKED = "video_clicked";
            public static final String KEY_EVENT_VIDEO_STARTED = "video_started";
            public static final String KEY_EVENT_VIDEO_EXIT = "video_exit";
            public static final String KEY_EVENT_VIDEO_COMPLETED = "video_completed";
            public static final String KEY_EVENT_VIDEO_AD_STARTED = "video_ad_started";
            public static final String KEY_EVENT_VIDEO_AD_COMPLETED = "video_ad_completed";
            public static final String KEY_EVENT_VIDEO_AD_PAUSED = "video_ad_paused";
            public static final String KEY_EVENT_VIDEO_AD_RESUMED = "video_ad_resumed";
        }

        /**
         * Parameter names attached to events. VALUE holds distribution, not value.
         */
        public static class EVENT_PARAMETERS{
            public static final String SEARCH_TEXT = "search_text";
            public static final String IS_COLLECTION = "is_collection";
            public static final String TITLE = "title";
            public static final String VALUE = "distribution";
            public static final String DEVICE_CLASS = "device_class";
            public static final String ERROR_CODE = "error_code";
            public static final String ERROR_MESSAGE = "error_message";
            public static final String GUID = "guid";
            public static final String VIDEO_TITLE = "video_title";
            public static final String VIDEO_ID = "video_id";
            public static final String CONNECTIVITY = "connectivity";
        }

        /**
         * Error code values equal their field names.
         */
        public static class ANALYTICS_ERROR_CODES{
            public static final String BC_VIDEO_ID_NOT_FOUND = "BC_VIDEO_ID_NOT_FOUND";
            public static final String BC_VIDEO_ID_URL_NOT_PROVIDED = "BC_VIDEO_ID_URL_NOT_PROVIDED";
            public static final String BC_ACCOUNT_INFO_NOT_FOUND = "BC_ACCOUNT_INFO_NOT_FOUND";
        }


    }

    /**
     * Uppercase social network identifiers.
     */
    public static class SOCIAL_TYPE{
        public static final String FACEBOOK = "FACEBOOK";
        public static final String TWITTER = "TWITTER";
        public static final String YOUTUBE = "YOUTUBE";

    }


    /**
     * Android application package names. They are compared exactly against an app's package name,
     * so any spelling change stops the match.
     */
    public static class SHARE_APP {
        public static final String FACEBOOK = "com.facebook.katana";
        public static final String TWITTER = "com.twitter.android";
        public static final String POCKET = "com.ideashower.readitlater.pro";
        public static final String COPY_CLIPBOARD = "com.google.android.apps.docs";
    }


    //Ads Unit
    public static class AD_UNITS {
        /**
         * Ad unit names in PascalCase, distinct in form from the VIEW titles they resemble.
         */
        public static final String WATCH = "Watch";
        public static final String BROWSE = "Browse";
        public static final String TOP_STORIES = "TopStories";
    }

    /**
     * The value equals the field name, like most of the uppercase keys in this class.
     */
    public static final String SEEN_VIDEO_ADS_WATCH_SCREEN = "SEEN_VIDEO_ADS_WATCH_SCREEN";

    /**
     * Ordinals run from NONE as 0 to SHOWS as 4, so reordering the constants changes ordinal() and
     * compareTo results for any code that relies on them.
     */
    public enum FULL_SCREEN_VIDEO_SOURCE {
        NONE, TOP_STORIES, WATCH, VOD, SHOWS
    }

}
