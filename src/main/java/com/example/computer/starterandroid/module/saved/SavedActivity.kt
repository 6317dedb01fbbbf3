/*
 * Hosts the saved-news screen: it creates and starts loading an interstitial ad, wires the back
 * button, then places a SavedFragment in the content area. The fragment later swaps the ad's
 * listener and shows it through popUp, so initAds must run before any listener is set.
 */
package com.example.computer.starterandroid.module.saved

import android.widget.ImageView
import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.base.BaseActivity
import com.example.computer.starterandroid.base.BaseFragment
import com.example.computer.starterandroid.utils.getAdRequest
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd

class SavedActivity : BaseActivity() {
    lateinit var popUp: InterstitialAd

    override fun getLayoutId(): Int {
        return R.layout.activity_saved
    }

    override fun createView() {
        initAds()
        findViewById<ImageView>(R.id.btBack).setOnClickListener {
            onBackPressed()
        }
        updateFragment(SavedFragment())
    }

    fun updateFragment(baseFragment: BaseFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // Replaces whatever fragment is in R.id.content, tagged with the container id's string,
        // with no back-stack entry; commitAllowingStateLoss lets it commit even after state is
        // saved.
        transaction.replace(R.id.content, baseFragment, R.id.container.toString())
        transaction.disallowAddToBackStack()
        transaction.commitAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarGradiant()
    }

    fun setInterAdsListener(listener: AdListener) {
        popUp.adListener = listener
    }

    fun initAds() {
        popUp = InterstitialAd(this)
        popUp.adUnitId = this.getString(R.string.banner_inter_id)
        popUp.loadAd(getAdRequest())
    }
}
