@file:JvmName("FragmentExtensions")

package com.galvoria.client.util.ext

import android.app.Activity
import androidx.fragment.app.Fragment

/** Closes the screen that hosts the fragment, if it is still attached to one. */
fun Fragment.finishActivity() {
    (context as? Activity)?.finish()
}
