@file:JvmName("ViewExtensions")

package com.galvoria.client.util.ext

import android.graphics.Outline
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewOutlineProvider
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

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

fun View.remove() {
    visibility = View.GONE
}

/** Focuses the view and opens the soft keyboard for it. */
fun View.showKeyboard() {
    requestFocus()
    context.getSystemService(InputMethodManager::class.java)?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/** Shows the text with each occurrence of the query (any case) in bold. */
fun TextView.setText(text: CharSequence, query: CharSequence?) {
    if (query.isNullOrEmpty()) {
        this.text = text
        return
    }
    val spannable = SpannableString(text)
    var start = text.indexOf(query.toString(), ignoreCase = true)
    while (start >= 0) {
        spannable.setSpan(StyleSpan(Typeface.BOLD), start, start + query.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        start = text.indexOf(query.toString(), start + query.length, ignoreCase = true)
    }
    this.text = spannable
}
