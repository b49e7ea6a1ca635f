package unnamed

import androidx.fragment.app.Fragment

class TabPagerAdapter(fm: wj) :
    ok(fm) {
    override fun f(index: Int): Fragment {
        // Index 0 is FirstTabFragment; every other index yields HistoryFragment.
        return when (index) {
            0 -> FirstTabFragment()
            else -> HistoryFragment()
        }
    }

    override fun c(): Int = 2
}
