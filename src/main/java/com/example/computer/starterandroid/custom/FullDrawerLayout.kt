/*
 * Keeps the content scale and elevation per absolute horizontal gravity, so a drawer set by START
 * and a drawer on the left share one entry in a left-to-right layout. On each slide the listener
 * takes the first child with no gravity as the content. As slideOffset goes from 0 to 1, it scales
 * that child from 1 down to the stored scale and raises it from 0 to the stored elevation.
 */
package com.example.computer.starterandroid.custom

import android.content.Context
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.DrawerLayout
import android.util.AttributeSet
import android.view.Gravity
import android.view.View

/**
 * DrawerLayout that shrinks and raises its content while a drawer slides over it, by the scale
 * and elevation set for that drawer's gravity.
 */
class FullDrawerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : DrawerLayout(context, attrs) {

    /**
     * Keys are LEFT or RIGHT after absoluteGravity. A drawer whose gravity has no entry leaves
     * that property of the content untouched.
     */
    private val viewScales = HashMap<Int, Float>()
    private val viewElevations = HashMap<Int, Float>()

    init {
        addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                val gravity = absoluteGravity((drawerView.layoutParams as DrawerLayout.LayoutParams).gravity)
                // If no child has NO_GRAVITY, there is nothing to transform and the slide is
                // ignored.
                val content = (0 until childCount).map { getChildAt(it) }
                        .firstOrNull { (it.layoutParams as DrawerLayout.LayoutParams).gravity == Gravity.NO_GRAVITY }
                        ?: return
                viewScales[gravity]?.let {
                    // With a stored scale of 0.8 and slideOffset 0.5, the content is drawn at 1 -
                    // 0.2 * 0.5 = 0.9.
                    val scale = 1 - (1 - it) * slideOffset
                    content.scaleX = scale
                    content.scaleY = scale
                }
                viewElevations[gravity]?.let { ViewCompat.setElevation(content, it * slideOffset) }
            }
        })
    }

    fun setViewScale(gravity: Int, scale: Float) {
        viewScales[absoluteGravity(gravity)] = scale
    }

    fun setViewElevation(gravity: Int, elevation: Float) {
        viewElevations[absoluteGravity(gravity)] = elevation
    }

    /**
     * Resolves START and END by layout direction and keeps only the horizontal bits. A gravity
     * that also carries vertical flags still maps to LEFT or RIGHT.
     */
    private fun absoluteGravity(gravity: Int): Int =
            GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this)) and Gravity.HORIZONTAL_GRAVITY_MASK
}
