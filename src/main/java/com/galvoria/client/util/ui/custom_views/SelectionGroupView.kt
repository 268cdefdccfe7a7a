/*
 * Fills a horizontal radio row from a list of items and keeps each button's enabled state in step
 * with the group's.
 */
package com.galvoria.client.util.ui.custom_views

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup

/**
 * A row of mutually exclusive choices. A tap runs the choice's onClick; [check] only marks a
 * choice.
 */
class SelectionGroupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RadioGroup(context, attrs) {

    init {
        orientation = HORIZONTAL
    }

    fun setItems(items: List<SelectionGroupItem>) {
        // Old buttons are removed first, so a second call replaces the row rather than adding to
        // it.
        removeAllViews()
        items.forEach { item ->
            addView(RadioButton(context).apply {
                id = item.id
                text = item.text
                // Copied when the button is made, because setEnabled only reaches buttons already
                // added.
                isEnabled = this@SelectionGroupView.isEnabled
                setOnClickListener { item.onClick() }
            })
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        for (i in 0 until childCount) {
            getChildAt(i).isEnabled = enabled
        }
    }
}
