/*
 * Builds the app's About screen and the library's About screen and checks that both show the
 * version name from the package info. The privacy test clicks the agreement button twice: first
 * with Robolectric's default active network, then with none, and builds each screen it opens from
 * the intent that was sent.
 */
package com.ixlalor.changeover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixlalor.lib.app.AboutActivity;
import com.ixlalor.lib.app.PrivacyOnLineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The About screens: the app's version from the manifest, and the privacy link (the online policy when a
 * network is up, else the local page).
 */
@RunWith(RobolectricTestRunner.class)
public class AboutPagesTest {
    @Test
    public void bothAboutScreensShowTheManifestsVersion() throws Exception {
        OPAboutActivity about = Robolectric.buildActivity(OPAboutActivity.class).setup().get();
        String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(4, versionName.split("\\.").length);
        assertEquals(versionName, about.appVersionTv.getText().toString());
        AboutActivity libAbout = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The library screen shows the same name with "Version " in front of it.
        assertEquals("Version " + versionName, libAbout.mAppVersionText.getText().toString());
    }

    @Test
    public void privacyLinkOpensTheOnlinePolicyOnlyWhenANetworkIsUp() {
        OPAboutActivity about = Robolectric.buildActivity(OPAboutActivity.class).setup().get();
        about.userAgreementButton.performClick();
        // Robolectric reports an active network by default, so the first click opens the online
        // policy screen.
        Intent online = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyOnLineActivity.class.getName(), online.getComponent().getClassName());
        assertNotNull(online.getStringExtra("url"));
        // Building the screen from the sent intent shows it can start with the "url" extra it was
        // given.
        assertNotNull(Robolectric.buildActivity(PrivacyOnLineActivity.class, online).setup().get());

        // With no active network, the same click opens the local page instead.
        shadowOf(about.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        about.userAgreementButton.performClick();
        Intent local = shadowOf(about).getNextStartedActivity();
        assertEquals(OPLocalWebBrowserActivity.class.getName(), local.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(OPLocalWebBrowserActivity.class, local).setup().get());
    }
}
