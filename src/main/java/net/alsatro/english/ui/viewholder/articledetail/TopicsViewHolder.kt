/*
 * Fills an article-detail block that lists places, people or other topics from one JSON element.
 * setData reads the element's "type", parses it with Gson into Place, People or OtherTopic, and
 * sets a title. setList then adds one clickable row per name to the vertical container. Tapping a
 * row opens a collection section when the row came from an other-topics list and has a guid, and
 * otherwise starts a search for the row's text. The section request is the only place imageUrl is
 * read, so it must be assigned before a tap for the image to be carried along.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson

import net.alsatro.english.R
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.base.helper.applyLightStyle
import net.alsatro.english.controller.SearchController
import net.alsatro.english.controller.SectionIntentController
import net.alsatro.english.model.News
import net.alsatro.english.model.article.OtherTopic
import net.alsatro.english.model.article.People
import net.alsatro.english.model.article.Place
import net.alsatro.english.model.article.Topic

import org.json.JSONObject

/**
 * Set topic element to Article Detail View
 */
class TopicsViewHolder(view: View) : ViewHolderParent(view) {

    private val context: Context = view.context
    private val titleTextView: TextView
    private val placeContainerLayout: LinearLayout
    /**
     * Copied into the News built by sendToSection; it stays null unless a caller sets it.
     */
    var imageUrl: String? = null

    init {
        titleTextView = view.findViewById(R.id.label_title)
        placeContainerLayout = view.findViewById(R.id.linearPeople)
        placeContainerLayout.orientation = LinearLayout.VERTICAL
        titleTextView.textSize = FONT_SIZE
        titleTextView.applyBoldStyle()
        titleTextView.setTextColor(Color.BLACK)
    }

    companion object {
        const val FONT_SIZE = 14F
        private const val PLACE = 0
        private const val PEOPLE = 1
        private const val OTHER_TOPICS = 2
    }

    private fun setTitle(title: Int) {
        titleTextView.text = context.getString(title)
    }

    /**
     * The early return means a rebound holder keeps its first rows and adds none. Topic items
     * supply a name and guid, and any other item supplies its toString() with no guid. A name is
     * kept if it is non-null and either blank or free of the text "null", so "Madrid" gets a row
     * and "null" does not.
     */
    private fun setList(places: List<*>?, tag: Int) {
        if (placeContainerLayout.childCount > 0) {
            return
        }
        places?.map { place ->
            val (name, guid) = when (place) {
                is Topic -> {
                    Pair(place.name, place.guid)
                }
                else -> {
                    Pair(place.toString(), null)
                }
            }
            if (name != null && (!name.trim().isNotEmpty() || !name.contains("null"))) {
                val layout = createRowView(tag, name, guid)
                placeContainerLayout.addView(layout)
            }
        }
    }

    /**
     * Wraps the inflated row in a full-width layout with a 25 px top margin. The tag chooses both
     * the icon and what a click does.
     */
    private fun createRowView(tag: Int, name: String, guid: String?): LinearLayout {

        val layout = LinearLayout(placeContainerLayout.context)
        layout.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(0, 25, 0, 0)
        }

        val view = LayoutInflater.from(context).inflate(R.layout.adapter_people, null, false)
        val nameTopicText = view.findViewById<TextView>(R.id.nameTopicText)
        val imageView = view.findViewById<ImageView>(R.id.imageTopic)
        val icon = getIcon(tag)

        nameTopicText.text = name
        layout.layoutParams = layout.layoutParams

        // Reads the label when clicked, not the captured name. Other-topics rows with a guid open
        // a section, and every other row searches.
        nameTopicText.setOnClickListener {
            val name: String = nameTopicText.text.toString()

            if (tag == OTHER_TOPICS && guid != null) {
                sendToSection(guid, name)
            } else {
                SearchController.sendToSearch(name)
            }

        }

        nameTopicText.apply {
            textSize = 18F
            applyLightStyle()
            setTextColor(Color.BLACK)
            isClickable = true
        }

        imageView.setImageResource(icon)
        layout.addView(view)
        return layout
    }

    /**
     * Builds a News marked as a "collection", with the topic's name as its category, and opens it
     * through the article detail flow under the topics title.
     */
    private fun sendToSection(guid: String, name: String) {
        val news = News()
        news.guid = guid
        news.category = name
        news.contentType = "collection"
        news.imageUrl = imageUrl

        SectionIntentController.goToArticleDetail(
                context, news, "article", context.getString(R.string.topics),
                context.getString(R.string.topics), "", "TOPICS@"
        )

    }

    override fun setData(jsonObject: JSONObject): Any? {
        // A missing "type" becomes "break" and falls to the last branch. Each branch sets the item
        // tag to OTHER_TOPICS. The method returns the parsed model, which may be null, or a bare
        // Any for unknown types.
        val elementData = when (jsonObject.optString("type", "break")) {
            "places" -> setupPlaceList(jsonObject.toString())
                    .also { itemView.tag = OTHER_TOPICS }
            "people" -> setupPeopleList(jsonObject.toString())
                    .also { itemView.tag = OTHER_TOPICS }
            "otherTopics" -> {
                val topic = Gson().fromJson(jsonObject.toString(), OtherTopic::class.java)
                setTitle(R.string.other_topics_title_text)
                setList(topic?.list, OTHER_TOPICS)
                itemView.tag = OTHER_TOPICS
                topic
            }
            else -> Any()
                    .also { itemView.tag = OTHER_TOPICS }
        }
        return elementData
    }

    /**
     * Null entries are removed first. If the list is missing or ends up empty, the item is hidden.
     * Rows are built with the OTHER_TOPICS tag, so they get that icon and its click rule.
     */
    private fun setupPeopleList(value: String): People? {
        val gson = Gson()
        val people = gson.fromJson(value, People::class.java)
        if (people?.list != null) {
            //Filter list contains nullable element
            people.list = people.list?.filterNotNull()

            if (people.list!!.isEmpty()) {
                itemView.visibility = View.GONE
            } else {
                setTitle(R.string.people_title_text)
                setList(people.list, OTHER_TOPICS)
                itemView.tag = OTHER_TOPICS
            }
        } else {
            itemView.visibility = View.GONE
        }
        return people
    }

    /**
     * Unlike the people list, a missing list leaves the item visible. Only an empty list after
     * filtering hides it. Rows use the PLACE tag, so a tap on them always searches.
     */
    private fun setupPlaceList(value: String): Place? {
        val gson = Gson()
        val place = gson.fromJson(value, Place::class.java)
        if (place?.list != null) {
            //Filter list contains nullable element
            place.list = place.list?.filterNotNull()
            if (place.list!!.isEmpty()) {
                itemView.visibility = View.GONE
            } else {
                setTitle(R.string.place_title_text)
                setList(place.list, PLACE)
            }
        }
        return place
    }

    /**
     * Maps a row tag to its icon resource. Any unknown tag falls back to the place icon.
     */
    private fun getIcon(flag: Int): Int {
        return when (flag) {
            PLACE -> {
                R.drawable.ic_place
            }
            PEOPLE -> {
                R.drawable.ic_people
            }
            OTHER_TOPICS -> {
                R.drawable.ic_other_topics
            }
            else -> {
                R.drawable.ic_place
            }
        }
    }

}
