/*
 * Exercises the compatibility layer under Robolectric. Each test first runs the compat
 * application's start-up, then checks which implementation each factory picks on plain Android. It
 * also checks how the vendor OS checks follow the version code in system properties, and how the
 * package, settings and app-filter wrappers answer against packages and settings set up through
 * Robolectric shadows. Vendor properties are overridden only inside vendorOs, so the other tests
 * see plain Android.
 */
package com.oplus.backuprestore.compat

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.oplus.backuprestore.compat.app.ActivityManagerCompatVV
import com.oplus.backuprestore.compat.app.createActivityManagerCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompatFactory
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompatVR
import com.oplus.backuprestore.compat.filter.AppFilter
import com.oplus.backuprestore.compat.filter.IAppFilter
import com.oplus.backuprestore.compat.multiapp.MultiAppManagerCompat
import com.oplus.backuprestore.compat.multiapp.MultiAppManagerCompatVL
import com.oplus.backuprestore.compat.nfc.NfcAdapterCompatVL
import com.oplus.backuprestore.compat.os.EnvironmentCompatFactory
import com.oplus.backuprestore.compat.os.EnvironmentCompatVL
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.provider.SettingsCompat
import com.oplus.backuprestore.compat.utils.OSVersionOSCompat
import com.oplus.backuprestore.compat.view.WindowManagerCompatVL
import app.nfc.createNfcAdapter
import factory.SessionCompatFactory
import multiappcompat.MultiAppCompatFactory
import provider.CompatProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class CompatLayerTest {

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun setUp() {
        // Runs the compat application's start-up with the test application before every test; the
        // factories and singletons below are used only after it.
        SdkCompatO2OSApplication().onCreate(app)
    }

    /**
     * Overrides the vendor ROM string and the version code in the shadowed system properties, then
     * builds the instance only after the overrides are in place. A null argument leaves that
     * property as it was, and the ROM string defaults to V13.0.
     */
    private fun vendorOs(code: Int?, rom: String? = "V13.0"): OSVersionOSCompat {
        rom?.let { ShadowSystemProperties.override("ro.build.version.oplusrom", it) }
        code?.let { ShadowSystemProperties.override("ro.oplus.os.version_code", it.toString()) }
        return OSVersionOSCompat()
    }

    @Test
    fun vendorReleaseCodesDecideTheOsChecks() {
        // Version code 22 passes the 11.3 and U-or-later checks but not higher or 12-or-later.
        // Code 23 passes higher and 12-or-later, and code 21 fails both the 11.3 and the
        // U-or-later checks.
        val os113 = vendorOs(22)
        assertTrue(os113.isOsVersion11_3())
        assertFalse(os113.isOsVersionHigher())
        assertTrue(os113.isOsVersionUOrLater())
        assertFalse(os113.isOs12OrLater())

        val os12 = vendorOs(23)
        assertTrue(os12.isOsVersionHigher())
        assertTrue(os12.isOs12OrLater())

        assertFalse(vendorOs(21).isOsVersion11_3())
        assertFalse(vendorOs(21).isOsVersionUOrLater())
    }

    @Test
    fun plainAndroidGetsThePlatformImplementations() {
        // No vendor properties are set in this test, so the OS is reported as not the vendor's and
        // each factory returns its platform implementation.
        val os = OSVersionCompat.getInstance()
        assertFalse(os.isOplusOs())
        assertFalse(os.isOsVersion11_3())
        assertTrue(createActivityManagerCompat() is ActivityManagerCompatVV)
        assertTrue(PackageManagerCompatFactory.create() is PackageManagerCompatVR)
        assertTrue(EnvironmentCompatFactory.create() is EnvironmentCompatVL)
        assertTrue(MultiAppCompatFactory.create() is MultiAppManagerCompatVL)
        assertTrue(createNfcAdapter() is NfcAdapterCompatVL)
        assertTrue(CompatProvider.getInstance() is WindowManagerCompatVL)
        // no vendor session folder and no cloned-app list on plain Android
        assertFalse(SessionCompatFactory.create().isSupported())
        // The cloned-app list query gives null here, not an empty list.
        assertNull(MultiAppManagerCompat.getInstance().getMultiAppList2(true, 999))
    }

    @Test
    fun packageQueriesReadTheInstalledApps() {
        // Two packages are installed through the package-manager shadow, one enabled and one
        // disabled.
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = "com.example.notes"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.notes"; enabled = true }
        })
        pm.installPackage(PackageInfo().apply {
            packageName = "com.example.off"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.off"; enabled = false }
        })
        val compat = PackageManagerCompat.getInstance()
        // The first argument is not installed, so the first installed package in argument order is
        // returned.
        assertEquals("com.example.notes", compat.getFirstInstalledPackage("com.example.missing", "com.example.notes"))
        // A disabled package still counts as installed.
        assertTrue(compat.hasAnyInstalledPackage("com.example.missing", "com.example.off"))
        assertFalse(compat.hasAnyInstalledPackage("com.example.missing"))
        assertTrue(compat.isPackageDisabled("com.example.off"))
        assertFalse(compat.isPackageDisabled("com.example.notes"))
        // An unknown package gives null instead of throwing.
        assertNull(compat.getApplicationInfo2("com.example.missing", 0))
    }

    @Test
    fun settingsAreWrittenToTheChosenTable() {
        val compat = SettingsCompat.getInstance()
        // putValue returns true, and the value is readable through the platform Settings API from
        // the table that was named: 3 from Global and "on" from Secure.
        assertTrue(compat.putValue(SettingsCompat.TableType.Global, SettingsCompat.FieldType.Int, "compat_int", 3))
        assertTrue(compat.putValue(SettingsCompat.TableType.Secure, SettingsCompat.FieldType.String, "compat_str", "on"))
        assertEquals(3, Settings.Global.getInt(app.contentResolver, "compat_int", -1))
        assertEquals("on", Settings.Secure.getString(app.contentResolver, "compat_str"))
        // a value of another type than the field says is refused
        assertFalse(compat.putValue(SettingsCompat.TableType.System, SettingsCompat.FieldType.Int, "compat_bad", "x"))
    }

    @Test
    fun appFilterKeepsLaunchableAppsAndDropsBlacklistedOnes() {
        // This test also runs the second compat application's start-up before the filter is used.
        OSCompatH2O2Application().onCreate(app)
        val pm = shadowOf(app.packageManager)
        // Three apps are installed, and only the first two get a main activity with a launcher
        // intent filter.
        listOf("com.example.notes", "com.ixlalor.note", "com.example.service").forEach { pkg ->
            pm.installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg }
            })
        }
        listOf("com.example.notes", "com.ixlalor.note").forEach { pkg ->
            val activity = ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(activity)
            pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val filter = AppFilter.instance
        // A launchable app is kept for the phone-clone tag, so shouldFilter answers false.
        assertFalse(filter.shouldFilter("com.example.notes", IAppFilter.PHONE_CLONE_TAG))
        // no launcher entry
        assertTrue(filter.shouldFilter("com.example.service", IAppFilter.PHONE_CLONE_TAG))
        // the notes app moves in a phone clone
        assertFalse(filter.shouldFilter("com.ixlalor.note", IAppFilter.PHONE_CLONE_TAG))
        // isBlacklisted answers by package name; these two packages are not installed and still
        // count as blacklisted.
        assertTrue(filter.isBlacklisted("com.cootek.smartinputv5.language.oem.en"))
        assertTrue(filter.isBlacklisted("com.oneplus.gallery"))
        assertFalse(filter.isBlacklisted("com.ixlalor.note"))
        // A null package name is not filtered.
        assertFalse(filter.shouldFilter(null, IAppFilter.PHONE_CLONE_TAG))
    }
}
