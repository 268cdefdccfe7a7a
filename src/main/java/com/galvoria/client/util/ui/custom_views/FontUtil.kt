package com.galvoria.client.util.ui.custom_views

import android.content.Context
import android.graphics.Typeface

/** The app's text faces: regular and medium weight of the system sans-serif family. */
object FontUtil {

    fun getRegularFontFamily(context: Context): Typeface = Typeface.create("sans-serif", Typeface.NORMAL)

    fun getMediumFontFamily(context: Context): Typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
}
