/*
 * Saves a list of rotation counts and a text to preferences, then rebuilds a string by applying
 * the rotations to the saved text. The rotations run from the last count to the first, and the
 * counts are parsed from their bracketed list form first.
 */
package net.alsatro.english.util

import net.alsatro.english.base.AlJazeeraApplication

object PrivateKey {
    const val INTEGER = "INTEGER"
    const val STRING = "STRING"

    fun saveKeys(integers: String, result: String) {
        PreferenceHelper.saveStringPreference(INTEGER, integers, AlJazeeraApplication.getInstance())
        PreferenceHelper.saveStringPreference(STRING, result, AlJazeeraApplication.getInstance())
    }

    fun stringToArrayInteger(integers: String): List<Int> {

        // Strips the brackets and splits on commas, so "[3, 5]" becomes [3, 5]. An entry that is
        // not an integer after trimming is dropped instead of causing a failure.
        return integers.replace("\\[".toRegex(), "")
            .replace("]".toRegex(), "")
            .split(",".toRegex())
            .dropLastWhile { it.isEmpty() }
            .mapNotNull { it.trim().toIntOrNull() }
    }

    fun decrypt(): String? {
        var mainString = PreferenceHelper.getStringPreference(STRING, AlJazeeraApplication.getInstance())
        val integers = PreferenceHelper.getStringPreference(INTEGER, AlJazeeraApplication.getInstance())
        // If no counts were saved, the stored text is returned unchanged.
        if (integers != null) {
            val integerList = stringToArrayInteger(integers)
            for (i in integerList.reversed()) {
                // Moves the last i characters to the front: "abcde" with i = 2 gives "deabc". A
                // count larger than the text length makes substring throw
                // StringIndexOutOfBoundsException.
                val first = mainString?.substring(mainString.length - i)
                val last = mainString?.subSequence(0, mainString.length - i)
                mainString = "$first$last"
            }
        }

        return mainString
    }
}
