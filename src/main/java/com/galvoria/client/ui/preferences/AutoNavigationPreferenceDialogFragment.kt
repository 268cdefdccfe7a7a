/*
 * Shows a list with one TextView row for each AutoNavigationMode value, in the enum's declaration
 * order. Each row's tag holds its mode, and its click goes to a DialogClickListener built around
 * the row's holder. The holder reaches the fragment and the mode preference through its adapter
 * field. The chosen mode is kept as the enum constant's name under the key "mode" in the
 * "auto_navigation" shared preferences.
 */
package com.galvoria.client.ui.preferences

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.DialogClickListener
import evlaria.models.configuration.AutoNavigationMode

/** The auto-navigation setting: a row each mode; the chosen one is kept and the dialog closes. */
class AutoNavigationPreferenceDialogFragment : DialogFragment() {

    /** The chosen mode, kept in the app's preferences. */
    class AutoNavigationModePreference(context: Context) {
        private val preferences = context.getSharedPreferences("auto_navigation", Context.MODE_PRIVATE)

        /**
         * apply updates the in-memory preferences at once and writes to disk in the background.
         */
        fun setSelectedMode(mode: AutoNavigationMode) = preferences.edit().putString("mode", mode.name).apply()

        /**
         * With nothing stored, the mode is DISABLED. A stored name that is no longer an enum
         * constant makes valueOf throw IllegalArgumentException.
         */
        fun selectedMode() = AutoNavigationMode.valueOf(preferences.getString("mode", null) ?: AutoNavigationMode.DISABLED.name)
    }

    class NavigationModeAdapter(@JvmField val fragment: AutoNavigationPreferenceDialogFragment,
                                @JvmField val modePreference: AutoNavigationModePreference) :
        RecyclerView.Adapter<NavigationModeAdapter.AutoNavModeViewHolder>() {

        class AutoNavModeViewHolder(@JvmField val adapter: NavigationModeAdapter, view: TextView) : RecyclerView.ViewHolder(view) {
            init {
                // The click listener is set once, when the holder is created; rebinding the holder
                // changes only the row's text and tag.
                view.setOnClickListener(DialogClickListener(this))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AutoNavModeViewHolder(this, TextView(parent.context))

        override fun onBindViewHolder(holder: AutoNavModeViewHolder, position: Int) {
            // getItemCount uses the same values() array, so every position the list binds is a
            // valid index into it.
            val mode = AutoNavigationMode.values()[position]
            (holder.itemView as TextView).text = mode.name
            // The tag carries the mode on the row itself, so a click can be resolved without
            // looking up the row's position.
            holder.itemView.tag = mode
        }

        override fun getItemCount() = AutoNavigationMode.values().size
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = NavigationModeAdapter(this@AutoNavigationPreferenceDialogFragment, AutoNavigationModePreference(context))
        }
}
