/*
 * Converts epoch seconds and colon-separated "hours:minutes:seconds:milliseconds" strings into
 * second counts, Calendar-based times and localized labels such as relative "ago" and "in" phrases
 * or weekday names. getFormattedDateForNewsGrid picks a bucket from the elapsed time and hands it
 * to the private getDays, getWeeks, getNowHours or getNowMinutes helpers. Those helpers fetch
 * count-specific resource strings, join a number to its unit with setDateString, and add the "ago"
 * prefix through setDate. The string parsers read segments by position, so missing trailing
 * segments count as zero. All Calendar work uses the shared GMT zone, and the companion keeps no
 * mutable state.
 */
package net.alsatro.english.util

import android.content.Context
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import net.alsatro.english.R
import timber.log.Timber

class DateStringUtils {

    companion object {
        /**
         * Used only as the Timber tag when restTime fails to parse its input.
         */
        private val TAG = DateStringUtils::class.java.simpleName

        /**
         * Shared by every Calendar here, so field reads such as HOUR_OF_DAY in setTime and
         * restTime are GMT clock values, not device-local ones.
         */
        private val GMT_TIMEZONE: TimeZone = TimeZone.getTimeZone("GMT")

        /**
         * @return Current epoch time in seconds
         */
        fun getCurrentEpochDate(): Long {
            val calendar = Calendar.getInstance(GMT_TIMEZONE)
            var timeInMills = calendar.timeInMillis
            // Integer division truncates, e.g. 12345 ms becomes 12 s.
            timeInMills /= 1000
            return timeInMills
        }

        /**
         * Format date/week ago (Weekwise)
         */
        fun getFormattedDateForNewsGrid(context: Context, timeInSecs: Long) : String? {
            val timeInMillis = timeInSecs * 1000
            // Zero or negative means the timestamp is now or in the future, which skips the
            // relative labels.
            val elapsed = Date().time - timeInMillis
            val date = Date(timeInSecs * 1000)
            val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale("ar"))

            return  if (elapsed > 0) {
                // elapsed is a Long, so these divisions are done in Long and only the results are
                // narrowed to Int.
                val minutes: Int = (elapsed / (1000 * 60)).toInt()
                val hours : Int = (elapsed / (1000 * 60 * 60)).toInt()
                val days : Int = (elapsed / (1000 * 60 * 60 * 24)).toInt()
                // Example: 15 days elapsed gives getDays(15), the "more than 10" day text with
                // "15"; 45 days falls back to the dd/MM/yyyy date.
                if (days > 7) {
                    if (days <= 30) getDays(context, days) else dateFormat.format(Date(timeInMillis))
                } else {
                    // Exactly 7 days is reported as one week; 8 to 30 days stay in days above.
                    if (days == 7) {
                        getWeeks(context, days / 7)
                    } else {
                        when {
                            days >= 1 -> {
                                getDays(context, days)
                            }

                            // Under a day but at least an hour, e.g. 5 hours gives getNowHours(5).
                            days == 0 && hours > 0 -> {
                                getNowHours(context, hours)

                            }
                            // Under an hour but at least a minute, e.g. 150000 ms elapsed gives
                            // minutes = 2.
                            days == 0 && hours == 0 && minutes >= 1 -> {
                                getNowMinutes(context, minutes)

                            }
                            // Under one minute elapsed.
                            days == 0 && hours == 0 -> {
                                context.getString(R.string.just_now_text)

                            }
                            else -> {
                                dateFormat.format(Date(timeInMillis))

                            }
                        }
                    }
                }

            } else {
                // Reached when elapsed <= 0, so a future timestamp is shown as a plain date.
                dateFormat.format(date);
            }
        }

        /**
         * Picks the resource by count: 1, 2, 3 to 10, or over 10; zero or a negative count gives
         * an empty body that still gets the "ago" prefix.
         */
        private fun getDays(context: Context, day: Int ) : String? {
            var dateString = ""
            dateString = when (day) {
                1 -> {
                    context.getString(R.string.day_1_txt)

                }
                2 -> {
                    context.getString(R.string.day_2_txt)

                }
                in 3..10-> {
                    setDateString(day.toString(), context.getString(R.string.day_3_to_10_txt))

                }
                else -> {
                    if(day > 10){
                        setDateString(day.toString(), context.getString(R.string.day_infinity_txt))

                    }else {
                        ""
                    }
                }
            }
            return setDate(dateString, context)
        }

        /**
         * Returns the hour text without any prefix, so getNowHours can wrap it as past and
         * getNextHours as future.
         */
        private fun getHours(context: Context, hour: Int ) : String {
            var dateString = ""
            dateString = when (hour) {
                1 -> {
                    context.getString(R.string.hour_1_txt)

                }
                2 -> {
                    context.getString(R.string.hour_2_txt)

                }
               in 3..10 ->{
                    setDateString(hour.toString(), context.getString(R.string.hour_3_to_10_txt))

                }
                else -> {
                    if(hour > 10){
                        setDateString(hour.toString(), context.getString(R.string.hour_infinity_txt))

                    }else {
                        ""
                    }
                }
            }
            return dateString
        }

        /**
         * Its only caller passes 1, so in practice only week_1_txt is reached.
         */
        private fun getWeeks(context: Context, week: Int ) : String? {
            var dateString = ""
            dateString = when (week) {
                1 -> {
                    context.getString(R.string.week_1_txt)

                }
                2 -> {
                    context.getString(R.string.week_2_txt)

                }
                in 3..10 -> {
                    setDateString(week.toString(), context.getString(R.string.week_3_to_10_txt ) )

                }
                else -> {
                    if(week > 10){
                        setDateString(week.toString(), context.getString(R.string.week_infinity_txt) )

                    }else {
                        "1"
                    }
                }
            }
            return setDate(dateString, context)
        }

         /**
          * Uses ranges rather than exact matches, so zero or a negative count also gets the
          * one-minute text; the result has no prefix.
          */
         fun getMinutes(context: Context, minute: Int ) : String? {
            var dateString = ""
            dateString = when {
                minute <= 1 -> {
                     context.getString(R.string.minute_1_txt)

                }
                minute == 2 ->{
                    context.getString(R.string.minute_2_txt)

                }
                minute <= 10 -> {
                    setDateString(minute.toString(), context.getString(R.string.minute_3_to_10_txt) )

                }
                else -> {
                    setDateString(minute.toString(), context.getString(R.string.minute_infinity_txt) )

                }
            }
            return dateString
        }

        internal fun getNextHours(context: Context, hour: Int ) : String? {
            // Prefixes the unprefixed hour text with time_in_txt to describe a future time.
            return "${context.getString(R.string.time_in_txt)} ${getHours(context, hour)}"
        }

        private fun getNowHours(context: Context, hour: Int ) : String? {
            val dateString: String? = getHours(context, hour)
            // getHours returns a non-null String, so the !! cannot throw here.
            return setDate(dateString!!, context)
        }

        private fun setDate(date: String, context: Context) : String? {
            // Places the "ago" text before the amount, separated by one space.
            return "${context.getString(R.string.time_ago_txt)} $date"
        }

        private fun setDateString(amount: String, format: String) : String {
            // Example: ("5", unit text) gives "5 unit text".
            return "$amount $format"
        }

        internal fun getNextMinutes(context: Context, minute: Int ) : String? {
            return "${context.getString(R.string.time_in_txt)} ${getMinutes(context, minute)}"
        }

        private fun getNowMinutes(context: Context, minute: Int ) : String? {
            return "${context.getString(R.string.time_ago_txt)} ${getMinutes(context, minute)}"
        }

        /**
         * Converting a duration (hours:minutes:seconds:milliseconds) into seconds
         * @param duration
         * @return
         */
        fun convertFulTimeInSeconds(duration: String) : Long {
            var result: Long = 0

            // Trailing empty segments are dropped, so "1:30:" has two segments and an empty string
            // yields none, which returns 0; non-numeric segments make toLong throw.
            val time = duration.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            var hours : Long = 0
            var minutes : Long = 0
            var seconds : Long = 0
            var milliseconds : Long = 0

            if (time.isNotEmpty()) {
                hours = time[0].toLong()
            }

            if (time.size >= 2) {
                minutes = time[1].toLong()
            }

            if (time.size >= 3) {
                seconds = time[2].toLong()
            }

            if (time.size >= 4) {
                milliseconds = time[3].toLong()
            }

            // Milliseconds are truncated to whole seconds: "1:02:03:1500" gives 3600 + 120 + 3 + 1
            // = 3724.
            result = (hours * 60 * 60) + (minutes * 60) + seconds + (milliseconds / 1000)

            return result
        }


        /**
         * Adds the given time (hours:minutes:seconds:milliseconds) to the epoch time
         * @param epochTime
         * @return
         */
        fun setTime(epochTime: String?, time: String?) : Long {
            var newEpochTime: Long = 0
            // Returns 0 if either argument is null or empty; a non-numeric value makes toLong or
            // toInt throw.
            if (!epochTime.isNullOrEmpty() && !time.isNullOrEmpty()) {
                val calendar = Calendar.getInstance(GMT_TIMEZONE)
                calendar.timeInMillis = epochTime.toLong() * 1000

                val timeSegments = time.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                var hours = 0
                var minutes = 0
                var seconds = 0
                var milliSeconds = 0

                if (timeSegments.isNotEmpty()) {
                    hours = timeSegments[0].toInt()
                }

                if (timeSegments.size >= 2) {
                    minutes = timeSegments[1].toInt()
                }

                if (timeSegments.size >= 3) {
                    seconds = timeSegments[2].toInt()
                }

                if (timeSegments.size >= 4) {
                    milliSeconds = timeSegments[3].toInt()
                }

                // Each field is set to its current value plus the offset, and the lenient default
                // Calendar carries overflow, e.g. 23 h + 2 h becomes 1 h on the next GMT day.
                calendar.set(Calendar.HOUR_OF_DAY, hours + calendar.get(Calendar.HOUR_OF_DAY))
                calendar.set(Calendar.MINUTE, minutes + calendar.get(Calendar.MINUTE))
                calendar.set(Calendar.SECOND, seconds + calendar.get(Calendar.SECOND))
                calendar.set(Calendar.MILLISECOND, milliSeconds + calendar.get(Calendar.MILLISECOND))

                newEpochTime = calendar.timeInMillis
                // Truncates back to epoch seconds.
                newEpochTime /= 1000
            }
            return newEpochTime
        }

        /**
         * Converts epoch time into date
         * @param date
         * @return
         */
        fun convertEpochToDate(date : String): Date {
            val calendar = Calendar.getInstance(GMT_TIMEZONE)
            // Input is epoch seconds as text; a non-numeric string makes toLong throw.
            calendar.timeInMillis = date.toLong() * 1000

            return calendar.time
        }

        /**
         * Get rest of the time
         * @param before
         * @param next
         * @return
         */
        fun restTime(before: String, next: String) : String {
            // Both calendars start at the current moment, and only their time-of-day fields are
            // replaced, so the difference is taken within the same GMT day.
            var calendar = Calendar.getInstance(GMT_TIMEZONE)
            val nextCalendar: Calendar = Calendar.getInstance(GMT_TIMEZONE)
            try {
                val beforeSegments = before.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val nextSegments = next.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                var nextHour = 0
                var nextMin = 0
                var nextSec = 0
                var nextMilliSec = 0

                if (nextSegments.isNotEmpty()) {
                    nextHour = nextSegments[0].toInt()
                }

                if (nextSegments.size >= 2) {
                    nextMin = nextSegments[1].toInt()
                }

                if (nextSegments.size >= 3) {
                    nextSec = nextSegments[2].toInt()
                }

                if (nextSegments.size >= 4) {
                    nextMilliSec = nextSegments[3].toInt()
                }

                nextCalendar.set(Calendar.HOUR_OF_DAY, nextHour)
                nextCalendar.set(Calendar.MINUTE, nextMin)
                nextCalendar.set(Calendar.SECOND, nextSec)
                nextCalendar.set(Calendar.MILLISECOND, nextMilliSec)

                var beforeHour = 0
                var beforeMin = 0
                var beforeSec = 0
                var beforeMilliSec = 0

                if (beforeSegments.isNotEmpty()) {
                    beforeHour = beforeSegments[0].toInt()
                }

                if (beforeSegments.size >= 2) {
                    beforeMin = beforeSegments[1].toInt()
                }

                if (beforeSegments.size >= 3) {
                    beforeSec = beforeSegments[2].toInt()
                }

                if (beforeSegments.size >= 4) {
                    beforeMilliSec = beforeSegments[3].toInt()
                }

                calendar.set(Calendar.HOUR_OF_DAY, beforeHour)
                calendar.set(Calendar.MINUTE, beforeMin)
                calendar.set(Calendar.SECOND, beforeSec)
                calendar.set(Calendar.MILLISECOND, beforeMilliSec)

                val diff = nextCalendar.timeInMillis - calendar.timeInMillis

                // The difference is read back as GMT clock fields: before "10:00:00:0" and next
                // "12:30:15:0" give 9015000 ms, or "2:30:15:0". A negative difference wraps, so
                // before 12:00 and next 10:00 gives "22:0:0:0".
                calendar = Calendar.getInstance(GMT_TIMEZONE)
                calendar.timeInMillis = diff
            } catch (e : Exception) {
                // Parsing fails before this calendar is changed, so the result is then the current
                // GMT time of day.
                Timber.tag(TAG).e(e)
            }

            // Fields are not zero-padded, e.g. "2:5:3:0".
            return "${calendar[Calendar.HOUR_OF_DAY]}:${calendar[Calendar.MINUTE]}:${calendar[Calendar.SECOND]}:${calendar[Calendar.MILLISECOND]}"
        }

        /**
         * Formats epoch seconds as a 12-hour clock with an English AM/PM marker in the formatter's
         * default zone, e.g. "3:07 PM".
         */
        fun getHours(timeStamp: Long) : String? {
            val timestamp = Timestamp(timeStamp * 1000)
            val date = Date(timestamp.time)
            val formatter =  SimpleDateFormat("h:mm a", Locale.ENGLISH)
            return formatter.format(date)
        }

        /**
         * Null gives 0; at most three segments are read and any fourth is ignored, so "1:30" gives
         * 5400.
         */
        fun secondsFromTimeDate(timeDate: String?) : Long {
            var value: Long = 0
            timeDate?.let {
                val timeSegment = it.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                if (timeSegment.isNotEmpty()) {
                    value += timeSegment[0].toLong() * (60 * 60)
                }

                if (timeSegment.size > 1) {
                    value += timeSegment[1].toLong() * 60
                }

                if (timeSegment.size > 2) {
                    value += timeSegment[2].toLong()
                }
            }
            return value
        }

         fun getStringDay(context: Context, day: Int) : String {
             // Expects a zero-based day with 0 for Sunday, so values of Calendar.DAY_OF_WEEK
             // (Sunday = 1) need 1 subtracted first; out-of-range values give "".
             return when(day + 1) {
                 1 -> {
                     context.getString(R.string.sunday)
                 }
                 2 -> {
                     context.getString(R.string.monday)
                 }
                 3 -> {
                     context.getString(R.string.tuesday)
                 }
                 4 -> {
                     context.getString(R.string.wednesday)
                 }
                 5 -> {
                     context.getString(R.string.thursday)
                 }
                 6 -> {
                     context.getString(R.string.friday)
                 }
                 7 -> {
                     context.getString(R.string.saturday)
                 }
                 else -> {
                     ""
                 }
             }
         }
    }
}
