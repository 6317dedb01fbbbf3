/*
 * Base screen for the app's activities. It offers subclasses helpers to start other activities,
 * show toasts and snackbars, check connectivity, colour the status bar and join the default
 * EventBus. askCompactPermissions either answers at once or stores its callback in
 * permissionResult. onRequestPermissionsResult later reads that callback, clears it and calls
 * back, so only one pending permission callback is held at a time.
 */
package com.example.computer.starterandroid.base

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.utils.ConnectionUtils
import com.example.computer.starterandroid.utils.PermissionUtils

import org.greenrobot.eventbus.EventBus

/**
 * Sets the layout from getLayoutId, then lets the screen build itself in createView.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    abstract fun createView()

    /**
     * Callback of the permission request still waiting for an answer. A second
     * askCompactPermissions made before the answer replaces it, so only the latest caller hears
     * back.
     */
    private var permissionResult: PermissionUtils.PermissionResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // createView runs after setContentView, so views looked up in a subclass's createView
        // already exist.
        setContentView(getLayoutId())
        createView()
    }

    /**
     * Starts cls. The extras in bundle are put on the intent only when bundle is not null.
     */
    fun showActivity(cls: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(this, cls)
        bundle?.let { intent.putExtras(it) }
        startActivity(intent)
    }

    fun makeToast(resId: Int) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
    }

    fun makeToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    fun isConnected(): Boolean = ConnectionUtils.isConnected(this)

    /**
     * The message stays until its retry action is tapped.
     */
    fun showErrorMessage(view: View, retry: () -> Unit) {
        Snackbar.make(view, R.string.error_message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry) { retry() }
                .show()
    }

    fun showErrorNoConnection(view: View) {
        Snackbar.make(view, R.string.no_connection, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Sets the status bar to colorPrimaryDark on API 21 and above. On older devices it does
     * nothing.
     */
    fun setStatusBarGradiant() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }
    }

    /**
     * The isRegistered check means only the first call registers. Later calls change nothing.
     */
    fun registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    fun unregisterEventBus() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * When every permission is already granted, the callback fires at once and no system dialog
     * appears. An empty array also counts as all granted, because all is true for an empty list.
     */
    fun askCompactPermissions(permissions: Array<String>, result: PermissionUtils.PermissionResult) {
        if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            result.permissionGranted()
        } else {
            permissionResult = result
            // The answer arrives in onRequestPermissionsResult, with REQUEST_PERMISSIONS as the
            // request code.
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An answer that arrives with no stored callback is ignored. Clearing the callback before
        // calling it means each one runs at most once.
        val result = permissionResult ?: return
        permissionResult = null
        // The branches are tried in order. For grants [GRANTED, DENIED], the first branch fails.
        // If any requested permission no longer has a rationale to show, the caller gets
        // permissionForeverDienid; otherwise it gets permissionDenied. An empty grantResults never
        // counts as granted.
        when {
            grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED } -> result.permissionGranted()
            // Without a rationale to show, the user chose not to be asked again.
            permissions.any { !ActivityCompat.shouldShowRequestPermissionRationale(this, it) } -> result.permissionForeverDienid()
            else -> result.permissionDenied()
        }
    }

    companion object {
        /**
         * Request code used for every request that askCompactPermissions makes.
         */
        const val REQUEST_PERMISSIONS = 1
    }
}
