package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm) {
    override fun getItem(index: Int): Fragment {
        // Index 0 is FirstTabFragment; every other index yields HistoryFragment.
        return when (index) {
            0 -> FirstTabFragment()
            else -> HistoryFragment()
        }
    }

    override fun getCount(): Int = 2
}
