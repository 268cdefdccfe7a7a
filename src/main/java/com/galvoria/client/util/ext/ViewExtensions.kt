@file:JvmName("ViewExtensions")

package com.galvoria.client.util.ext

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}
