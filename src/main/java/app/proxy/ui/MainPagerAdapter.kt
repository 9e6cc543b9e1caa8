/*
 * Supplies ViewPager2 with the three tab fragments by position.
 */
package app.proxy.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The three pages of MainActivity's pager: 0 Akun, 1 Proxy, 2 Panel. */
class MainPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount() = 3

    /**
     * Positions other than 0 and 1 get WebPanelFragment; a new fragment is built on every call, as
     * FragmentStateAdapter expects.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> LoginFragment()
        1 -> ProxyFragment()
        else -> WebPanelFragment()
    }
}
