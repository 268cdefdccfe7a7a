package com.galvoria.client.util.ui.custom_views

import androidx.annotation.IdRes

/** One choice of a [SelectionGroupView]: its view id, its text and what a tap on it does. */
class SelectionGroupItem(@IdRes val id: Int, val text: String, val onClick: () -> Unit)
