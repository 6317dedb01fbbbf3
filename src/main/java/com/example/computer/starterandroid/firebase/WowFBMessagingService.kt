/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived parses a JSON
 * payload stored under a custom key in the message data. For the post type only, it hands that
 * payload to showNotification, together with an image URL when the data carries one.
 * showNotification raises a counter kept through the presenter's preferences, makes sure the
 * notification channel exists on Android O and later, and optionally downloads a picture through
 * getBitmapfromUrl. It then posts a notification whose tap opens SplashActivity with the JSON
 * attached, and the same counter value serves as both the PendingIntent request code and the
 * notification id.
 */
package com.example.computer.starterandroid.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.mvp.BasePresenter
import com.example.computer.starterandroid.module.splash.SplashActivity
import com.example.computer.starterandroid.utils.LogUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class WowFBMessagingService : FirebaseMessagingService() {


    /**
     * Created lazily in showNotification; only its preference helper is used here.
     */
    var fbMessagingServicePresenter: BasePresenter? = null

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        LogUtils.d("remoteMessage = $remoteMessage ; keyset = ${remoteMessage?.data}")
        // Messages without a data map, or without the custom key, are only logged and otherwise
        // ignored.
        remoteMessage?.data?.let {
            if (it.containsKey(Constant.KEY_CUSTOM_NOTIFICAION)) {
                LogUtils.d("CustomNotification = ${it.get(Constant.KEY_CUSTOM_NOTIFICAION)}")
                // A value that is not valid JSON makes the JSONObject constructor throw a
                // JSONException, which nothing here catches.
                val jsonNotificationData = JSONObject(it.get(Constant.KEY_CUSTOM_NOTIFICAION).toString())

                // optString yields an empty string when type is missing, so such payloads never
                // reach showNotification.
                val type = jsonNotificationData.optString("type")
                LogUtils.d("FBMessagingService: type = ${type} ; equal = ${type == Constant.TYPE_NOTIFICATION_POST}")
                if (type == Constant.TYPE_NOTIFICATION_POST) {
                    if (it.containsKey(Constant.KEY_IMAGE_URL_NOTIFICATION)) {
                        showNotification(jsonNotificationData, it.get(Constant.KEY_IMAGE_URL_NOTIFICATION))
                    } else {
                        showNotification(jsonNotificationData)

                    }
                }

            }
        }

    }

    /**
     * bitmapUrl defaults to an empty string, which skips the image download below.
     */
    fun showNotification(jsonNotification: JSONObject, bitmapUrl: String? = "") {
        if (fbMessagingServicePresenter == null) {
            fbMessagingServicePresenter = BasePresenter()
        }
        // The stored counter is read, raised by one and saved; the value read again further down
        // becomes the request code and notification id, so differing values keep earlier
        // notifications from being replaced.
        fbMessagingServicePresenter?.mPreferenceUtils?.saveNotify(
            fbMessagingServicePresenter!!.mPreferenceUtils.notify + 1
        )
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH

            val notificationChannelId = "" + getString(R.string.app_name) + "_notification"
            val notificationChannelName = "" + getString(R.string.app_name)
            // getNotificationChannel returns null until the channel exists, so it is created only
            // once and its importance stays fixed afterwards; this id must match the one passed to
            // the builder.
            val mChannel = notificationManager.getNotificationChannel("" + getString(R.string.app_name) + "_notification")
            if (mChannel == null) {
                notificationManager.createNotificationChannel(
                    NotificationChannel(
                        notificationChannelId,
                        notificationChannelName,
                        importance
                    )
                )
            }
        }

        // The picture is only fetched when a URL was sent with the message
        val lagerIcon: Bitmap? = if (bitmapUrl.isNullOrEmpty()) null else getBitmapfromUrl(bitmapUrl.toString())

        val builder = NotificationCompat.Builder(this, "" + getString(R.string.app_name) + "_notification")
                .setContentTitle(resources.getString(R.string.interesting_news))
                .setContentText(jsonNotification.optString("title"))
                .setSmallIcon(R.drawable.ic_notify)
                .setAutoCancel(true)
        // Before O there are no channels, so heads-up behaviour comes from the notification
        // priority instead of channel importance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) builder.setPriority(NotificationCompat.PRIORITY_MAX)
        lagerIcon?.let {
            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(it))
        }


        val notification = builder.build()
        // The type is checked again here, so a caller passing any other type builds a notification
        // that is never posted.
        val type = jsonNotification.optString("type")
        LogUtils.d("FBMessagingService: type = ${type} ; equal = ${type == Constant.TYPE_NOTIFICATION_POST}")
        if (type == Constant.TYPE_NOTIFICATION_POST) {
            val b = Bundle()
            // The whole JSON payload is forwarded as a string under the same key for
            // SplashActivity to read.
            b.putString(Constant.KEY_CUSTOM_NOTIFICAION, jsonNotification.toString())

            val intent = Intent(this, SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtras(b)
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code, so a fresh counter value keeps each notification's payload separate.
            val pendingIntent = PendingIntent.getActivity(this,
                    fbMessagingServicePresenter!!.mPreferenceUtils.notify,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            notification.contentIntent = pendingIntent
            notificationManager.notify(fbMessagingServicePresenter!!.mPreferenceUtils.notify, notification)
        }
    }


    /**
     * Downloads and decodes synchronously on the calling thread; any exception, such as a
     * malformed URL or an I/O failure, gives null, and decodeStream also returns null for
     * undecodable data, so the notification then shows without a big picture.
     */
    fun getBitmapfromUrl(imageUrl: String): Bitmap? {
        return try {

            val url = URL(imageUrl)
            val connection = url
                .openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            // use closes the input stream whether or not decoding succeeds, and the connection is
            // disconnected afterwards.
            input.use { BitmapFactory.decodeStream(it) }.also { connection.disconnect() }

        } catch (e: Exception) {
            null
        }

    }

}
