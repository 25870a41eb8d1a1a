/*
 * Checks under Robolectric that the disable-HSA page shows its title without the " >" mark, and
 * that its next button opens HelpLinks.disableHsaUri as an ACTION_VIEW intent.
 */
package com.oplus.icloudrestore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.oplus.icloudrestore.fragment.ICloudDisableHsaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import j5.HelpLinks;

@RunWith(RobolectricTestRunner.class)
public class ICloudDisableHsaTest {
    @Test
    public void pageDropsTheLinkMarkFromItsTitleAndOpensTheAccountPage() {
        ICloudDisableHsaActivity page = Robolectric.buildActivity(ICloudDisableHsaActivity.class).setup().get();
        assertEquals(false, page.titleView.getText().toString().contains(" >"));

        page.nextButton.performClick();
        // Robolectric records started intents instead of launching them. This takes the intent the
        // click produced.
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(HelpLinks.disableHsaUri, opened.getData());
    }
}
