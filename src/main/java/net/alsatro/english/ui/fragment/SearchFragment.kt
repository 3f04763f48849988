/*
 * Shows a search screen that sends the query in its text field to AJApiService.search and lists
 * the results. A search can start from a query passed in the arguments, from every text change,
 * from the keyboard's Done action or from the search button. searchText either clears the screen
 * for an empty query or hands off to loadSearchResults, which runs the request in a coroutine and
 * switches between spinner, list and no-results text. Views are looked up again from requireView()
 * at each step instead of being kept in fields.
 */
package net.alsatro.english.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import net.alsatro.english.R
import net.alsatro.english.api.AJApiService
import net.alsatro.english.base.helper.applyPlainStyle
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ToolbarController
import net.alsatro.english.ui.adapter.SearchAdapter

class SearchFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AnalyticsController.trackerView(context, "Search", "Search")

        val searchButton = view.findViewById<Button>(R.id.button_search)
        val editText = view.findViewById<EditText>(R.id.editText_search)
        editText?.applyPlainStyle()

        val bundle = arguments
        // The preset query is applied before the TextWatcher is attached, so setText here triggers
        // no search by itself; searchText is called explicitly, with the cursor moved to the end
        // first.
        if (bundle != null && bundle.containsKey("SEARCH_NAME")) {
            editText?.setText(bundle.getString("SEARCH_NAME"))
            editText?.setSelection(editText.text?.length ?: 0)
            searchText(editText)
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_search)
        recyclerView?.layoutManager = LinearLayoutManager(activity)

        editText?.setOnEditorActionListener { _, actionId, _ ->
            if ((actionId and EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                searchText(editText)
                true
            } else false
        }

        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Runs on every edit, deletions included, so emptying the field resets the screen
            // through searchText's empty branch, and each non-empty keystroke starts its own
            // request.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                AnalyticsController.userTyped()
                searchText(editText)
            }
            override fun afterTextChanged(s: Editable) {}
        })

        // Hides the keyboard, then searches again for the text already in the field.
        searchButton.setOnClickListener {
            hideSoftKeyboard()
            searchText(editText)
        }
    }

    override fun onResume() {
        super.onResume()
        configureToolbar()
    }

    /**
     * Runs from onResume, so the title, colour and button states are set again each time the
     * fragment comes back to the foreground.
     */
    private fun configureToolbar() {
        baseActivity?.toolbarController?.apply {
            setTitleListener(getString(R.string.search_title))
            setAlphaWithoutScroll(ToolbarController.MAX_ALPHA)
            setTitleTextColor(resources.getColor(android.R.color.white))
            setLeftButtonEnable(false)
            setRightButtonEnable(true)
            setAlphaRightButton(ToolbarController.MIN_ALPHA)
            setAlphaLeftButton(ToolbarController.MIN_ALPHA)
        }
    }

    private fun searchText(editText: EditText?) {
        val text = editText?.text?.toString()
        // A null or empty query resets the list to an empty adapter and hides the spinner, the
        // no-results text and the list, so no request is made.
        if (text.isNullOrEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recycler_search)?.adapter = SearchAdapter(ArrayList())
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.no_found_text)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recycler_search)?.visibility = View.GONE
        } else {
            loadSearchResults(text)
        }
    }

    private fun loadSearchResults(searchText: String) {
        // The list is hidden and the spinner shown before the request; the no-results text keeps
        // its state until an answer arrives.
        requireView().findViewById<RecyclerView>(R.id.recycler_search)?.visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE

        launch {
            try {
                val data = AJApiService.search(searchText)
                // The answer to a query that the field no longer holds is dropped, so a late answer
                // never replaces a newer one or an emptied list.
                if (searchText != requireView().findViewById<EditText>(R.id.editText_search)?.text?.toString()) return@launch
                data?.let {
                    requireView().findViewById<RecyclerView>(R.id.recycler_search)?.adapter = SearchAdapter(it.dataNewsList)
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

                    // The adapter is built from dataNewsList, but whether the list or the
                    // no-results text is shown depends only on whether data is null.
                    if (it.data == null) {
                        requireView().findViewById<RecyclerView>(R.id.recycler_search)?.visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.no_found_text)?.visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.no_found_text)?.visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.recycler_search)?.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                // Any exception thrown by the request or by the view updates above ends up here.
                showErrorRequestMessage()
            }
        }

        // Logged as soon as the coroutine is started, so every query reaching this method is
        // recorded, whether its answer later succeeds, fails or is dropped as stale.
        AnalyticsController.logSearchEvent(searchText)
    }

    private fun hideSoftKeyboard() {
        // The keyboard is hidden only when some view in the activity has focus, because its window
        // token is needed for the call.
        val view = activity?.currentFocus
        if (view != null) {
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    companion object {
        /**
         * The bundle may be null; when it holds "SEARCH_NAME", onViewCreated fills the field with
         * that value and searches for it at once.
         */
        fun newInstance(bundle: Bundle?): SearchFragment {
            return SearchFragment().apply {
                arguments = bundle
            }
        }
    }
}
