/*
 * Removes the active network, opens LocalWebBrowserActivity and reads the last URL loaded into the
 * WebView that is the first child of its container. The URL is expected to be one of the two local
 * privacy-policy paths from the string resources.
 */
package com.ixlalor.backuprestore.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixlalor.backuprestore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalWebBrowserActivityTest {
    @Test
    public void privacyPageLoadsTheLocalPolicyWhenTheOnlineOneCannotBeShown() {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(null);
        LocalWebBrowserActivity page = Robolectric.buildActivity(LocalWebBrowserActivity.class).setup().get();
        ViewGroup container = page.findViewById(R.id.container_layout);
        WebView web = (WebView) container.getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL itself is the failure message, so a mismatch shows what was actually loaded.
        assertEquals(url, true, url.equals(page.getString(R.string.op_privacy_policy_path))
                || url.equals(page.getString(R.string.op_privacy_policy_path_h2)));
    }
}
