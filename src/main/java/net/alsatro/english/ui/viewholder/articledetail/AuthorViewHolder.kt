/*
 * Binds the author row of an article: the author's name in bold and, when there is one, a circular
 * avatar. setData parses the "content" object into an Author with Gson. It drops the picture for
 * "News" stories or when parsing yields no author, then sets the image before the name. The avatar
 * is downloaded with Picasso and hidden again if the download fails, and the row's vertical
 * margins are widened whenever a picture is shown.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import net.alsatro.english.R
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.controller.ImageUrlController
import net.alsatro.english.controller.SearchController
import net.alsatro.english.model.article.Author
import net.alsatro.english.ui.widget.CircleTransformation
import net.alsatro.english.util.Utils

import org.json.JSONObject

import timber.log.Timber

class AuthorViewHolder(view: View) : ViewHolderParent(view) {
    companion object {
        private val TAG = AuthorViewHolder::class.java.simpleName
    }

    private val authorTextView: TextView? = view.findViewById(R.id.authorName)
    private val avatarImageView: ImageView = view.findViewById(R.id.authorImageView)
    private val rootLayout: RelativeLayout? = view.findViewById(R.id.authorRootView)

    /**
     * A null author leaves the name text empty, and clicking would then send null to search.
     */
    private fun setAuthor(author: String?) {
        authorTextView?.applyBoldStyle()
        authorTextView?.text = author
        // setOnClickListener makes the view clickable, so isClickable is turned off after it;
        // swapping the two lines would leave the row clickable.
        itemView.setOnClickListener { SearchController.sendToSearch(author) }
        itemView.isClickable = false
    }

    private fun setAuthorImageUrl(context: Context?, urlImage: String?) {
        // Null and empty URLs both hide the avatar. Recycled rows are set VISIBLE again in the
        // other branch.
        if (urlImage == null || urlImage.isEmpty()) {
            avatarImageView.visibility = View.GONE
        } else {
            avatarImageView.visibility = View.VISIBLE
            // The cast assumes the row sits directly in a RecyclerView, and context!! throws on
            // null. Both failures are caught and logged, so the margins stay as they were but the
            // image still loads. The dimension is truncated by toInt before conversion, e.g. 10.7
            // becomes 10.
            try {
                rootLayout?.let {
                    val params = it.layoutParams as RecyclerView
                    .LayoutParams
                    val margin = Utils.dpToPx(it.resources
                        .getDimension(R.dimen.article_detail_margin_bottom).toInt(), context!!)
                    params.setMargins(0, margin, 0, margin)
                    it.layoutParams = params
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
            // The avatar's width and height at bind time are passed as the resize target.
            val finalUrl = ImageUrlController.resizeImage(urlImage, avatarImageView.width, avatarImageView.height)
            Picasso.get().load(finalUrl)
                .placeholder(R.drawable.avatar_placeholder)
                .error(R.drawable.avatar_placeholder)
                .transform(CircleTransformation())
                .into(avatarImageView, object : Callback {
                    override fun onSuccess() {}
                    // The error drawable is set, but a failed load hides the avatar entirely.
                    override fun onError(e: Exception) {
                        avatarImageView.visibility = View.GONE
                    }
                })
        }
    }

    override fun setData(jsonObject: JSONObject): Any? {
        val contentJSon = jsonObject.optJSONObject("content")
        val author = Gson().fromJson(contentJSon?.toString(), Author::class.java)

        // For a story type of "News" the author's picture is never shown, even when the author has
        // one.
        val imageUrl = if (jsonObject.optString("storyType") == "News" || author == null) null else author.picture

        setAuthorImageUrl(itemView.context, imageUrl)
        setAuthor(author?.name)
        return null
    }
}
