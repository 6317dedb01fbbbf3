package com.example.computer.starterandroid.custom

import android.content.Context
import android.support.v4.view.ViewPager
import android.view.View

/**
 * Pages away from the centre shrink and fade, down to MIN_SCALE one page out.
 */
class CarouselEffectTransformer(val context: Context) : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val offset = Math.min(Math.abs(position), 1f)
        val scale = 1 - (1 - MIN_SCALE) * offset
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = 1 - (1 - MIN_ALPHA) * offset
    }

    companion object {
        const val MIN_SCALE = 0.8f
        const val MIN_ALPHA = 0.5f
    }
}
