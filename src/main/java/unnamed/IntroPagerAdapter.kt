/*
 * Feeds the intro pager: getItem makes a new IntroPage whose arguments carry only its index, and
 * the page looks up its image, title and text in PAGES. Because the index is in the arguments, a
 * page that the framework recreates through its no-argument constructor still knows which content
 * to show.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.vellefen.custom.eatorelaundry.R

/**
 * IntroScreen's four pages (IntroScreen closes on index 3): an image, a title and a line of text each.
 */
class IntroPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getItem(index: Int): Fragment = IntroPage().apply {
        // The index goes in the arguments, not the constructor, because the framework rebuilds
        // fragments with the no-argument constructor.
        arguments = Bundle().apply { putInt(IntroPage.INDEX, index) }
    }

    /**
     * The page count follows PAGES, so adding a row adds a page.
     */
    override fun getCount(): Int = PAGES.size

    class IntroPage : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = inflater.inflate(R.layout.item_intro_page, container, false)
            // Only indexes from 0 to getCount() - 1 are requested, so the lookup stays within
            // PAGES.
            val page = PAGES[requireArguments().getInt(INDEX)]
            // Element 0 is a drawable id; elements 1 and 2 are string resource ids, which
            // setText(Int) resolves.
            view.findViewById<ImageView>(R.id.introImage).setImageResource(page[0])
            view.findViewById<TextView>(R.id.introTitle).setText(page[1])
            view.findViewById<TextView>(R.id.introText).setText(page[2])
            return view
        }

        companion object {
            const val INDEX = "index"
        }
    }

    companion object {
        /** Image, title and text of each page. */
        private val PAGES = listOf(
            intArrayOf(R.drawable.img_logo, R.string.start_intro_title_1, R.string.start_intro_text_1),
            intArrayOf(R.drawable.ic_material_shopping, R.string.start_intro_title_2, R.string.start_intro_text_2),
            intArrayOf(R.drawable.ic_bar_pesanan, R.string.start_intro_title_3, R.string.start_intro_text_3),
            intArrayOf(R.drawable.ic_menu_promo, R.string.start_intro_title_4, R.string.start_intro_text_4)
        )
    }
}
