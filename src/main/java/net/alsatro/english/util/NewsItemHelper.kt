package net.alsatro.english.util

object NewsItemHelper {

    // viewTypeStr format: type-imageDisplayOption-cardSize
    fun getViewType(viewTypeStr: String): Int {
        // Matching is exact and case-sensitive, and any unlisted string gives 0. The numbers do
        // not follow the listing order, so each string must keep its own value and no two may
        // share one. "LIVE_STREAM--" has empty second and third parts.
        when (viewTypeStr) {
            "News-None-SmallCard" -> return 1
            "News-None-BigCard" -> return 2
            "News-Normal-BigCard" -> return 5
            "News-Normal-SmallCard" -> return 4
            "News-None-QueenIsDead" -> return 3
            "News-Normal-QueenIsDead" -> return 6
            "News-BreakingNews-QueenIsDead" -> return 7
            "News-BreakingNews-SmallCard" -> return 8
            "News-BreakingNews-BigCard" -> return 9
            "News-DevelopmentStory-BigCard" -> return 12
            "News-DevelopmentStory-QueenIsDead" -> return 10
            "News-DevelopmentStory-SmallCard" -> return 11
            "Midan-None-BigCard" -> return 15
            "Midan-None-QueenIsDead" -> return 13
            "Midan-None-SmallCard" -> return 14
            "Video-None-BigCard" -> return 16
            "Video-Normal-BigCard" -> return 30
            "Infographic-None-BigCard" -> return 17
            "Blog-None-BigCard" -> return 18
            "Blog-None-SmallCard" -> return 25
            "Caricature-None-BigCard" -> return 19
            "Picture Gallery-None-PhotoAlbum" -> return 20
            "Special Coverage-None-BigCard" -> return 21
            "Special Coverage-None-NewsCoverage" -> return 33
            "Opinion-Normal-BigCard" -> return 23
            "Opinion-Normal-QueenIsDead" -> return 24
            "Opinion-Normal-SmallCard" -> return 22
            "Opinion-None-QueenIsDead" -> return 26
            "Opinion-None-SmallCard" -> return 27
            "Opinion-None-BigCard" -> return 28
            "LIVE_STREAM--" -> return 29
            "Live-DevelopmentStory-QueenIsDead" -> return 42
            "Live-BreakingNews-QueenIsDead" -> return 43
            "Live-None-QueenIsDead" -> return 40
            "Live-Normal-QueenIsDead" -> return 41
            "Programs-None-SmallCard" -> return 39
            "Programs-None-BigCard" -> return 35
            "Programs-Normal-SmallCard" -> return 38
            "Programs-Normal-BigCard" -> return 34
            else -> return 0
        }
    }
}
