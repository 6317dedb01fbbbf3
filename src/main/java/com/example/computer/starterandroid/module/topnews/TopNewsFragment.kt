/*
 * Shows one news item as a pager page: its title, plus a rounded, center-cropped cover with a gray
 * spinner as placeholder while it loads. The News and its page index come from the arguments set
 * in TopNewsPagerAdapter.getItem. Tapping the banner moves the main screen's slide selection to
 * this page, or shows a toast when this page is already selected.
 */
package com.example.computer.starterandroid.module.topnews

import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.CircularProgressDrawable
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.example.computer.starterandroid.MainActivity
import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.BaseFragment
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.utils.LogUtils
import com.makeramen.roundedimageview.RoundedImageView

class TopNewsFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_top_post

    override fun createView(view: View) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments must hold a News under KEY_NEWS, or this cast throws.
        val news = arguments?.getSerializable(Constant.KEY_NEWS) as News
        view.findViewById<TextView>(R.id.tvTitleSearchResult)?.text = news.title
        // The cover load is skipped when mActivity is null; the title is still set.
        mActivity?.run {
            val cd = CircularProgressDrawable(this).apply {
                strokeWidth = 5f
                centerRadius = 40f
                setColorSchemeColors(Color.LTGRAY)
            }
            // The spinner only turns once started, so it is started before Glide shows it as the
            // placeholder.
            cd.start()
            Glide.with(this)
                .load(news.cover)
                .apply(
                    RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transforms(
                            CenterCrop(),
                            RoundedCorners(10)
                        )
                        .placeholder(cd)
                )
                .into(view.findViewById<RoundedImageView>(R.id.ivBanner))
        }
        LogUtils.d("Cover = ${news.cover}")
        view.findViewById<RoundedImageView>(R.id.ivBanner).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Read at click time: 0 if the key is absent, and null only without arguments, in
                // which case the tap does nothing.
                val position = arguments?.getInt(Constant.KEY_POSITION, 0)
                val activity = mActivity
                if (activity is MainActivity && position != null) {
                    // Example: on page 2 while getSelectedSlide returns 0, setSelectedSlide(2)
                    // runs; once it returns 2, another tap shows the toast. With a null
                    // mainFragment nothing visible happens.
                    if (position != activity.mainFragment?.getSelectedSlide()) {
                        activity.mainFragment?.setSelectedSlide(position)
                    } else {
                        makeToast("Read")
                    }
                }
            }
        })
    }
}
