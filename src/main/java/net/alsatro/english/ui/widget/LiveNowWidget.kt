/*
 * Shows the current live program in two interchangeable control bars, a play bar and a playing bar
 * with pause and close buttons, and only one of them is visible at a time. Construction inflates
 * the layout and caches its child views. updateCurrentProgram then fills the titles, the
 * remaining-minutes text and a progress bar from the first two entries of
 * AlJazeeraApplication.mRenderedPrograms. Button clicks swap the bars through setControlState and
 * post a UIEvent.MessageEvent on the default EventBus. mControlCanPlayPause, set by
 * setControlCanPlayPause, gates the play and pause paths but not close.
 */
package net.alsatro.english.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.model.schedule.Program
import net.alsatro.english.notification.event.UIEvent
import net.alsatro.english.util.DateStringUtils
import net.alsatro.english.util.FontCache
import net.alsatro.english.util.ScheduleHelper

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class LiveNowWidget : RelativeLayout, View.OnClickListener {

    private var mPlayView: View? = null
    private var mPlayingView: View? = null
    private var mPlayButton: ImageButton? = null
    private var mPauseButton: ImageButton? = null
    private var mCloseButtonPause: ImageView? = null
    private var mProgramNamePlay: TextView? = null
    private var mProgramNamePause: TextView? = null
    private var mProgramDuration: TextView? = null
    private var mProgramDurationPlay: TextView? = null
    private var mPauseLoadProgress: ProgressBar? = null
    private var mPlayLoadProgress: ProgressBar? = null
    private var mProgramProgress: ProgressBar? = null
    private var mPlayContainer: View? = null
    private var mPauseContainer: View? = null
    /**
     * These three are set only by getTimeDiffMinutes and read by updateCurrentProgram, so that
     * call must assign them before they are first read.
     */
    private lateinit var mRemainingString: String
    private lateinit var mDuration: String
    private lateinit var mDurationDate: Date

    /**
     * Gates play and pause clicks and also setPauseState and setPlayState; the close button
     * ignores it.
     */
    private var mControlCanPlayPause = true

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The shorter constructors delegate here, so init runs once per instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        // Inflates the layout with this view as parent, so the findViewById calls below search the
        // inflated children.
        View.inflate(getContext(), R.layout.live_now_widget, this)

        mProgramNamePlay = findViewById(R.id.program_name_play)
        mProgramNamePause = findViewById(R.id.program_name)
        mProgramProgress = findViewById(R.id.program_progress)
        mProgramDuration = findViewById(R.id.program_duration)
        mProgramDurationPlay = findViewById(R.id.program_duration_play)

        val tfNormal = FontCache.getTypeface(
                context.resources.getString(R.string.font_style_normal),
                context)
        // Each font is applied only when the cache returns one; otherwise the layout's own
        // typeface stays.
        if (tfNormal != null) {
            mProgramDuration?.typeface = tfNormal
            mProgramDurationPlay?.typeface = tfNormal
        }

        val tfBold = FontCache.getTypeface(
                context.resources.getString(R.string.font_style_bold),
                context)
        if (tfBold != null) {
            mProgramNamePause?.typeface = tfBold
            mProgramNamePlay?.typeface = tfBold
        }

        mPlayView = findViewById(R.id.play_view)
        mPlayingView = findViewById(R.id.play_pause_view)
        mPlayButton = findViewById(R.id.play_button)
        mPauseButton = findViewById(R.id.play_pause_button)
        mCloseButtonPause = findViewById(R.id.close_button)
        mPlayLoadProgress = findViewById(R.id.play_load_progress)
        mPauseLoadProgress = findViewById(R.id.pause_load_progress)

        mPlayContainer = findViewById(R.id.right_container_pause)
        mPauseContainer = findViewById(R.id.right_container_play)

        mPlayButton?.setOnClickListener(this)
        mPauseButton?.setOnClickListener(this)
        mCloseButtonPause?.setOnClickListener(this)
    }

    /**
     * Works from the current and next program's start times to get the duration string, the
     * remaining-minutes string and the parsed duration. It stores them in fields instead of
     * returning them. Both start times and the current start date must be non-null, or the !!
     * operators throw.
     */
    private fun getTimeDiffMinutes(nowProgram: Program, nextProgram: Program) {
        try {
            mDuration = DateStringUtils.restTime(nowProgram.startTime!!, nextProgram.startTime!!)
            val now = DateStringUtils.setTime(nowProgram.startDate!!, nowProgram.startTime)
            mRemainingString = ScheduleHelper.nextProgramTimeNumeric(now, mDuration)
            val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            // mDuration must match HH:mm:ss for mDurationDate to be set; a ParseException is only
            // logged and leaves it unassigned.
            mDurationDate = sdf.parse(mDuration)
        } catch (e: ParseException) {
            Timber.tag(TAG).e(e)
        }

    }

    fun updateCurrentProgram() {
        // Needs a current and a next program; with fewer than two entries nothing changes and the
        // loading indicators stay as they were.
        if (AlJazeeraApplication.mRenderedPrograms.size > 1) {
            mPlayLoadProgress?.visibility = View.GONE
            mPauseLoadProgress?.visibility = View.GONE

            mPauseContainer?.visibility = View.VISIBLE
            mPlayContainer?.visibility = View.VISIBLE

            // Entry 0 is taken as the program on air now and entry 1 as the one after it.
            val program = AlJazeeraApplication.mRenderedPrograms[0]
            val nextProgram = AlJazeeraApplication.mRenderedPrograms[1]

            mProgramNamePlay?.text = program.title?.title
            mProgramNamePause?.text = program.title?.title

            getTimeDiffMinutes(program, nextProgram)
            // mRemainingString must be a decimal integer, or this throws NumberFormatException.
            val remainingMinutes = Integer.valueOf(mRemainingString)

            mProgramDuration?.text = mRemainingString + ' ' + resources.getString(R.string.minute_infinity_txt) + ' ' + resources.getString(R.string.time_remaining)
            mProgramDurationPlay?.text = mRemainingString + ' ' + resources.getString(R.string.minute_infinity_txt) + ' ' + resources.getString(R.string.time_remaining)

            // Max is the minutes field of the parsed duration and progress is max minus the
            // remaining minutes. For example, a duration of 00:45:00 with 15 remaining gives max
            // 45 and progress 30.
            val duration = mDurationDate.minutes
            mProgramProgress?.max = duration
            mProgramProgress?.progress = duration - remainingMinutes
        }
    }

    /**
     * true shows the playing bar and hides the play bar; false does the reverse.
     */
    fun setControlState(isPlaying: Boolean) {

        if (isPlaying) {
            mPlayView?.visibility = View.GONE
            mPlayingView?.visibility = View.VISIBLE

        } else {
            mPlayView?.visibility = View.VISIBLE
            mPlayingView?.visibility = View.GONE
        }

    }

    /**
     * Every click posts one event. If no branch set a type (play or pause while disabled, or any
     * other id), the event keeps the type a new MessageEvent starts with and the bars are left as
     * they are.
     */
    override fun onClick(v: View) {
        var message = UIEvent.MessageEvent()
        when (v.id) {

            R.id.play_button -> if (mControlCanPlayPause) {
                setControlState(true)
                message.messageType = UIEvent.MessageEvent.MessageType.PLAY
            }

            R.id.play_pause_button -> if (mControlCanPlayPause) {
                setControlState(false)
                message.messageType = UIEvent.MessageEvent.MessageType.PAUSE
            }

            R.id.close_button -> {
                // Close shows the playing bar even while play/pause control is disabled.
                setControlState(true)
                message.messageType = UIEvent.MessageEvent.MessageType.CLOSE
            }
            else -> {
            }
        }
        EventBus.getDefault().post(message)
    }

    fun setControlCanPlayPause(controlCanPlayPause: Boolean) {
        mControlCanPlayPause = controlCanPlayPause
    }

    /**
     * This setter and setPlayState do nothing while play/pause control is disabled.
     */
    fun setPauseState() {
        if (mControlCanPlayPause)
            setControlState(false)
    }

    fun setPlayState() {
        if (mControlCanPlayPause)
            setControlState(true)
    }

    companion object {
        private val TAG = LiveNowWidget::class.java.simpleName
    }
}
