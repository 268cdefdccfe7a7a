@file:JvmName("ViewExtensions")

package com.galvoria.client.util.ext

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

fun View.show() {
    visibility = View.VISIBLE
}

/** Clips the view to a rectangle with corners of the given radius, in pixels. */
fun View?.setBorderRadius(radius: Int) {
    this ?: return
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
        }
    }
    clipToOutline = true
}
