package net.alsatro.english.util

/**
 * Case-insensitive comparison that accepts nulls: two nulls are equal, a null and a text are not.
 */
infix fun String?.equalsIgnoreCase(other: String?): Boolean = equals(other, ignoreCase = true)

@JvmName("equalsIgnoreCaseOf")
fun equalsIgnoreCase(first: String?, second: String?): Boolean = first equalsIgnoreCase second

/**
 * A guid that names an article: neither null, blank nor the word "null", nor the placeholder of an
 * ad slot in the home feed ("blk-ad") or in a collection ("ad").
 */
fun String?.isValid(): Boolean = !isNullOrBlank() && !"null".equalsIgnoreCase(this) && this != Constants.CUSTOM_AD_BLOCK && this != "ad"
