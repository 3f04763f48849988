/*
 * Lists News items decoded from a JSON array in the "json" argument, passing them and the whole
 * arguments bundle to AllShowAdapter. The toolbar title comes from "TOPIC_TITLE", falling back to
 * "All Shows". A scroll listener keeps a running vertical offset and gives it to the toolbar
 * controller, and onResume reapplies that offset so the toolbar matches the list position again.
 */
package net.alsatro.english.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import net.alsatro.english.R
import net.alsatro.english.controller.ToolbarController
import net.alsatro.english.model.News
import net.alsatro.english.ui.adapter.AllShowAdapter

class AllShowFragment : BaseFragment() {
    /**
     * Running sum of scroll dy values; scrolling down adds and scrolling up subtracts, so it is
     * back at 0 when the list is at the top.
     */
    private var overallScrollDy: Int = 0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_all_show, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.all_view_recyclerview)
        baseActivity?.toolbarController?.run {
            setTitleListener(arguments?.getString("TOPIC_TITLE", "All Shows"))
            setTitleTextColor(resources.getColor(android.R.color.black))
        }
        recyclerView.setHasFixedSize(false)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = AllShowAdapter(loadData(), arguments)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                overallScrollDy += dy
                baseActivity?.toolbarController?.setAlphaListener(overallScrollDy)
                // setAlphaListener gets every offset, but setDegrade is called only while the
                // offset is below MAX_ALPHA.
                if (overallScrollDy < ToolbarController.MAX_ALPHA) {
                    baseActivity?.toolbarController?.setDegrade(overallScrollDy)
                }
            }
        })
        return view

    }

    override fun onResume() {
        super.onResume()
        baseActivity?.toolbarController?.run {
            setAlphaListener(overallScrollDy)
            // At the top of the list the title text is set back to black.
            if (overallScrollDy == 0) {
                setTitleTextColor(this@AllShowFragment.resources.getColor(android.R.color.black))
            }
        }
    }

    /**
     * Returns an empty list when the arguments, the "json" string or the decoded array is missing;
     * "[]" also gives an empty list, while a two-object array gives an ArrayList of two News.
     */
    private fun loadData(): List<News> {
        var newsList: List<News>?
        arguments?.run {
            getString("json")?.let { jsonString ->
                newsList = Gson().fromJson(jsonString, Array<News>::class.java)?.run {
                    if (size > 0) {
                        ArrayList(toList())
                    } else {
                        emptyList()
                    }
                }
                newsList?.let {
                    // This return leaves loadData directly from inside the let and run blocks.
                    return it
                }
            }

        }
        return listOf()
    }
}
