/*
 * Base for the app's fragments. Its toast and snackbar helpers forward to the host when the host
 * is a BaseActivity. Any EventBus registration made through registerEventBus is undone in
 * onDestroy. While the fragment is detached, or hosted by another kind of activity, mActivity is
 * null and the helpers do nothing.
 */
package com.example.computer.starterandroid.base

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import org.greenrobot.eventbus.EventBus

/**
 * Inflates getLayoutId and hands the view to createView. mActivity is set only while attached.
 */
abstract class BaseFragment : Fragment() {

    var mActivity: BaseActivity? = null

    abstract fun getLayoutId(): Int

    abstract fun createView(view: View)

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // as? leaves mActivity null instead of throwing when the host is not a BaseActivity.
        mActivity = context as? BaseActivity
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createView(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check skips unregistering when registerEventBus was never called.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    fun makeToast(text: String) {
        mActivity?.makeToast(text)
    }

    fun showErrorMessage(view: View, retry: () -> Unit) {
        mActivity?.showErrorMessage(view, retry)
    }

    fun showErrorNoConnection(view: View) {
        mActivity?.showErrorNoConnection(view)
    }

    fun registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }
}
