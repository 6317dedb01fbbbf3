/*
 * Shows one image from the fragment arguments in a zoomable PhotoView, which is created in code
 * and added to the rlParent container once for each created view.
 */
package com.example.computer.starterandroid.module.listimage

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.BaseFragment
import com.example.computer.starterandroid.utils.loadImageWithCircleIndicator
import com.github.chrisbanes.photoview.PhotoView
import kotlinx.android.synthetic.main.fragment_image.*

class ImageFragment : BaseFragment() {

    var ivImage: PhotoView? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_image
    }

    override fun createView(view: View) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The PhotoView is built in code for each new view and kept in this field. Index 0 puts it
        // beneath the other children of rlParent, such as the loading indicator.
        if(ivImage?.parent != rlParent){
            ivImage = PhotoView(rlParent.context)
            val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            ivImage?.layoutParams = params
            ivImage?.adjustViewBounds = true
            rlParent.addView(ivImage, 0)
        }
        // A missing key gives an empty URL; with no arguments, imageUrl is null and becomes
        // "null".
        val imageUrl = arguments?.getString(Constant.KEY_IMAGE_URL , "")
        ivImage?.loadImageWithCircleIndicator(imageUrl.toString())
    }

}
