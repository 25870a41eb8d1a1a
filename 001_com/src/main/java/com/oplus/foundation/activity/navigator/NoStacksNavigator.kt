package com.oplus.foundation.activity.navigator

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator

/**
 * The navigator of the graphs' `no_stack_fragment` pages: each page replaces the one shown in
 * [containerId] without a fragment back-stack entry, so the pages' host decides alone what back
 * does; going back shows the page below again, anew.
 */
@Navigator.Name("no_stack_fragment")
class NoStacksNavigator(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private val containerId: Int
) : Navigator<FragmentNavigator.Destination>() {

    /**
     * Plain fragment destinations. show creates the fragment from the destination's class name.
     */
    override fun createDestination(): FragmentNavigator.Destination = FragmentNavigator.Destination(this)

    override fun navigate(entries: List<NavBackStackEntry>, navOptions: NavOptions?, navigatorExtras: Extras?) {
        for (entry in entries) {
            // Every entry is shown in turn, and only the last one stays in the container.
            show(entry)
            // The navigation back stack still grows; only the fragment manager keeps no entry.
            state.push(entry)
        }
    }

    override fun popBackStack(popUpTo: NavBackStackEntry, savedState: Boolean) {
        val backStack = state.backStack.value
        // Read before pop, because popping changes the back stack.
        val index = backStack.indexOf(popUpTo)
        state.pop(popUpTo, savedState)
        // Shows a new fragment with the entry's arguments, so the earlier page's view state is not
        // kept. Popping the root (index 0, or not found) shows nothing.
        backStack.getOrNull(index - 1)?.let { show(it) }
    }

    private fun show(entry: NavBackStackEntry) {
        val destination = entry.destination as FragmentNavigator.Destination
        val fragment = fragmentManager.fragmentFactory.instantiate(context.classLoader, destination.className)
        fragment.arguments = entry.arguments
        // commit is asynchronous, and calling it after the state has been saved throws.
        fragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .replace(containerId, fragment)
            .commit()
    }
}
