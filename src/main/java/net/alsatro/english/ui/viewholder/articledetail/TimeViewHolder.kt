/*
 * Parses a Time block with Gson and shows its content, a numeric timestamp, as a bold formatted
 * date, sized 18 on tablets and 13 otherwise. setTime writes the same formatted string to both
 * text and content description.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.view.View
import android.widget.TextView

import com.google.gson.Gson

import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.model.article.Time
import net.alsatro.english.util.DateStringUtils

import org.json.JSONObject

class TimeViewHolder(view: View) : ViewHolderParent(view) {
    private val timeTextView = view.findViewById<TextView>(R.id.timeTextView)

    private fun setTime(time: Long) {
        timeTextView?.contentDescription = DateStringUtils.getFormattedDateForNewsGrid(
            AlJazeeraApplication.getInstance(),
            time
        )
        timeTextView?.text = DateStringUtils.getFormattedDateForNewsGrid(
            AlJazeeraApplication.getInstance(),
            time
        )
    }


    override fun setData(jsonObject: JSONObject): Any? {
        val content = jsonObject.toString()
        val gson = Gson()
        val time = gson.fromJson(content, Time::class.java)
        timeTextView?.applyBoldStyle()
        timeTextView?.textSize = if (ScreenController.isTablet()) 18.0f else 13.0f
        val value = time?.content?.lowercase()
        // "0" or "null" in any letter case blanks the view. A null time or null content reaches
        // the else branch, where anything that isn't a number becomes 0L and is still formatted.
        if (value == "0" || value == "null") {
            timeTextView?.text = ""
        } else {
            val milSec = time?.content?.toLongOrNull() ?: 0L
            setTime(milSec)
        }
        return time
    }
}
