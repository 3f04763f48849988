/*
 * Shows the tablet watch screen, with a list of scheduled programs beside a video pane sized from
 * ViewWatchTablet. onCreateView wires an empty ScheduleAdapter, prepares timeHolderWatch, makes
 * the toolbar transparent, starts the program load and sizes the video pane. When the load
 * completes, renderPrograms shows the first program as the current one, lists the rest and stops
 * the refresh spinner. timeHolderWatch must be assigned before the load starts, because
 * renderPrograms reads it.
 */
package net.alsatro.english.ui.fragment.navigator.watch

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.launch
import net.alsatro.english.R
import net.alsatro.english.model.schedule.Program
import net.alsatro.english.repository.ProgramRepository
import net.alsatro.english.ui.adapter.ScheduleAdapter
import net.alsatro.english.ui.fragment.BaseFragment
import net.alsatro.english.ui.viewholder.TimeHolderWatch
import net.alsatro.english.util.ViewWatchTablet

class TabletWatchFragment : BaseFragment() {
    private var mRecyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Assigned in onCreateView before executeScheduleTask runs, so renderPrograms can use it
     * without a null check.
     */
    private lateinit var timeHolderWatch: TimeHolderWatch

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_tablet_watch, container, false)
        mRecyclerView = view.findViewById(R.id.my_recycler_view)
        swipeRefreshLayout = view.findViewById(net.alsatro.arabic.R.id.swipe_container)

        //this is the use for manage the schedule view
        mRecyclerView?.setHasFixedSize(true)
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        val list = ArrayList<Program>()
        // The empty adapter fills the list until renderPrograms replaces it with the loaded
        // programs.
        mRecyclerView?.adapter = ScheduleAdapter(list)

        //this is the use for manage the Date
        timeHolderWatch = TimeHolderWatch(view)
        timeHolderWatch.initNow()

        //this is the use for remove the toolbar
        baseActivity?.toolbarController?.setAlphaListener(0)

        // Runs after timeHolderWatch is set, because the coroutine's renderPrograms calls
        // setNowProgramm on it.
        executeScheduleTask()
        setHeightToVideoScreen(view)
        return view
    }

    // Runs inside onCreateView, before the fragment's view is set, so it is handed the new view.
    private fun setHeightToVideoScreen(view: View) {
        val heightVideo = ViewWatchTablet(activity!!).heightVideo
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            heightVideo)
        params.gravity = Gravity.CENTER_VERTICAL
        // The height is fixed to heightVideo and the width matches the parent, while the 0.3
        // weight shares leftover space along the parent's orientation.
        params.weight = 0.3f
        // If the layout has no fragment2 view, the params are not applied.
        view.findViewById<View>(R.id.fragment2)?.layoutParams = params
    }

    //This task is used for collect the programs from the service
    private fun executeScheduleTask() {
        launch {
            val programList = ProgramRepository.getScheduledPrograms()
            renderPrograms(programList)
        }
    }

    private fun renderPrograms(programList: List<Program>) {
        // On an empty result the empty adapter and the time holder stay as they were, and only the
        // spinner is reset.
        if (programList.isNotEmpty()) {
            timeHolderWatch.setNowProgramm(programList.first())
            // Given five programs, the first becomes the current program and the other four fill
            // the list.
            mRecyclerView?.adapter = ScheduleAdapter(programList.drop(1))
        }
        // Runs whether or not any programs arrived.
        swipeRefreshLayout?.isRefreshing = false
    }
}
