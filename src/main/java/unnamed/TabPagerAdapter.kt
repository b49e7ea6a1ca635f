package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapter(fm: FragmentManager, private val secondTab: () -> Fragment = { HistoryFragment() }) :
    FragmentPagerAdapter(fm) {
    override fun getItem(index: Int): Fragment {
        // Index 0 is the running orders (ReportFragment); every other index yields secondTab: the
        // history (HistoryFragment) unless the screen passes another, as NotifActivity does.
        return when (index) {
            0 -> ReportFragment()
            else -> secondTab()
        }
    }

    override fun getCount(): Int = 2
}
