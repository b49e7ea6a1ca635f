package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Opening hours from an outlet's jadwal: day name ("senin" ... "minggu") to [opens, closes]. */
object ScheduleLookup {
    /**
     * The day's opening and closing time. A day that is missing or has no full pair gives two
     * blanks, which the store sheet shows as closed.
     */
    @JvmStatic
    fun forDay(jadwal: Map<String, List<String>>, day: String): List<String> =
        jadwal[day]?.takeIf { it.size >= 2 } ?: listOf("", "")
}

/** The full Indonesian name of the date's weekday ("Senin" ... "Minggu"), as the jadwal keys name it. */
fun Date.dayName(): String = SimpleDateFormat("EEEE", Locale("in", "ID")).format(this)
