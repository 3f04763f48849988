/*
 * Caches a broadcast schedule in a local database and picks the program airing now plus the one
 * after it. getScheduledPrograms calls getPrograms, which reads the cache and fetches the schedule
 * through ajApi only when the cache is empty. The fetched response goes to savePrograms before the
 * cache is read again. savePrograms clears all stored programs, records the latest day's date
 * under "refresh_date", then inserts every day's programs.
 */
package net.alsatro.english.repository

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.alsatro.english.api.AJApi
import net.alsatro.english.api.AJApiService
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.dao.room.AJDatabase
import net.alsatro.english.dao.room.ProgramDao
import net.alsatro.english.model.schedule.Program
import net.alsatro.english.model.schedule.ScheduleNewsResponse
import net.alsatro.english.util.DateStringUtils
import net.alsatro.english.util.PreferenceHelper
import timber.log.Timber

object ProgramRepository {

    private val TAG = ProgramRepository::class.java.simpleName
    private val CONTEXT = AlJazeeraApplication.instance

    var programDao: ProgramDao = AJDatabase.appDatabase(CONTEXT).programDao()
    var ajApi: AJApi = AJApiService

    /**
     * Fetch errors are logged, not thrown, so an empty result means neither the cache nor the
     * network produced programs.
     */
    internal suspend fun getPrograms(): List<Program> {
        var results = programDao.getLatestPrograms()
        if (results.isEmpty()) {
            try {
                val response = ajApi.scheduleNews()
                // A null response leaves the cache untouched, so the second read stays empty.
                response?.let { savePrograms(it) }
                results = programDao.getLatestPrograms()
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
        }
        Timber.tag(TAG).d("getPrograms results found ${results.size}")
        return results
    }

    suspend fun reloadPrograms() {
        // Unlike getPrograms, this fetches even when the cache holds programs, and it replaces the
        // cache when the response yields at least one day.
        withContext(Dispatchers.IO) {
            Timber.tag(TAG).d("reloadPrograms")
            try {
                val response = ajApi.scheduleNews()
                response?.let { savePrograms(it) }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
        }
    }

    suspend fun getScheduledPrograms(): List<Program> {
        val currentTime = DateStringUtils.getCurrentEpochDate()
        return getScheduledPrograms(currentTime)
    }

    /**
     * For example, with current starting at 10:00 and next at 11:00, nextTime is 11:00. A
     * currentTime of 10:30 returns the pair. A currentTime of 11:30 calls deleteBeforeId with
     * current's id, and next becomes current.
     */
    suspend fun getScheduledPrograms(currentTime: Long): List<Program> {
        Timber.tag(TAG).d("getScheduledPrograms")
        val programs = getPrograms()
        if (programs.isNotEmpty()) {
            var current = programs.first()
            for (i in 1 until programs.size) {
                try {
                    val next = programs[i]
                    // end of the current program: its start plus the time until the next one starts
                    val startTime = DateStringUtils.setTime(current.startDate, current.startTime)
                    val nextTime = DateStringUtils.setTime(
                        startTime.toString(),
                        DateStringUtils.restTime(current.startTime!!, next.startTime!!)
                    )
                    if (nextTime >= currentTime) {
                        Timber.tag(TAG).d("getScheduledPrograms found $current $next")
                        return mutableListOf(current, next)
                    } else {
                        Timber.tag(TAG).d("deleteBeforeId ${current.id}")
                        programDao.deleteBeforeId(current.id)
                        current = next
                    }
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e)
                }
            }
        }
        Timber.tag(TAG).d("getScheduledPrograms not found")
        // This is also reached when fewer than two programs are stored.
        return emptyList()
    }

    internal fun savePrograms(data: String) {
        val gson: Gson = Gson()
        val scheduleNewsResponse: ScheduleNewsResponse? = gson.fromJson(data, ScheduleNewsResponse::class.java)
        val days = scheduleNewsResponse?.data?.station?.days
        // The old cache is cleared only when the response has at least one day, so a payload
        // without days keeps the previous programs.
        if (!days.isNullOrEmpty()) {
            val deleted = programDao.deletePrograms()
            Timber.tag(TAG).d("savePrograms total programs deleted $deleted")
            // Days with a null or non-numeric date rank as 0.
            val day = days.maxBy { it.date?.toLongOrNull() ?: 0L }
            if (day != null) {
                Timber.tag(TAG).d("refresh date ${day.date}")
                PreferenceHelper.saveStringPreference("refresh_date", day.date, CONTEXT)
            }
            //save each day
            var total = 0
            days.forEach {
                programDao.insertAll(it.programmes.orEmpty())
                // A day with null programmes inserts an empty list and adds 0 to total.
                total += it.programmes?.size ?: 0
            }
            Timber.tag(TAG).d("savePrograms total programs saved $total")
        }
    }
}
