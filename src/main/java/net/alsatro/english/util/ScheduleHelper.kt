/*
 * Works out how much time is left in a program from its start, given in epoch seconds, and a
 * duration string, and formats it as whole hours or minutes. It also reloads programs on
 * Dispatchers.Default when the stored refresh date has passed or was never set.
 */
package net.alsatro.english.util

import android.content.Context
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.alsatro.english.repository.ProgramRepository

object ScheduleHelper : CoroutineScope {


    override val coroutineContext: CoroutineDispatcher
        get() = Dispatchers.Default

    fun nextProgramTime(context: Context, time: Long, duration: String): String? {
        val secondsDiff: Long = getRemainingSeconds(time, duration)

        // Above one hour the value is whole hours, otherwise whole minutes, both truncated: 5400 s
        // gives 1 hour, while exactly 3600 s gives 60 minutes.
        return if (secondsDiff > 3600) {
            DateStringUtils.getNextHours(context, secondsDiff.toInt() / 3600)
        } else {
            DateStringUtils.getNextMinutes(context, secondsDiff.toInt() / 60)
        }

    }

    fun nextProgramTimeNumeric(time: Long, duration: String): String {
        val secondsDiff: Long = getRemainingSeconds(time, duration)
        return (secondsDiff / 60).toString()
    }

    private fun getRemainingSeconds(time: Long, duration: String): Long {
        // time is in seconds, so it is scaled to milliseconds before it is subtracted from now.
        // The remaining value goes negative once the elapsed time exceeds the duration.
        val secondsDiff: Long = (Date().time - time * 1000) / 1000
        return DateStringUtils.convertFulTimeInSeconds(duration) - secondsDiff
    }

    fun scheduleUpdate(context: Context, currentDate: Date) {

        launch {
            val refreshDate = PreferenceHelper.getStringPreference("refresh_date", context)
            if (refreshDate.isNullOrEmpty()) {
                ProgramRepository.reloadPrograms()
            } else {
                val nextDate = DateStringUtils.convertEpochToDate(refreshDate)
                // A reload happens once currentDate reaches the stored refresh point, including
                // the exact millisecond.
                if (currentDate.time >= nextDate.time) {
                    ProgramRepository.reloadPrograms()
                }
            }
        }
    }

}
