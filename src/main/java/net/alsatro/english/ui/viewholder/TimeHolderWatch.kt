/*
 * Binds a "now / next" schedule panel. init() looks up both sides' views, styles the text and
 * inserts an animated placeholder into each container. setData() then fills both programs' titles
 * and times and returns a progress value, and hideSchedulePlaceHolder() removes the placeholders
 * and reveals the info containers. initNow() and setNowProgramm() are a lighter path that binds
 * only the "now" views and adds no placeholders. Fields stay null until one of the init methods
 * runs, and the null-safe calls skip any view that was not bound.
 */
package net.alsatro.english.ui.viewholder

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import net.alsatro.english.R
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.base.helper.applyLightStyle
import net.alsatro.english.base.helper.applyPlainStyle
import net.alsatro.english.model.schedule.Program
import net.alsatro.english.util.DateStringUtils
import net.alsatro.english.util.ScheduleHelper

class TimeHolderWatch(private val view: View) {

    /**
     * These hold the exact placeholder views added by setAnimation, so hideSchedulePlaceHolder can
     * remove those same instances.
     */
    private var viewNext: View? = null
    private var viewNow: View? = null
    private var mStartProgramTxt: TextView? = null
    private var mNextProgramTxt: TextView? = null
    private var mWatchNextContainer: LinearLayout? = null
    private var mWatchNowContainer: LinearLayout? = null
    private var wacthNowText: TextView? = null
    private var nowTextView: TextView? = null
    private var nextTextView: TextView? = null
    private var wacthNextText: TextView? = null

    /**
     * Set the font type for the textView items
     */
    private fun setFonts() {
        wacthNowText?.applyPlainStyle()
        wacthNextText?.applyPlainStyle()
        nowTextView?.applyBoldStyle()
        nextTextView?.applyBoldStyle()
        mStartProgramTxt?.applyLightStyle()
        mNextProgramTxt?.applyLightStyle()
    }

    private fun setFontNow() {
        wacthNowText?.applyPlainStyle()
        nowTextView?.applyBoldStyle()
        mStartProgramTxt?.applyLightStyle()
    }

    /**
     * show schedule placeHolder image
     */
    private fun showSchedulePlaceHolder(): View {
        // The holder's root must be a ViewGroup, or this cast throws. It only supplies layout
        // params, because attachToRoot is false and the caller adds the view.
        val rootView = view as ViewGroup
        val view =
            LayoutInflater.from(rootView.context).inflate(R.layout.schedule_place_holder_images, rootView, false)
        view.findViewById<ImageView>(R.id.schedule_place_holder1).configureImageView()
        view.findViewById<ImageView>(R.id.schedule_place_holder2).configureImageView()
        view.findViewById<ImageView>(R.id.schedule_place_holder3).configureImageView()
        view.findViewById<ImageView>(R.id.schedule_place_holder4).configureImageView()
        return view
    }

    /**
     * The cast assumes the drawable resource inflates to an AnimationDrawable. The animation
     * starts as soon as the background is set.
     */
    private fun ImageView.configureImageView() {
        setBackgroundResource(R.drawable.schedule_place_holder_animation)
        (background as AnimationDrawable).start()
    }

    /**
     * initialize and set animation
     */
    fun init() {
        mWatchNextContainer = view.findViewById(R.id.watch_next_container)
        mWatchNowContainer = view.findViewById(R.id.watch_now_container)
        mStartProgramTxt = view.findViewById(R.id.start_program_txt)
        mNextProgramTxt = view.findViewById(R.id.next_program_txt)
        nextTextView = view.findViewById(R.id.next_title_txt)
        nowTextView = view.findViewById(R.id.now_title_txt)
        wacthNowText = view.findViewById(R.id.wacth_now_txt)
        wacthNextText = view.findViewById(R.id.wacth_next_txt)

        setFonts()
        setAnimation()
    }

    /**
     * set animation
     */
    private fun setAnimation() {
        // Two separate inflations are needed because a View can have only one parent, so one
        // placeholder cannot go into both containers.
        viewNext = showSchedulePlaceHolder()
        viewNow = showSchedulePlaceHolder()
        mWatchNextContainer?.addView(viewNext)
        mWatchNowContainer?.addView(viewNow)
    }

    /**
     * set details the data receives
     */
    fun setData(now: Program, next: Program): Double {
        // time is the gap between this program's start and the next one's start. Each !! throws if
        // a start date or time is missing.
        val time = DateStringUtils.restTime(now.startTime!!, next.startTime!!)
        val startTime = DateStringUtils.setTime(now.startDate!!, now.startTime)
        val dateWatch = DateStringUtils.convertEpochToDate(now.startDate!!)
        ScheduleHelper.scheduleUpdate(view.context, dateWatch)
        val currentTime = System.currentTimeMillis() / 1000
        val durationConverted = DateStringUtils.convertFulTimeInSeconds(time)
        // diffMinut is the minutes elapsed since the current program started, and durationMinut is
        // the gap in minutes. For a 60-minute gap with 15 minutes elapsed, percent = 60 / 15 = 4
        // and the method returns 100 / 4 = 25. Before the start (elapsed ≤ 0), percent is just
        // durationMinut, so it returns 100 / 60 ≈ 1.67. After 90 minutes it returns 150.
        val diffMinut: Double = (currentTime - startTime).toDouble() / 60
        val durationMinut: Double = durationConverted / 60.toDouble()
        val percent: Double = if (diffMinut > 0) {
            (durationMinut / diffMinut)
        } else {
            durationMinut
        }
        wacthNowText?.text = now.title?.title
        val start: String = view.context.resources.getString(R.string.time_start_txt) + " " +
                DateStringUtils.getFormattedDateForNewsGrid(view.context, startTime)
        mStartProgramTxt?.text = start
        wacthNextText?.text = next.title?.title
        // ScheduleHelper derives the "next" label from this program's start and the gap to the
        // next one.
        val restTime = ScheduleHelper.nextProgramTime(view.context, startTime, time)
        mNextProgramTxt?.text = restTime
        // A non-positive percent, such as a zero-length gap, falls back to 100.
        return if (percent > 0) 100 / percent else 100.0
    }

    /**
     * Only the "now" views are bound here, so the "next" fields stay null and setData's writes to
     * them are skipped.
     */
    fun initNow(){
        mWatchNowContainer = view.findViewById(R.id.watch_now_container)
        mStartProgramTxt = view.findViewById(R.id.start_program_txt)
        nowTextView = view.findViewById(R.id.now_title_txt)
        wacthNowText = view.findViewById(R.id.wacth_now_txt)
        setFontNow()
    }

    /**
     * This builds the same "start" label as setData, but does no elapsed-time or progress
     * calculation and does not schedule an update.
     */
    fun setNowProgramm(nowProgram: Program){
        val startTime = DateStringUtils.setTime(nowProgram.startDate!!, nowProgram.startTime)
        wacthNowText?.text = nowProgram.title?.title
        val start: String = view.context.resources.getString(R.string.time_start_txt) + " " +
                DateStringUtils.getFormattedDateForNewsGrid(view.context, startTime)
        mStartProgramTxt?.text = start
    }

    /**
     * Remove the placeholder views from the screen and show the program info
     */
    fun hideSchedulePlaceHolder() {
        // If init() never ran, the containers are null and nothing is removed. The info containers
        // are looked up fresh and made visible either way.
        mWatchNextContainer?.removeView(viewNext)
        mWatchNowContainer?.removeView(viewNow)

        val watchNextInfoContainer = view.findViewById<View>(R.id.wacth_next_info_container)
        watchNextInfoContainer.visibility = View.VISIBLE
        val watchNowInfoContainer = view.findViewById<View>(R.id.wacth_now_info_container)
        watchNowInfoContainer.visibility = View.VISIBLE
    }

}
