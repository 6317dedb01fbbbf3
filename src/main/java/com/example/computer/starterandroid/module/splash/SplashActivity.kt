/*
 * Shows the splash screen, then opens MainActivity after at least TIME_SPLASH ms, or goes straight
 * to a news detail when launched with notification data. createView reads the notification extra
 * and, if categories are already stored, starts navigation at once; it then always asks
 * SplashPresenter to refresh categories. The presenter's callback arrives off the main thread, is
 * moved onto the UI thread, and either navigates now or waits out the rest of the splash time. If
 * the activity is paused, that callback is held and replayed in onResume; timerSplash holds the
 * single pending countdown.
 */
package com.example.computer.starterandroid.module.splash

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView

import com.crashlytics.android.Crashlytics
import com.example.computer.starterandroid.MainActivity
import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.BaseActivity
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.module.detail.NewsDetailActivity
import com.example.computer.starterandroid.utils.LogUtils
import com.example.computer.starterandroid.utils.loadImage
import com.hanks.htextview.fade.FadeTextView

import io.fabric.sdk.android.Fabric

class SplashActivity : BaseActivity(), ISplashView {
    companion object {
        /**
         * Minimum splash duration in milliseconds; the private setter keeps it read-only outside
         * the companion.
         */
        var TIME_SPLASH: Long = 1500
            private set
    }

    var timerSplash: CountDownTimer? = null

    override fun onGetCategoriesSuccess(timeExecute: Long) {
        runOnUiThread {
            // While paused, the callback is kept and replayed by onResume.
            pendingTimeExecute = if (isActive) null else timeExecute
            if (isActive) {
                // For example, with a fetch of 1800 ms against 1500 the app navigates now; with a
                // fetch of 600 ms a timer runs for the remaining 900 ms.
                if (timeExecute >= TIME_SPLASH) {
                    val b = Bundle()
                    b.putString(Constant.KEY_CUSTOM_NOTIFICAION, notificationData)
                    showActivity(MainActivity::class.java, b)
                    finish()
                } else {

                    // Cancels any countdown started in createView, so only one timer can open
                    // MainActivity and finish.
                    timerSplash?.cancel()
                    timerSplash = object : CountDownTimer(TIME_SPLASH - timeExecute, 1000L) {
                        override fun onFinish() {
                            val b = Bundle()
                            b.putString(Constant.KEY_CUSTOM_NOTIFICAION, notificationData)
                            showActivity(MainActivity::class.java, b)
                            finish()
                        }

                        override fun onTick(millisUntilFinished: Long) {
                        }
                    }.start()
                }
            }
        }
    }

    val splashPresenter = SplashPresenter(this)
    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun createView() {
        // Crashlytics is set up on a separate thread so loading the layout does not wait for it.
        Thread {
            Fabric.with(this@SplashActivity, Crashlytics())
        }.start()

        findViewById<ImageView>(R.id.ivBg)?.loadImage(R.drawable.splash_app_news_background)
        findViewById<ImageView>(R.id.ivLogo)?.loadImage(R.drawable.logo_splash)
        findViewById<FadeTextView>(R.id.tvSlogan)?.animateText(resources.getString(R.string.app_slogan))

        // Read before the category check because both navigation branches forward or parse it.
        notificationData = checkOpenFromNotification()

        // With categories already stored, navigation does not wait for the network; otherwise only
        // the presenter callback moves on.
        if (splashPresenter.mDBHelper.getNumberOfCategory() > 0) {
            timerSplash?.cancel()

            if (notificationData.isEmpty()) {
                timerSplash = object : CountDownTimer(TIME_SPLASH, 500L) {
                    override fun onFinish() {
                        val b = Bundle()
                        b.putString(Constant.KEY_CUSTOM_NOTIFICAION, notificationData)
                        showActivity(MainActivity::class.java, b)
                        finish()
                    }

                    override fun onTick(millisUntilFinished: Long) {
                    }
                }.start()
            } else {
                val bundleMain = Bundle()
                bundleMain.putString(Constant.KEY_CUSTOM_NOTIFICAION, notificationData)
                // MainActivity is started before NewsDetailActivity, so the detail screen opens on
                // top of it.
                showActivity(MainActivity::class.java)

                LogUtils.d("createView notificationData = $notificationData")
                // The notification payload is parsed as a single News JSON object.
                val news: News = splashPresenter.mGson.fromJson(notificationData, News::class.java)
                val time = System.currentTimeMillis().toString()
                // The one-item list is saved under the current time, and that same time goes into
                // KEY_TIME with position 0 for the detail screen.
                splashPresenter.mPreferenceUtils?.saveListNews(mutableListOf(news), time, splashPresenter.mGson)
                val b = Bundle()
                b.putInt(Constant.KEY_POSITION, 0)
                b.putString(Constant.KEY_TIME, time)
                b.putString(Constant.KEY_LIST_NEWS_TYPE, NewsDetailActivity.TYPE_LIST_NEWS)
                showActivity(NewsDetailActivity::class.java, b)
                finish()
            }
        }


        splashPresenter.getCategories()
    }

    /**
     * Empty when the activity was not opened from a notification.
     */
    var notificationData: String = ""

    /**
     * True only between onResume and onPause; it decides whether a callback navigates now or is
     * deferred.
     */
    var isActive = false

    /**
     * The fetch time of a categories callback that arrived while paused, or null.
     */
    var pendingTimeExecute: Long? = null

    override fun onResume() {
        super.onResume()
        isActive = true
        // With isActive now true, the replayed call clears pendingTimeExecute and navigates or
        // starts the timer.
        pendingTimeExecute?.let { onGetCategoriesSuccess(it) }
    }

    override fun onPause() {
        super.onPause()
        isActive = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending countdown so it cannot open MainActivity after the activity is
        // destroyed.
        timerSplash?.cancel()
    }

    /**
     * Returns "" when there are no extras or no notification key; if the key is present but
     * getString gives null, toString turns it into "null".
     */
    fun checkOpenFromNotification(): String {
        var notificationDataString: String? = ""
        val extras = intent?.extras
        if (extras != null) {
            LogUtils.d("checkOpenFromNotification ExtraData = $extras")
            if (extras.containsKey(Constant.KEY_CUSTOM_NOTIFICAION)) {
                notificationDataString = extras.getString(Constant.KEY_CUSTOM_NOTIFICAION)
                LogUtils.d("checkOpenFromNotification notificationDataString = $notificationDataString")
            }
        } else {
            LogUtils.d("checkOpenFromNotification null")
        }
        return notificationDataString.toString()

    }
}
