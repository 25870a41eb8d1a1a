package valvilix

import android.content.ComponentName
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ComponentNameMapTest {

    @Test
    fun loadsSourceToTargetTableFromResources() {
        val map = ComponentNameMap()
        map.loadComponentTable(RuntimeEnvironment.getApplication())
        assertEquals(2, map.componentMap.size)
        assertEquals(
            ComponentName("com.google.android.dialer", "com.google.android.dialer.extensions.GoogleDialtactsActivity"),
            map.componentMap[ComponentName("com.android.dialer", "com.android.dialer.main.impl.MainActivity")]
        )
    }
}
