/*
 * Builds a map from source components to replacement components by walking a bundled XML resource
 * with a pull parser. loadComponentTable must run before componentMap is read. Each call adds to
 * the same map, so a source listed twice keeps its last target.
 */
package valvilix

import android.content.ComponentName
import android.content.Context
import net.oneplus.launcher.layoutconverter.R
import org.xmlpull.v1.XmlPullParser

class ComponentNameMap {
    val componentMap = HashMap<ComponentName, ComponentName>()

    fun loadComponentTable(context: Context) {
        val parser = context.resources
                .getXml(R.xml.component_name_convert_table);
        var eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Treat each element as a group as we retrieve package name and class name
            // in the precise order.
            if (eventType == XmlPullParser.START_TAG
                    && parser.getName() == "source") {
                // The next and nextText calls are counted, not matched by tag name. They assume
                // that each source element holds a package element and then a class element, with
                // the target's package and class a fixed number of events later.
                parser.next()
                val packageName0 = parser.nextText()
                parser.next()
                val className0 = parser.nextText()
                val component0 = ComponentName(packageName0, className0)

                // Move on to the target component.
                parser.next()
                parser.next()
                parser.next()
                val packageName1 = parser.nextText()
                parser.next()
                val className1 = parser.nextText()
                val component1 = ComponentName(packageName1, className1)
                componentMap.put(component0, component1)
            }
            eventType = parser.next();
        }
    }
}
