/*
 * start builds an intent: the launcher category in this package when no name is given, otherwise
 * an explicit component with the given action. It adds key=value extras as strings, resolves the
 * intent through the package manager, and builds the resolved class, following an alias to its
 * target. screenLines walks the decor view depth first and writes one line for each shown toolbar
 * title and visible menu item, check box, button, non-blank text, described image, or clickable
 * group. A clickable group's child texts are joined into one button line. The test prints the
 * lines and checks the home's two choices and two menu items for the default launch.
 */
package com.oplus.phoneclone

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start command: starts the launcher activity the way Android does and prints what the
 * screen shows. With -Dstart.activity=NAME (a declared activity or alias), -Dstart.action=ACTION
 * and -Dstart.extras=key=value,key=value it starts that activity instead.
 */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {

    @Test
    fun startsAndPrintsTheScreen() {
        // An unset property gives the empty name, which means the launcher launch.
        val name = System.getProperty("start.activity").orEmpty()
        val activity = start(name, System.getProperty("start.action"), System.getProperty("start.extras"))
        val screen = screenLines(activity)
        println(screen.joinToString("\n", "\n----- screen -----\n", "\n------------------"))
        // Only the default launch has known content to check.
        if (name.isEmpty()) {
            assertEquals("com.oplus.phoneclone.PhoneCloneMainActivity", activity.componentName.className)
            assertTrue(screen.toString(), screen.any { it.startsWith("Button: This is the old phone") })
            assertTrue(screen.toString(), screen.any { it.startsWith("Button: This is the new phone") })
            assertTrue(screen.toString(), screen.containsAll(listOf("Menu: Backup & restore", "Menu: Help")))
        } else {
            // Requires more than the "Screen:" header line.
            assertTrue(screen.size > 1)
        }
    }

    companion object {

        /**
         * Starts [name] (or the launcher when empty) with [action] and [extras] and brings it to
         * the foreground.
         */
        fun start(name: String, action: String? = null, extras: String? = null): Activity {
            val context = RuntimeEnvironment.getApplication()
            val intent = if (name.isEmpty()) {
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
            } else {
                // A null action leaves the intent without one. The component alone picks the
                // activity.
                Intent(action).setComponent(ComponentName(context.packageName, name))
            }
            // Pairs without '=' are skipped. Only the first '=' splits, so "url=a=b" gives key url
            // and value a=b. Values can't contain commas.
            extras?.split(',')?.filter { it.contains('=') }?.forEach {
                intent.putExtra(it.substringBefore('='), it.substringAfter('='))
            }
            // Only activities declared in the manifest resolve. Anything else throws with the
            // intent in the message.
            val info = context.packageManager.resolveActivity(intent, 0)?.activityInfo
                ?: throw IllegalArgumentException("no declared activity for $intent")
            // For an activity-alias, targetActivity names the class to build. Otherwise it is null
            // and name is used.
            val className = info.targetActivity ?: info.name
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(className) as Class<out Activity>
            // The original intent is passed on, so the activity sees the action and extras.
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            return activity
        }

        /**
         * The visible texts, buttons and menu items of [activity]'s window, top to bottom.
         */
        fun screenLines(activity: Activity): List<String> {
            val lines = mutableListOf("Screen: ${activity.componentName.className}")
            collect(activity.window.decorView, lines)
            return lines
        }

        private fun collect(view: View, lines: MutableList<String>) {
            // isShown also checks every ancestor, so a hidden view is skipped together with
            // everything under it.
            if (!view.isShown) {
                return
            }
            when {
                // A toolbar gives its title and visible menu items and is not descended into, so
                // its own title view isn't listed again.
                view is androidx.appcompat.widget.Toolbar -> {
                    lines += "Title: ${view.title}"
                    view.menu.forEachVisible { lines += "Menu: $it" }
                    return
                }
                view is android.widget.Toolbar -> {
                    lines += "Title: ${view.title}"
                    view.menu.forEachVisible { lines += "Menu: $it" }
                    return
                }
                // CompoundButton comes before Button, and Button before TextView, because each is
                // a subclass of the next. The first matching branch sets the label.
                view is CompoundButton -> lines += "Check: ${view.text} [${if (view.isChecked) "on" else "off"}]"
                view is Button -> lines += "Button: ${view.text}"
                view is TextView && view.text.isNotBlank() -> lines += "Text: ${view.text}"
                // Images are listed only when they have a description.
                view is ImageView && !view.contentDescription.isNullOrBlank() -> lines += "Image: ${view.contentDescription}"
                // A clickable layout that isn't a list becomes one button made of its shown texts.
                // For example, "Contacts" and "2 items" give "Button: Contacts / 2 items". Its
                // children are not visited again.
                view is ViewGroup && view !is AdapterView<*> && view.isClickable -> {
                    val texts = mutableListOf<String>()
                    collect(view, texts, onlyTexts = true)
                    lines += "Button: ${texts.joinToString(" / ")}"
                    return
                }
            }
            // Views matched by a non-returning branch, and groups matched by none, go on to their
            // children in child order.
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    collect(view.getChildAt(i), lines)
                }
            }
        }

        private fun collect(group: ViewGroup, texts: MutableList<String>, onlyTexts: Boolean) {
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                // isShown on the TextView covers the nested groups above it, so a hidden group's
                // texts are left out. Buttons count too, since they are TextViews.
                if (child is TextView && child.isShown && child.text.isNotBlank()) {
                    texts += child.text.toString()
                } else if (child is ViewGroup && onlyTexts) {
                    collect(child, texts, true)
                }
            }
        }

        private fun android.view.Menu.forEachVisible(action: (CharSequence) -> Unit) {
            for (i in 0 until size()) {
                val item = getItem(i)
                if (item.isVisible) {
                    // A null title becomes an empty string, so the line reads "Menu: ".
                    action(item.title ?: "")
                }
            }
        }
    }
}
