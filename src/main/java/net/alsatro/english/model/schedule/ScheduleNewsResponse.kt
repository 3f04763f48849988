/*
 * Mirrors the nested schedule JSON: data, then station, then days, each day holding a date and its
 * programs.
 */
package net.alsatro.english.model.schedule

class ScheduleNewsResponse(var data: StationData? = null) {

    class StationData(var station: Station? = null)

    class Station(var days: List<Day>? = null)

    class Day(
        var date: String? = null,
        var programmes: List<Program>? = null
    )
}
