package com.example.computer.starterandroid

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README), not a test: launches the launcher activity against the
 * stand-in news server, hands the started screen to Robolectric, and prints what it shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        println("News API: " + NewsServer.start())
        val main = startMain()
        val feed = { main.findViewById<RecyclerView>(R.id.rvNews) }
        waitUntil { (feed()?.adapter?.itemCount ?: 0) > 0 && feed()!!.childCount > 0 }
        settle(2000)
        val tabs = main.findViewById<TabLayout>(R.id.tlCategory)
        println("Tabs: " + (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        println("Home feed: " + shownTexts(feed()!!))
        println("Screenshot: " + screenshot(main, "start").absolutePath)
    }
}
