/*
 * Lists schedule programmes, with each row showing its hour, title and synopsis, plus an optional
 * day header. onBindViewHolder looks up the day of month of the row above and passes it to
 * ScheduleViewHolder.setData. The first row always shows the generic schedule header. A later row
 * shows a weekday header only when the hours from its completeDate to its startDate equal the
 * device's UTC offset and its day differs from the day of the row above. All programme times are
 * treated as epoch seconds and multiplied by 1000 before use with Joda.
 */
package net.alsatro.english.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.Calendar
import java.util.TimeZone

import net.alsatro.english.R
import net.alsatro.english.base.helper.applyPlainStyle
import net.alsatro.english.model.schedule.Program
import net.alsatro.english.util.DateStringUtils

import org.joda.time.DateTime
import org.joda.time.Hours

class ScheduleAdapter(private val itemModels: List<Program>) : RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder>() {
    /**
     * Day of month of the row above the one being bound, as rows bound in order leave it (0 above
     * the second row), so headers don't depend on the order rows are bound in.
     */
    private var beforeDay: Int = 0
    override fun getItemCount(): Int {
        return itemModels.size
    }

    // Stable ids are always enabled, whatever the caller asks for
    override fun setHasStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(itemModels[position].completeDate.toInt())
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ScheduleViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.adapter_watch_balkans,
                viewGroup, false)
        return ScheduleViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ScheduleViewHolder, position: Int) {
        // The holder's adapterPosition is used here rather than the position argument.
        val program = itemModels[viewHolder.adapterPosition]
        val above = viewHolder.adapterPosition - 1
        // Index 0 is never read as the row above, so rows 0 and 1 both pass 0. For position 5, the
        // value is the day of month of itemModels[4].completeDate * 1000 in the default zone.
        beforeDay = if (above > 0) DateTime(itemModels[above].completeDate * 1000).dayOfMonth else 0
        viewHolder.setData(beforeDay, program)
    }

    inner class ScheduleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val labelTextView = view.findViewById<TextView>(R.id.day_textview)
        private val hourTextView = view.findViewById<TextView>(R.id.hour_textview)
        private val titleTextView: TextView?
        private val descriptionTextView: TextView?
        private val containerLinearLayout: LinearLayout?

        init {
            this.titleTextView = view.findViewById(R.id.title_textview)
            this.descriptionTextView = view.findViewById(R.id.text_textview)
            this.containerLinearLayout = view.findViewById(R.id.container_title)
            // The plain text style is applied once when the holder is created, not on each bind.
            this.hourTextView?.applyPlainStyle()
            this.titleTextView?.applyPlainStyle()
            this.descriptionTextView?.applyPlainStyle()
        }

        /**
         * This is the current UTC offset of the default time zone in whole hours, truncated toward
         * zero. For example, UTC+3 gives 10,800,000 / 3,600,000 = 3, and UTC+5:30 gives 5.
         */
        private val hourDifferent: Int
            get() {
                val timeZone = TimeZone.getDefault()
                val calendar = Calendar.getInstance()
                return timeZone.getOffset(calendar.timeInMillis) / (60 * 60 * 1000)
            }

        fun setData(day: Int, program: Program): Int {
            var beforeDay = day
            hourTextView?.text = DateStringUtils.getHours(program.completeDate)
            titleTextView?.text = program.title?.title
            descriptionTextView?.text = program.synopsis?.synopsis
            // Position 0 always shows the generic header. Every other row decides through showDay.
            if (adapterPosition == 0) {
                showContainerTitle(-1)
            } else
                beforeDay = showDay(beforeDay, program)
            return beforeDay
        }

        private fun showContainerTitle(day: Int) {
            containerLinearLayout?.visibility = View.VISIBLE
            if (labelTextView != null) {
                // The values -1 or anything above 8 show the generic schedule label, and other
                // values show the day name from DateStringUtils. showDay passes Joda's dayOfWeek,
                // which runs from 1 to 7.
                labelTextView.text = if (day == -1 || day > 8)
                    itemView.context.getString(R.string.watch_schedule).toUpperCase()
                else
                    DateStringUtils.getStringDay(itemView.context, day).toUpperCase()
            }
        }

        private fun showDay(beforeDay: Int, program: Program): Int {
            var currentDay = beforeDay
            val calendarAfter = Calendar.getInstance(TimeZone.getDefault())
            // The Calendar objects only carry the raw numbers. Both values are treated as seconds
            // and multiplied by 1000, and a null startDate becomes epoch 0.
            calendarAfter.timeInMillis = program.completeDate
            val dateTimeProgram = DateTime(calendarAfter.timeInMillis * 1000)
            val calendarBefore = Calendar.getInstance(TimeZone.getDefault())
            calendarBefore.timeInMillis = program.startDate?.toLong() ?: 0L
            val dateTimeNow = DateTime(calendarBefore.timeInMillis * 1000)
            val hours = Hours.hoursBetween(dateTimeProgram, dateTimeNow)
            // As an example, in a UTC+3 zone, a programme whose startDate is 3 hours after its
            // completeDate, on a different day from the row above, gets its weekday header.
            if (hours.hours == hourDifferent && currentDay != dateTimeProgram.dayOfMonth) {
                showContainerTitle(dateTimeProgram.dayOfWeek)
                currentDay = dateTimeProgram.dayOfMonth
            } else {
                // Both branches return the programme's day of month. This branch requires the
                // container view to exist, because !! throws otherwise.
                containerLinearLayout!!.visibility = View.GONE
                currentDay = dateTimeProgram.dayOfMonth
            }
            return currentDay
        }
    }
}
