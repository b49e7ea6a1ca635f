/*
 * Three-part version whose components each fit in one byte, packed into a single code used for
 * ordering, equality and hashing.
 */
package unnamed

class Version(val major: Int, val minor: Int, val patch: Int) : Comparable<Version> {

    val code: Int

    init {
        require(!(major < 0 || 255 < major || minor < 0 || 255 < minor || patch < 0 || 255 < patch)) {
            "Version components are out of range: $major.$minor.$patch"
        }
        // Example: 1.5.20 packs to 65536 + 1280 + 20 = 66836.
        code = (major shl 16) + (minor shl 8) + patch
    }

    override operator fun compareTo(other: Version): Int {
        // Subtraction cannot overflow, since codes stay below 2^24.
        return code - other.code
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else {
            val that = other as? Version ?: return false
            code == that.code
        }
    }

    override fun hashCode(): Int {
        return code
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    companion object {
        val DEFAULT = Version(1, 5, 20)
    }
}
