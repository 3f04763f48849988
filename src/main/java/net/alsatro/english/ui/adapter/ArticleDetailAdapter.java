/*
 * Turns one article JSON response into a flat, ordered list of JSON items that a RecyclerView
 * shows as the article screen. initArticleView must run first. It fills mDatasource with date,
 * title, summary and author items, then the header, the body elements that pass validation, and
 * the people, places, topic and suggestion blocks, then weaves in ad items. It also returns a News
 * object filled from the same data. The adapter callbacks then pass mDatasource, the position and
 * the source type to ViewHolderManager, which builds and fills the holders. Most parsing errors
 * are logged and that step is skipped, so a malformed part drops items instead of stopping the
 * build.
 */
package net.alsatro.english.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import net.alsatro.english.controller.ScreenController;
import net.alsatro.english.interfaces.SetShareListener;
import net.alsatro.english.model.News;
import net.alsatro.english.model.article.Author;
import net.alsatro.english.model.article.Paragraph;
import net.alsatro.english.model.article.SimpleCDataItem;
import net.alsatro.english.model.responses.SettingsResponseModel;
import net.alsatro.english.ui.viewholder.articledetail.ArticleAdViewHolder;
import net.alsatro.english.ui.viewholder.articledetail.VideoViewHolder;
import net.alsatro.english.ui.viewholder.articledetail.ViewHolderManager;
import net.alsatro.english.ui.viewholder.articledetail.ViewHolderParent;
import net.alsatro.english.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ArticleDetailAdapter extends RecyclerView.Adapter<ViewHolderParent> {

    private static final String TAG = ArticleDetailAdapter.class.getSimpleName();
    /**
     * Ordered list of display items, each a JSONObject with a "type" key. It starts empty, so
     * getItemCount is 0 until initArticleView fills it, and addAdvertisement may swap it for a new
     * array.
     */
    private JSONArray mDatasource;

    /**
     * Article "type" from the response. validateContentElement reads it to decide whether an
     * unparsable summary element is kept.
     */
    private String type;
    /**
     * Source type taken from the launch extras and passed unchanged to every bind call.
     */
    private String mSource;
    /**
     * Starts as the URL given to the constructor. initArticleView overwrites it with the chosen
     * image URL, and when the header offers none, the constructor value becomes the article image.
     */
    private String mArticleUrl;
    private News personalArticle;
    private ViewHolderManager mViewHolderManager;
    private int totalTopic = 0;
    private JSONObject mResponse;
    private SetShareListener setShareListener;


    /**
     * Only stores its inputs and builds the holder manager. The response is not parsed until
     * initArticleView runs.
     */
    public ArticleDetailAdapter(String articleUrl, Context context, JSONObject response, SetShareListener setShareListener) {
        this.mResponse = response;
        this.mDatasource = new JSONArray();
        this.mArticleUrl = articleUrl;
        this.setShareListener = setShareListener;
        mViewHolderManager = new ViewHolderManager(context, setShareListener);
    }

    /**
     * Expects a non-null extra and a response holding an "article" object. If "article" is
     * missing, the JSONException skips every remaining step and the News is returned with only the
     * extras filled. Items appended before a later failure stay in mDatasource.
     */
    public News initArticleView(Bundle extra, String deepLinkUrl) {
        JSONObject articleObject;
        try {
            mSource = extra.getString("source_type");
            personalArticle = new News();

            if (extra.containsKey("TOPIC_TITLE")) {
                personalArticle.setTopicTitle(extra.getString("TOPIC_TITLE"));
            }

            personalArticle.setDatasource(extra.getString("datasource"));
            articleObject = mResponse.getJSONObject("article");
            if (articleObject.has("type")) {
                type = articleObject.getString("type");
            }

            if (articleObject.has("guid")) {
                String guid = articleObject.getString("guid");
                personalArticle.setGuid(guid);
            }

            if (articleObject.has("shareURL")) {
                personalArticle.setShareUrl(articleObject.getString("shareURL"));
            }

            if (articleObject.has("fullURL")) {
                personalArticle.setFullUrl(articleObject.getString("fullURL"));
            }

            if (articleObject.has("type")) {
                personalArticle.setType(articleObject.getString("type"));
            }

            // Parsed in its own try block, so a malformed summary is only logged and the title,
            // header and body are still built.
            try {
                if (articleObject.has("summary") && !articleObject.isNull("summary")) {

                    Gson gson = new Gson();
                    SimpleCDataItem simpleCDataItem =
                            gson.fromJson(articleObject.getJSONObject("summary").toString(), SimpleCDataItem.class);
                    if (simpleCDataItem != null && simpleCDataItem.getContentColumn() != null) {
                        setShareListener.setContentDescription(simpleCDataItem.getContentColumn());
                        personalArticle.setSummary(simpleCDataItem);
                    }
                }
            } catch (Exception e) {
                Timber.tag(TAG).e(e);
            }

            // Order here fixes screen order: date, title, summary and author come first, then the
            // header image, then the body.
            addTitleAndSummary(articleObject, mDatasource);
            // The field is passed by value. addHeader's reassignment of its parameter does not
            // change mArticleUrl, and the field is set only in the branches below.
            JSONObject header = addHeader(mArticleUrl, articleObject);

            // addHeader returns a JSONObject in every path, so this block runs whenever the header
            // was built.
            if (header != null) {
                mDatasource.put(header);
                // Picks the News image from the header: a video thumbnail first, then an image
                // url, then the first gallery image, else the current mArticleUrl. For example, a
                // gallery url "w={width}&h={height}" becomes "w=640&h=360".
                try {
                    if (header.has("thumbnail")) {
                        mArticleUrl = header.getString("thumbnail");
                        personalArticle.setImageUrl(mArticleUrl);
                    } else if (header.has("url")) {
                        mArticleUrl = header.getString("url");
                        personalArticle.setImageUrl(mArticleUrl);
                    } else if (header.has("images")) {
                        JSONArray images = header.getJSONArray("images");
                        if (images != null && images.length() > 0) {
                            mArticleUrl = images.getJSONObject(0).getString("url");
                            mArticleUrl = mArticleUrl.replace("{height}", "360");
                            mArticleUrl = mArticleUrl.replace("{width}", "640");
                            personalArticle.setImageUrl(mArticleUrl);
                        }
                    } else {
                        personalArticle.setImageUrl(mArticleUrl);
                    }
                } catch (Exception e) {
                    Timber.tag(TAG).e(e);
                    personalArticle.setImageUrl(mArticleUrl);
                }
            }
            // Body elements are added only after the header, so they follow it in the list.
            addBody(articleObject, mDatasource);
            // getKeywords never returns null, so the people and places builders can call has on it
            // without a null check.
            JSONObject keywords = getKeywords(articleObject);
            JSONObject people = addPeople(keywords);

            if (people != null) {
                mDatasource.put(people);
            }

            JSONObject places = addPlaces(keywords);

            if (places != null) {
                mDatasource.put(places);
            }

            JSONObject otherTopics = addTopics(articleObject);

            if (otherTopics != null) {
                mDatasource.put(addTopics(otherTopics));
            }

            JSONObject suggestedArticles = addSuggested(articleObject);
            if (suggestedArticles != null) {
                mDatasource.put(addSuggested(suggestedArticles));
            }

            // Must run last: ads are placed by counting text parts in the paragraphs already in
            // the list, and the result replaces mDatasource.
            mDatasource = addAdvertisement(mDatasource, deepLinkUrl);
        } catch (JSONException e) {
            Timber.tag(TAG).e(e);
        }
        return personalArticle;
    }

    /**
     * Returns false only when a paragraph has no content, an author has no name, or a summary
     * gives no content column. Every other type is kept. Any exception in the outer try, such as
     * an element without a "type" key, also leaves the result true, so the element is kept.
     */
    private boolean validateContentElement(JSONObject jsonObject) {
        boolean returnValue = true;
        try {
            if (isOfType(jsonObject, "paragraph")) {
                Gson gson = new Gson();
                Paragraph paragraph = gson.fromJson(jsonObject.toString(), Paragraph.class);
                if (paragraph.getContent() == null || paragraph.getContent().isEmpty()) {
                    returnValue = false;
                }
            } else if (isOfType(jsonObject, "author")) {
                Gson gson = new Gson();
                Author authorObject = gson.fromJson(jsonObject.toString(), Author.class);
                if (authorObject.getName() == null) {
                    returnValue = false;
                } else {
                    // A body author element with a name overrides any author stored earlier on the
                    // News.
                    personalArticle.setAuthor(authorObject);
                }
            } else if (isOfType(jsonObject, "summary")) {
                // Runs before the inner try. If the article had no "type", the resulting exception
                // reaches the outer catch and the summary element is kept.
                boolean notNews = !type.equalsIgnoreCase("news");
                try {
                    Gson gson = new Gson();
                    SimpleCDataItem simpleCDataItem = gson.fromJson(jsonObject.toString(), SimpleCDataItem.class);
                    if (simpleCDataItem != null && simpleCDataItem.getContentColumn() != null) {
                        setShareListener.setContentDescription(simpleCDataItem.getContentColumn());
                        personalArticle.setSummary(simpleCDataItem);
                    } else {
                        returnValue = false;
                    }
                } catch (Exception e) {
                    Timber.tag(TAG).e(e);
                    returnValue = notNews;
                }
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
        return returnValue;
    }

    /**
     * Throws JSONException when the element has no "type" key. The caller's catch then leaves the
     * element valid.
     */
    private boolean isOfType(JSONObject jsonObject, String type) throws JSONException {
        return jsonObject.getString("type").equals(type);
    }

    /**
     * Appends the valid elements in response order and returns the same array it was given. A
     * failing element is logged and skipped, and the loop goes on with the next index.
     */
    private JSONArray addBody(JSONObject articleObject, JSONArray adapterArray) {
        try {
            if (articleObject.has("body")) {
                JSONArray bodyResponseArray = articleObject.getJSONArray("body");
                for (int i = 0; i < bodyResponseArray.length(); i++) {
                    try {
                        if (validateContentElement(bodyResponseArray.getJSONObject(i))) {
                            adapterArray.put(bodyResponseArray.getJSONObject(i));
                        }
                    } catch (JSONException e) {
                        Timber.tag(TAG).e(e);
                    }
                }
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
        return adapterArray;
    }

    /**
     * Starts with a plain image item holding the guid, the section and the computed URL. If the
     * article carries its own header, that object replaces it and is changed in place, so the
     * section is not carried over.
     */
    private JSONObject addHeader(String mArticleUrl, JSONObject articleObject) {
        JSONObject headerImage = new JSONObject();
        try {
            mArticleUrl = getArticleUrl(mArticleUrl, articleObject);
            // An article without a guid gives a header without one (put drops a null value).
            headerImage.put("guid", articleObject.opt("guid"));
            headerImage.put("type", "image");
            headerImage.put("url", mArticleUrl);

            if (articleObject.has("section")) {
                headerImage.put("section", articleObject.getString("section"));
            }

            try {
                if (articleObject.has("header")) {
                    headerImage = articleObject.getJSONObject("header");
                    // If the article header lacks "type", this throws after the replacement, and
                    // the article header is returned without the url or type changes below.
                    switch (headerImage.getString("type")) {
                        case "image":
                            headerImage.put("url", mArticleUrl);
                            break;
                        case "video":
                            // Only on tablets does a video header get the "In-Article-Video" type.
                            // Phones keep "video", and both get the computed thumbnail.
                            if (ScreenController.INSTANCE.isTablet()) {
                                headerImage.put("type", "In-Article-Video");
                            }
                            headerImage.put("thumbnail", mArticleUrl);
                            break;
                        case "gallery":
                            headerImage.put("type", "GALLERY_IN_HEADER_TYPE");
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                Timber.tag(TAG).e(e);
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
        return headerImage;
    }

    /**
     * Without an ad unit for the deep link, the original array is returned. Otherwise each item is
     * copied into a new array, and ad items go right after the paragraph whose text part hits a
     * trigger.
     */
    private JSONArray addAdvertisement(JSONArray adapterArray, String deepLinkUrl) {
        SettingsResponseModel.Advertisement.AdUnit adUnit = Utils.getAdUnit(deepLinkUrl, false);
        if (adUnit != null) {
            JSONArray copyAdArray = new JSONArray();
            JSONObject article = null;
            try {
                // Counts text parts across the whole article, not per paragraph, so one paragraph
                // with several text parts can trigger more than one ad.
                int count = 0;
                for (int i = 0; i < adapterArray.length(); i++) {
                    article = adapterArray.getJSONObject(i);
                    copyAdArray.put(article);
                    String type = article.getString("type");
                    if ("paragraph".equals(type)) {
                        JSONArray content = article.getJSONArray("content");
                        if (content != null) {
                            for (int k = 0; k < content.length(); k++) {
                                try {
                                    if ("text".equals(content.getJSONObject(k).getString("type"))) {
                                        count++;
                                        // An ad is placed at the starting position and at each
                                        // multiple of the skip count. With start 2 and skip 4, ads
                                        // follow text parts 2, 4, 8, 12, and so on.
                                        if (adUnit.getStartingPosition() == count || count % adUnit.getElementsToSkip() == 0) {
                                            JSONObject adArticle = new JSONObject();
                                            adArticle.put("type", "ad");
                                            // The deep-link URL travels in the ad item's "title"
                                            // key.
                                            adArticle.put("title", deepLinkUrl);
                                            copyAdArray.put(adArticle);
                                        }
                                    }
                                } catch (JSONException e) {
                                    Timber.tag(TAG).e(e);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Timber.tag(TAG).e(ex);
            }
            return copyAdArray;
        }
        return adapterArray;
    }

    /**
     * Adds up to four header items in fixed order: pubDate, title, summary, author. An exception,
     * such as a title that is not an object, stops the rest, but items added before it stay.
     */
    private JSONArray addTitleAndSummary(JSONObject articleObject, JSONArray adapterArray) {
        JSONObject titleObject;

        try {
            JSONObject pubDate;
            if (articleObject.has("pubDate")) {
                pubDate = new JSONObject();
                pubDate.put("type", "pubDate");
                pubDate.put("pubDate", articleObject.getString("pubDate"));
                if (articleObject.has("section")) {
                    pubDate.put("section", articleObject.getString("section"));
                }
                adapterArray.put(pubDate);
            }

            if (articleObject.has("title")) {
                titleObject = new JSONObject();
                titleObject.put("type", "title");
                titleObject.put("content", articleObject.getJSONObject("title"));
                if (articleObject.has("type")) {
                    titleObject.put("storyType", articleObject.getString("type"));
                }
                adapterArray.put(titleObject);
            }

            if (articleObject.has("summary") && !articleObject.isNull("summary")) {
                JSONObject summaryObject = new JSONObject();
                summaryObject.put("type", "summary");
                summaryObject.put("content", articleObject.getJSONObject("summary"));
                adapterArray.put(summaryObject);
            }

            if (articleObject.has("author")) {
                Gson gson = new Gson();
                Author authorObject =
                        gson.fromJson(articleObject.getJSONObject("author").toString(), Author.class);
                // Authors with a null or empty name get no item. Building the item also reads the
                // article "type", so an article without one gets no author item.
                if (authorObject.getName() != null && !authorObject.getName().equals("")) {
                    JSONObject authorObj = new JSONObject();
                    authorObj.put("type", "author");
                    authorObj.put("storyType", articleObject.getString("type"));
                    authorObj.put("content", articleObject.getJSONObject("author"));
                    adapterArray.put(authorObj);
                }
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
        return adapterArray;
    }


    /**
     * Returns null when keywords hold no "people", and the caller then adds nothing. totalTopic
     * grows by the list size plus one for the block.
     */
    private JSONObject addPeople(JSONObject keywords) {
        JSONObject peopleObject = null;
        try {
            if (keywords.has("people")) {
                JSONArray peopleArray = keywords.getJSONArray("people");
                totalTopic += peopleArray.length();
                totalTopic++;

                peopleObject = new JSONObject();
                peopleObject.put("type", "people");
                peopleObject.put("people", peopleArray);
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
        return peopleObject;
    }

    /**
     * Wraps "places" as a one-element array when it arrives as a single string.
     */
    private JSONObject addPlaces(JSONObject keywords) {
        JSONObject placesObject = null;
        try {
            if (keywords.has("places")) {
                JSONArray placeArray = null;
                Object places = keywords.get("places");
                // "places" may come as a single string or as an array
                if (places instanceof String) {
                    placeArray = new JSONArray();
                    placeArray.put(places);
                } else if (places instanceof JSONArray) {
                    placeArray = (JSONArray) places;
                }
                // For a value that is neither a string nor an array, placeArray stays null. The
                // put below then leaves the item without a "places" key, though the item is still
                // returned.
                totalTopic += (placeArray != null) ? placeArray.length() : 0;
                totalTopic++;

                placesObject = new JSONObject();
                placesObject.put("type", "places");
                placesObject.put("places", placeArray);
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
        return placesObject;
    }

    /**
     * The final increment of totalTopic sits outside the if, so it adds one even when the article
     * has no "otherTopics".
     */
    private JSONObject addTopics(JSONObject articleObject) {
        JSONObject otherTopics = null;
        try {
            if (articleObject.has("otherTopics")) {
                JSONArray otherTopicsArray = articleObject.getJSONArray("otherTopics");
                totalTopic += otherTopicsArray.length();
                totalTopic++;

                otherTopics = new JSONObject();
                otherTopics.put("type", "otherTopics");
                otherTopics.put("otherTopics", otherTopicsArray);
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
        totalTopic++;
        return otherTopics;
    }

    private JSONObject addSuggested(JSONObject articleObject) {
        JSONObject suggestedArticles = null;
        try {
            if (articleObject.has("suggestedArticles")) {
                JSONArray suggestedArray = articleObject.getJSONArray("suggestedArticles");
                suggestedArticles = new JSONObject();
                suggestedArticles.put("type", "suggestedArticles");
                suggestedArticles.put("suggestedArticles", suggestedArray);
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
        return suggestedArticles;
    }

    /**
     * Falls back to an empty object when "keywords" is absent or is not an object, such as an
     * array.
     */
    private JSONObject getKeywords(JSONObject articleObject) {
        JSONObject keywords = new JSONObject();
        try {
            if (articleObject.has("keywords")) {
                if (articleObject.get("keywords") instanceof JSONObject) {
                    keywords = articleObject.getJSONObject("keywords");
                }
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }
        return keywords;
    }

    /**
     * Every bind goes through the manager with the whole data source and the position, so the
     * holder reads its own item from mDatasource.
     */
    @Override
    public void onBindViewHolder(ViewHolderParent holder, int position) {
        mViewHolderManager.setViewHolderInformation(mDatasource, holder, position, mSource);
    }

    /**
     * The News is handed to the manager before each creation, so holders made after
     * initArticleView see the filled article.
     */
    @Override
    public ViewHolderParent onCreateViewHolder(ViewGroup parent, int viewType) {
        mViewHolderManager.setNews(personalArticle);
        return mViewHolderManager.getViewHolder(mDatasource, parent, viewType);
    }

    @Override
    public int getItemCount() {
        return mDatasource.length();
    }

    /**
     * A video header yields its thumbnail and an image header its url. Any other type, a failed
     * read or a missing header keeps the passed value, and the size placeholders are filled as 640
     * wide by 360 high. A null value stays null.
     */
    private String getArticleUrl(String value, JSONObject articleObject) {
        String articleUrl = value;
        try {
            if (articleObject.has("header")) {
                JSONObject headerObject = articleObject.getJSONObject("header");
                if (headerObject.getString("type").equals("image")) {
                    articleUrl = headerObject.getString("url");
                } else if (headerObject.getString("type").equals("video")) {
                    articleUrl = headerObject.getString("thumbnail");
                }
            }
        } catch (JSONException e) {
            Timber.tag(TAG).e(e);
        }
        if (articleUrl != null) {
            articleUrl = articleUrl.replace("{height}", "360");
            articleUrl = articleUrl.replace("{width}", "640");
        }
        return articleUrl;
    }

    /**
     * Only ad and video holders are told about attach and detach. Every other holder type ignores
     * these events.
     */
    @Override
    public void onViewAttachedToWindow(ViewHolderParent holder) {
        if (holder instanceof ArticleAdViewHolder) {
            ((ArticleAdViewHolder) holder).onViewAttachedToWindow();
        } else if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).onViewAttachedToWindow();
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolderParent holder) {
        if (holder instanceof ArticleAdViewHolder) {
            ((ArticleAdViewHolder) holder).onViewDetachedFromWindow();
        } else if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).onViewDetachedFromWindow();
        }
    }

    /**
     * The position itself is used as the view type. onCreateViewHolder therefore receives the
     * item's index, and RecyclerView never reuses a holder for another position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
