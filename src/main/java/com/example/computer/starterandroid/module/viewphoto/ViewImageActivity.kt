/*
 * Shows a swipeable set of stored image sources and saves the visible one to the device's media
 * store. createView loads the list under the KEY_TIME extra into an ImageAdapter on the ViewPager
 * and jumps to the requested page. The download button calls downloadImage, which asks for
 * write-storage permission first. Only once permission is granted does Glide fetch the current
 * page as a bitmap, insert it through MediaStore and show a success or error toast.
 */
package com.example.computer.starterandroid.module.viewphoto

import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.BaseActivity
import com.example.computer.starterandroid.base.mvp.BasePresenter
import com.example.computer.starterandroid.utils.PermissionUtils

import java.io.File

class ViewImageActivity : BaseActivity() {
    /**
     * Assigned in createView; downloadImage reads it, so it must not run before createView.
     */
    lateinit var listImage: List<String>
    /**
     * Supplies the preference utilities, the Gson instance and the application's content resolver.
     */
    val presenter = BasePresenter()
    override fun getLayoutId(): Int = R.layout.activity_view_image

    override fun createView() {
        val intent = intent
        // Falls back to 0 when the intent, its extras or the key is missing.
        val position = if (intent != null) intent.extras?.getInt(Constant.KEY_POSITION, 0)
            ?: 0 else 0
        // With no extras the current time in milliseconds becomes the key. A bundle that lacks the
        // key yields an empty string instead.
        val title = intent?.extras?.getString(Constant.KEY_TIME, "")
            ?: System.currentTimeMillis().toString()
        listImage = presenter.mPreferenceUtils.getListImage(title, presenter.mGson)
        val mAdapter = ImageAdapter(this.supportFragmentManager, listImage)
        findViewById<ViewPager>(R.id.vpImage)?.adapter = mAdapter
        // Set after the adapter so the position points at an existing page.
        findViewById<ViewPager>(R.id.vpImage)?.currentItem = position
        findViewById<ImageView>(R.id.btDownload)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                downloadImage()
            }
        })
    }

    fun downloadImage() {

        val permissions =
            arrayOf(PermissionUtils.Manifest_WRITE_EXTERNAL_STORAGE)
        askCompactPermissions(permissions, object : PermissionUtils.PermissionResult {
            override fun permissionGranted() {
                //folder
                val imageFolder = File(Environment.getExternalStorageDirectory().toString() + "/WOWImage")
                if (!imageFolder.exists()) {
                    imageFolder.mkdir()
                }

                Glide.with(this@ViewImageActivity)
                    .asBitmap()
                    .load(listImage[findViewById<ViewPager>(R.id.vpImage).currentItem])
                    .listener(object : RequestListener<Bitmap?> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap?>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            makeToast(R.string.error_message)
                            return false
                        }

                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: Target<Bitmap?>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            if (resource != null) {
                                // Inserts with an empty title and description, using the
                                // presenter's application content resolver.
                                MediaStore.Images.Media.insertImage(
                                    presenter.application.contentResolver,
                                    resource,
                                    "",
                                    ""
                                )
                                makeToast(R.string.image_saved)
                            }
                            return false //means that glide should continue with its transition
                        }
                    })
                    .submit()
            }

            override fun permissionDenied() {
            }

            override fun permissionForeverDienid() {
            }
        })
    }
}
