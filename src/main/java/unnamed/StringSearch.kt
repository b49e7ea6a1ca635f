/*
 * Searches CharSequences for substrings or chars and trims whitespace. contains and indexOf fall
 * back to indexOfAny, which tests each start position of a forward or backward range for a full
 * match and returns -1 when none matches.
 */
package unnamed

import kotlin.ranges.IntProgression

internal fun CharSequence.contains(other: CharSequence,
                                   ignoreCase:Boolean= false): Boolean {
    // String arguments take indexOf and its String fast path, while other sequences go straight to
    // indexOfAny.
    return if (other is String)
        (indexOf(other, 0, ignoreCase) >= 0)
    else
        (indexOfAny(other, 0, length, ignoreCase) >= 0)
}

internal fun CharSequence.indexOf(
    string: String,
    startIndex: Int,
    ignoreCase: Boolean
): Int {
    // Only a case-sensitive search on a String receiver uses the platform search.
    return if (!ignoreCase && this is String)
        this.indexOf(string, startIndex)
    else
        indexOfAny(string, startIndex, length, ignoreCase)
}

internal fun CharSequence.indexOfAny(
    other: CharSequence, startIndex: Int, endIndex: Int, ignoreCase: Boolean, last: Boolean = false
): Int {
    val indices: IntProgression =
        when {
            // A backward search starts no later than lastIndex.
            !last -> startIndex.coerceAtLeast(0).rangeTo(endIndex.coerceAtMost(this.length))
            else -> startIndex.coerceAtMost(lastIndex).downTo(endIndex.coerceAtLeast(0))
        }

    if (this is String && other is String) {
        indices.forEach { index ->
            if (other.regionMatches(0, this, index, other.length, ignoreCase))
                return index
        }
    } else {
        indices.forEach { index ->
            // Compares the chars of other one by one with this, starting at index
            val length = other.length
            // Skips start positions that leave no room for the needle: with receiver length 5 and
            // needle length 2, only 0 to 3 are tried.
            var matches = index >= 0 && index <= this.length - length
            if (matches) {
                for (offset in 0 until length) {
                    if (!other[offset].equals(this[index + offset], ignoreCase)) {
                        matches = false
                        break
                    }
                }
            }
            if (matches)
                return index
        }
    }

    return -1
}

internal fun CharSequence.indexOfChar(char: Char, startIndex: Int = 0, ignoreCase: Boolean = false): Int {
    if (!ignoreCase) {
        return (this as String).indexOf(char, startIndex)
    }
    val chars = charArrayOf(char)
    if (!ignoreCase) {
        return (this as String).indexOf(chars.single(), startIndex)
    }
    // Scans case-insensitively from startIndex, clamped to 0, and returns the first equal char.
    for (index in startIndex.coerceAtLeast(0)..lastIndex) {
        val charAtIndex: Char = this[index]

        if (chars.any { it.equals(charAtIndex, ignoreCase) }) {
            return index
        }
    }
    return -1
}

internal inline fun String.substringAfterLast(delimiter: Char, missingDelimiterValue: String = this) : String? {
    // "a/b/c" with '/' gives i = 3 and returns "c"; with no delimiter the receiver itself is
    // returned by default.
    val i = this.lastIndexOf(delimiter, length - 1)
    return if (i == -1) missingDelimiterValue else substring(i + 1, this.length)
}

public fun CharSequence.trim() : CharSequence {
    var startIndex = 0
    var endIndex = this.length - 1
    var startFound = false

    // startIndex first skips leading whitespace, then endIndex drops trailing whitespace; " ab "
    // gives 1..2, and all-whitespace input gives an empty result.
    while (startIndex <= endIndex) {
        val index = if (!startFound) startIndex else endIndex
        val match = this[index].isWhitespace()

        if (!startFound) {
            if (!match) startFound = true
            else startIndex += 1
        } else {
            if (!match) break else endIndex -= 1
        }
    }

    return this.subSequence(startIndex, endIndex + 1)
}
