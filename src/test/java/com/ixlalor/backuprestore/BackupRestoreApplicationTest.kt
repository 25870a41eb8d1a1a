/*
 * Checks by identity that Robolectric built the app's own application class and that starting it
 * stored that same instance as the shared appContext.
 */
package com.ixlalor.backuprestore

import com.oplus.backuprestore.compat.SdkBaseApplication
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BackupRestoreApplicationTest {

    /** The hooks that app/config/AppConfig names get the application context at start. */
    @Test
    fun startRunsTheHooksTheBuildConfigNames() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(BackupRestoreApplication::class.java, app.javaClass)
        assertSame(app, SdkBaseApplication.appContext)
    }
}
