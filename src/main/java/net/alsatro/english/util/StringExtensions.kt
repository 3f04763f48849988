package net.alsatro.english.util

/**
 * Case-insensitive comparison that accepts nulls: two nulls are equal, a null and a text are not.
 */
infix fun String?.equalsIgnoreCase(other: String?): Boolean = equals(other, ignoreCase = true)

@JvmName("equalsIgnoreCaseOf")
fun equalsIgnoreCase(first: String?, second: String?): Boolean = first equalsIgnoreCase second

/**
 * A text that is neither null, blank nor the word "null".
 */
fun String?.isValid(): Boolean = !isNullOrBlank() && !"null".equalsIgnoreCase(this)
