/*
 * Shows the start-shift form through a NavHostFragment in the start_shift_form_nav_host container,
 * whose navigation graph is built in code. The graph has two fragment destinations: the form,
 * which is the start destination, and vehicle selection. The form reaches vehicle selection
 * through a single action.
 */
package com.galvoria.client.ui.shift.form

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavAction
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.galvoria.client.R
import com.galvoria.client.ui.shift.form.vehicle.VehicleSelectionFragment

/**
 * The form the driver fills in before the shift starts (the vehicle to take). It finishes with
 * RESULT_OK when the driver may start the shift.
 */
class StartShiftFormActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_shift_form)
        // The host is reused when the layout or a restored state already holds one there;
        // otherwise a new host is created.
        val host = supportFragmentManager.findFragmentById(R.id.start_shift_form_nav_host) as NavHostFragment?
            ?: NavHostFragment().also {
                // commitNow attaches the host at once, so its navController can be used on the
                // next line. Setting it as the primary navigation fragment lets it take Back
                // presses first.
                supportFragmentManager.beginTransaction().replace(R.id.start_shift_form_nav_host, it).setPrimaryNavigationFragment(it).commitNow()
            }
        val navController = host.navController
        val fragmentNavigator = navController.navigatorProvider.getNavigator(FragmentNavigator::class.java)
        val graph = NavGraph(navController.navigatorProvider.getNavigator(NavGraphNavigator::class.java))
        graph.addDestination(fragmentNavigator.createDestination().apply {
            id = R.id.start_shift_form_fragment
            className = StartShiftFormFragment::class.java.name
            // The form's action id leads to the vehicle selection destination, so navigating with
            // that id opens that screen.
            putAction(R.id.action_start_shift_form_fragment_to_vehicle_selection_fragment, NavAction(R.id.vehicle_selection_fragment))
        })
        graph.addDestination(fragmentNavigator.createDestination().apply {
            id = R.id.vehicle_selection_fragment
            className = VehicleSelectionFragment::class.java.name
        })
        // The start destination must be set before the graph is assigned, because assigning the
        // graph opens that destination.
        graph.startDestination = R.id.start_shift_form_fragment
        navController.graph = graph
    }
}
