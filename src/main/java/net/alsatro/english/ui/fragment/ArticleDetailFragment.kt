/*
 * Shows one article, picked by the "guid" argument, in a RecyclerView, and drives the toolbar's
 * save and share buttons and the reading analytics. onCreateView sets up the list and title and
 * checks favorites, then loadArticle shows the repository copy or the offline data from the
 * arguments, and fetches fresh details when needed. Every source ends up in mData. fillData builds
 * the adapter and mNews from mData, and loadShare fills the Share object the toolbar uses. onShow
 * and onResume start the reading timer; onHide and onPause report time spent and the deepest
 * scroll reached.
 */
package net.alsatro.english.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import net.alsatro.english.R
import net.alsatro.english.activity.ArticleDetailActivity
import net.alsatro.english.api.AJApiService
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ArticleController
import net.alsatro.english.controller.ImageController
import net.alsatro.english.controller.ImageUrlController
import net.alsatro.english.controller.ToolbarController
import net.alsatro.english.controller.UserController
import net.alsatro.english.dao.FavoriteDao
import net.alsatro.english.interfaces.SetShareListener
import net.alsatro.english.interfaces.ViewHolderLifecycle
import net.alsatro.english.model.News
import net.alsatro.english.model.Share
import net.alsatro.english.model.article.Article
import net.alsatro.english.model.article.ArticleOffline
import net.alsatro.english.repository.ArticleRepository
import net.alsatro.english.ui.adapter.ArticleDetailAdapter
import net.alsatro.english.ui.include.IncludeErrorTryAgain
import net.alsatro.english.util.AnalyticsDataUtils
import net.alsatro.english.util.findFragmentById
import net.alsatro.english.util.Utils
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class ArticleDetailFragment : BaseFragment(), SetShareListener {

    /**
     * Article model returned by the adapter in fillData; the save and remove actions and the
     * analytics label read it, so it stays null until an article is drawn.
     */
    private var mNews: News? = null
    /**
     * Set once per load by getFavorites and flipped by a successful save or removal; it decides
     * whether a tap saves or removes.
     */
    private var isFavoriteArticle = false
    /**
     * The payload currently shown, shaped as an object holding an "article" object; responseNews
     * compares its "lastupdateddate" with each new response.
     */
    private var mData: JSONObject? = null
    /**
     * One Share instance for the fragment's lifetime, filled in field by field by the
     * SetShareListener setters and handed to the toolbar.
     */
    private val mShare = Share()
    private var mToolBar: ToolbarController? = null
    private var progressBar: ProgressBar? = null
    private var recyclerView: RecyclerView? = null
    private var title: String? = null
    /**
     * Only grows during one view, so it holds the maximum percentage, not the current one.
     */
    private var scrollPercentage: Double = 0.0
    /**
     * Start time in milliseconds of the current viewing; reportViewProgress turns it into seconds
     * spent.
     */
    private var timestamp: Long = 0
    private lateinit var includeErrorTryAgain: IncludeErrorTryAgain

    /**
     * Each read queries the repository again, so a save made by responseNews is seen by later
     * reads in the same load.
     */
    private val articleCached: Article?
        get() = ArticleRepository.getArticleByGuid(arguments?.getString("guid"))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_article_detail, container, false)
        includeErrorTryAgain = IncludeErrorTryAgain(this::onClickTryAgain)
        includeErrorTryAgain.init(view)
        mToolBar = findFragmentById(R.id.article_toolbar) as? ToolbarController
        mToolBar?.setRightButtonEnable(true)
        // The save button stays inert until setupSaveButton runs once an article is drawn.
        mToolBar?.saveButton?.isClickable = false
        recyclerView = view.findViewById<RecyclerView>(R.id.body_reciclerView)
        progressBar = view.findViewById<ProgressBar>(net.alsatro.arabic.R.id.progressBar)
        recyclerView?.setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(AlJazeeraApplication.getInstance())
        recyclerView?.layoutManager = mLayoutManager
        recyclerView?.itemAnimator = DefaultItemAnimator()
        // Keeps the deepest scroll position reached, in percent
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls count. For example, offset 500, extent 1000 and range 3000
                // give 500 / (3000 - 1000) = 25 percent.
                if (dy > 0) {
                    val verticalScrollOffset = recyclerView.computeVerticalScrollOffset()
                    val height = recyclerView.computeVerticalScrollExtent()
                    val scrollRange = recyclerView.computeVerticalScrollRange() - height
                    val scrollPerc = 100f * verticalScrollOffset / scrollRange
                    if (scrollPerc > scrollPercentage) {
                        scrollPercentage = scrollPerc.toDouble()
                    }
                }
            }
        })
        // The title must be set before getFavorites, because loading an article calls fillData,
        // which passes title to the adapter.
        setNavigationBarTitle()
        getFavorites()
        return view
    }

    private fun getFavorites() {
        val application = AlJazeeraApplication.getInstance()
        // Without user info the flag keeps its previous value, which starts as false.
        if (UserController.hasUserInfo(application)) {
            val favorite = FavoriteDao.getFavoriteNewsByGuid(application, arguments?.getString("guid"), true)
            isFavoriteArticle = favorite != null
        }
        loadArticle()
    }

    /**
     * With no cached copy, the offline payload is drawn first so something shows while the network
     * fetch runs. With a copy, the network is skipped only when its "lastupdateddate" equals the
     * offline "pubDate". For example, 1700 on both sides means no fetch. If both sides are null,
     * there is no fetch either.
     */
    private fun loadArticle() {
        val articleCached = articleCached
        if (articleCached == null) {
            loadNewsFromJSONData(loadOfflineData())
            if (Utils.isNetworkConnected(activity))
                loadNewDetailArticle()
        } else {
            loadNewsCached(articleCached)
            val offlineData = loadOfflineData()
            // Null when there is no offline data; otherwise optLong gives 0 for a missing key.
            val pubDate: Long? = offlineData?.optJSONObject("article")?.optLong("pubDate")

            val articleCachedData = articleCached.jsonData
            val article = articleCachedData?.optJSONObject("article")
            // Refresh from the network when the cached article differs from the offline data
            if (article?.optLong("lastupdateddate") != pubDate) {
                if (Utils.isNetworkConnected(activity))
                    loadNewDetailArticle()
            }
        }
    }

    private fun reportViewProgress() {
        if (isVisible) {
            val viewKey = "ARTICLE-" + arguments?.getString("guid")
            AlJazeeraApplication.getInstance().setNavigationTracker(arguments?.getString("source_type"), viewKey, viewKey, Utils.getTimeSpentInSeconds(timestamp), scrollPercentage)
            AnalyticsController.recordArticleScrollPercentage(arguments?.getString("source_type"), scrollPercentage, mData)
        }
    }

    /**
     * Runs in the fragment's coroutine scope. A null answer with nothing cached shows the error
     * view. Parse errors thrown inside responseNews also land in this catch.
     */
    private fun loadNewDetailArticle() {
        launch {
            val guid = arguments?.getString("guid") ?: ""
            try {
                val jsonData = AJApiService.getArticleDetails(guid)
                if (jsonData == null && null == articleCached) {
                    failLoadArticleDetail()
                } else {
                    responseNews(jsonData!!)
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
                // A failed fetch leaves a cached article shown, as a missing answer does.
                if (null == articleCached) failLoadArticleDetail()
            }
        }
    }

    /**
     * The first payload saves the article, builds the view and enables saving. A later payload
     * always replaces mData but rebuilds only when its "lastupdateddate" string is missing or
     * differs. For example, "100" after "100" leaves the view as it is. A missing "data" key
     * throws, which is logged here.
     */
    private fun responseNews(jsonData: JSONObject) {
        if (jsonData.getJSONObject("data") != JSONObject.NULL) {
            try {
                if (mData == null) {
                    mData = jsonData.getJSONObject("data")
                    val article = mData!!.getJSONObject("article")
                    ArticleRepository.saveArticle(article)
                    fillData()
                    loadShare(article)
                    setupSaveButton()
                } else {
                    val mArticle = mData!!.optJSONObject("article")
                    val lastupdateddate = mArticle?.optString("lastupdateddate", null)
                    mData = jsonData.getJSONObject("data")
                    val article = mData!!.getJSONObject("article")
                    val current = article.optString("lastupdateddate", null)
                    if (current == null || current != lastupdateddate) {
                        ArticleRepository.saveArticle(article)
                        fillData()
                        loadShare(article)
                    }
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }

        } else {
            failLoadArticleDetail()
        }

        // Runs on every path, so the progress bar is hidden even when parsing failed.
        hideLoading()
    }

    /**
     * Rebuilds a payload shaped like the network one, {"article": {...}}, from the "offline_data"
     * parcelable. If the argument is absent, the !! throws, the catch logs it and null is
     * returned.
     */
    private fun loadOfflineData(): JSONObject? {
        val bundle = arguments
        var dataObj: JSONObject? = null
        if (bundle != null) {
            try {
                val article = bundle.getParcelable<ArticleOffline>("offline_data")
                val result = JSONObject()
                val json = JSONObject()
                json.put("guid", article!!.guid)
                json.put("title", article.jsonTitle)
                json.put("summary", article.jsonSummary)
                json.put("pubDate", article.createdAt)
                json.put("section", article.section)
                json.put("type", article.type)
                json.put("imageURL", article.imageURL)
                json.put("shareURL", article.shareURL)
                json.put("header", article.jsonHeader)
                result.put("article", json)
                dataObj = result
            } catch (ex: Exception) {
                Timber.tag(TAG).e(ex)
            }

        }
        return dataObj
    }

    /**
     * A cached row without raw data counts as a failed load and shows the error view.
     */
    private fun loadNewsCached(article: Article) {
        val data = article.data
        if (data != null)
            loadNewsFromJSONData(article.jsonData)
        else
            failLoadArticleDetail()
    }

    /**
     * A null payload returns at once, so the progress bar stays visible. mData is set before
     * fillData reads it. If the "article" key is missing, the adapter is still built, but share
     * and save stay unset.
     */
    private fun loadNewsFromJSONData(data: JSONObject?) {
        if (data == null) return
        try {
            mData = data
            fillData()
            val mArticle = data.getJSONObject("article")
            loadShare(mArticle)
            setupSaveButton()
        } catch (e: JSONException) {
            Timber.tag(TAG).e(e)
        } finally {
            hideLoading()

        }

    }


    /**
     * Repeats the whole chain, including the favorite lookup, so a retry also picks up a favorite
     * saved meanwhile.
     */
    private fun onClickTryAgain() {
        progressBar?.visibility = View.VISIBLE
        getFavorites()
    }

    private fun failLoadArticleDetail() {
        includeErrorTryAgain.visible()

        progressBar?.visibility = View.GONE
    }

    /**
     * Can run on every load. Setting the listener again replaces the earlier one instead of adding
     * another.
     */
    private fun setupSaveButton() {
        mToolBar?.setSaveButtonState(isFavoriteArticle)
        mToolBar?.saveButton?.isClickable = true
        mToolBar?.saveButton?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(btnSave: View) {
                        // Blocks repeated taps until the coroutine in saveNewArticle or
                        // removeSavedArticle finishes and re-enables the button.
                        btnSave.isClickable = false
                        if (UserController.hasUserInfo(context!!)) {
                            val type =
                                    if (isFavoriteArticle)
                                        removeSavedArticle(btnSave)
                                    else
                                        saveNewArticle(btnSave)
                            AnalyticsController.logArticleEvent("event_article"
                                    , type, false, mNews?.guid, mNews?.title?.contentColumn)
                        }
                    }
                }
        )
    }

    /**
     * Shows the saved state first and reverts it if updateCollection reports failure. It needs
     * mNews, which is set by fillData.
     */
    private fun saveNewArticle(btnSave: View): String {
        mToolBar?.setSaveButtonState(true)
        AnalyticsController.trackerEvent("OnClick_FavoriteArticle")
        launch {
            val isSaved =
                    ArticleController.updateCollection(
                            mNews!!, "article", false)

            if (isSaved) {
                btnSave.isClickable = true
                isFavoriteArticle = true
            } else {
                btnSave.isClickable = true
                mToolBar?.setSaveButtonState(false)
            }
        }

        return "saved"
    }

    /**
     * Mirror of saveNewArticle: shows the unsaved state first and restores it if deletion fails.
     */
    private fun removeSavedArticle(btnSave: View): String {
        mToolBar?.setSaveButtonState(false)
        launch {
            val isRemoved = ArticleController.deleteCollection(mNews?.guid)
            if (isRemoved) {
                btnSave.isClickable = true
                isFavoriteArticle = false
            } else {
                btnSave.isClickable = true
                mToolBar?.setSaveButtonState(true)
            }
        }

        return "removed"
    }

    /**
     * The share image is the header's "url", resized to 400 by 400 in setImageURL. Missing keys
     * pass null through optString's default.
     */
    private fun loadShare(mArticle: JSONObject) {
        setShareURL(mArticle.optString("shareURL", null))
        setFullURL(mArticle.optString("fullURL", null))

        val header = mArticle.optJSONObject("header")
        setImageURL(header?.optString("url", null))
        mToolBar?.setLeftButtonEnable(true)
        mToolBar?.setIconLeft(ToolbarController.ICON_SHARE_NEW)
        mToolBar?.setShare(mShare)
    }

    override fun onDestroy() {
        // Clearing the adapter drops the list's links to its holders when the fragment goes away.
        ImageController.fileImage.delete()
        recyclerView?.adapter = null
        super.onDestroy()
    }

    /**
     * Called when this article stops being shown. It reports the time since onShow and the deepest
     * scroll reached.
     */
    fun onHide() {
        Timber.tag(TAG).d("onHide")
        notifyViewHolders(true)
        reportViewProgress()
        logUserLeftView()
    }

    /**
     * Resets the timer that onHide and reportViewProgress read, then logs the view. Before any
     * payload has arrived, mData is null and only the screen-name and opened events receive it.
     */
    fun onShow() {
        Timber.tag(TAG).d("onShow")
        timestamp = System.currentTimeMillis()
        notifyViewHolders(false)
        logEvents()
    }

    private fun logEvents() {
        if (mData != null) {
            val articleEvent = AnalyticsDataUtils.processArticleData(mData!!)
            if (articleEvent != null) {
                AnalyticsController.trackerArticleView(AlJazeeraApplication.getInstance(), articleEvent)
            }
        }
        AnalyticsController.recordArticleScreenName(activity, mData)
        AnalyticsController.recordArticleOpened(mData, arguments?.getString("source_type"))
    }

    private fun logUserLeftView() {
        if (mData != null) {
            val articleEvent = AnalyticsDataUtils.processArticleData(mData!!)
            if (articleEvent != null) {
                // The view id from the article event is force-unwrapped here.
                AnalyticsController.userLeftView(articleEvent.viewId!!)
            }
        }
    }

    fun onBackPressed() {
        Timber.tag(TAG).d("onBackPressed")
        notifyViewHoldersAboutBackPressed()
        logUserLeftView()
    }

    /**
     * Only the holders attached at this moment are told; holders that have been recycled get no
     * call.
     */
    private fun notifyViewHolders(isHidden: Boolean) {
        if (recyclerView != null) {
            // Iterates from the last attached child down to the first, at index 0.
            for (i in recyclerView!!.childCount - 1 downTo 0) {
                val bodiChild = recyclerView!!.getChildAt(i)
                val bodiHolder = recyclerView!!.getChildViewHolder(bodiChild)
                if (bodiHolder is ViewHolderLifecycle) {
                    bodiHolder.onHidden(isHidden)
                }
            }
        }
    }

    private fun notifyViewHoldersAboutBackPressed() {
        if (recyclerView != null) {
            for (i in recyclerView!!.childCount - 1 downTo 0) {
                val bodiChild = recyclerView!!.getChildAt(i)
                val bodiHolder = recyclerView!!.getChildViewHolder(bodiChild)
                if (bodiHolder is ViewHolderLifecycle) {
                    bodiHolder.onBackPressed()
                }
            }
        }
    }

    private fun setNavigationBarTitle() {
        // Only the detail activity gets a title. The default string is replaced by a non-empty
        // "title" argument unless "forwardToArticle" is true, and the result is upper-cased for
        // the toolbar.
        if (activity is ArticleDetailActivity) {
            title = getString(R.string.title_article_detail_back)
            mToolBar?.expandAppBar()
            val bundle = arguments
            if (bundle != null && !bundle.getBoolean("forwardToArticle")) {
                val argTitle = bundle.getString("title")
                if (argTitle != null && argTitle.isNotEmpty()) {
                    title = argTitle
                }
            }
            mToolBar?.setTitleListener(title?.toUpperCase())
        }
    }

    /**
     * Builds a new adapter on each call, replacing the old one, and requires arguments to be
     * non-null.
     */
    private fun fillData() {
        val imageURL = arguments?.getString("imageURL")
        val adapter = ArticleDetailAdapter(imageURL, context, mData, this)
        mNews = adapter.initArticleView(arguments!!, title)
        recyclerView?.adapter = adapter
        hideLoading()
    }


    private fun hideLoading() {
        progressBar?.visibility = View.GONE
    }

    override fun setContentDescription(content: String?) {
        mShare.contentDescription = content
    }

    override fun setContentTitle(title: String?) {
        mShare.contentTitle = title
    }

    override fun setContentGUID(guid: String?) {
        mShare.guid = guid
    }

    override fun setImageURL(imageURL: String?) {
        mShare.setImageURL(ImageUrlController.resizeImage(imageURL, 400, 400))
    }

    override fun setShareURL(shareURL: String?) {
        mShare.setShareURL(shareURL)
    }

    override fun setFullURL(fullURL: String?) {
        mShare.setFullURL(fullURL)
    }

    override fun onResume() {
        super.onResume()
        // The visibility hint keeps off-screen pages in a pager from starting the timer or logging
        // reads.
        if (userVisibleHint) {
            AnalyticsController.trackerEvent("OnClick_ReadArticle")
            timestamp = System.currentTimeMillis()
        }
    }

    override fun onPause() {
        super.onPause()
        // Reports progress only for the page the user was viewing, matching the check in onResume.
        if (userVisibleHint) {
            reportViewProgress()
        }
    }

    companion object {
        private val TAG = ArticleDetailFragment::class.java.simpleName
    }
}
