/*
 * Feeds the change-over screens the inputs they would get from the other phone and checks the
 * screen each one starts next. The old phone's home gets a scanned code through onActivityResult.
 * The new phone's prepare screen gets messages pushed straight through its connection's filter
 * chain, with no network involved. After those messages the new phone's selection is found in the
 * static CheckUtils.bundle, which ProgressActivity reads.
 */
package com.ixlalor.changeover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.coloros.changeover.msg.MessageFactory;
import com.ixlalor.backuprestore.activity.ProgressActivity;
import com.ixlalor.changeover.newphone.ChangeOverPrepareRestoreActivity;
import com.ixlalor.changeover.oldphone.ChangeOverConnectingActivity;
import com.ixlalor.changeover.utils.VersionUtils;
import com.ixlalor.oneplus.utils.CheckUtils;

import backup.core.clone.filter.FilterChain;
import lib.clone.core.ap.ApInfo;
import lib.clone.core.protocol.RequestBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The hand-offs between the change-over screens: the old phone reads the new phone's code and
 * opens the connecting screen; the new phone takes the old phone's selection and opens the
 * restore progress.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeOverHandOffTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The code the new phone shows, built as OPChangeOverApActivity.showQrCode builds it. */
    private String newPhoneCode() {
        // Builds the code from fixed network details plus this app's own version, so the scan is
        // judged against a matching version.
        RequestBuilder builder = new RequestBuilder();
        builder.setIpAddress("192.168.43.1");
        builder.setSsid("AndroidShare_4711");
        builder.setPassword("secret-key");
        builder.setClientCount(1);
        builder.setVersion(VersionUtils.initVersion(app));
        return builder.build();
    }

    @Test
    public void scannedCodeOpensTheConnectingScreenAndAnUnknownCodeIsRefused() {
        OPChangeOverMainActivity home = Robolectric.buildActivity(OPChangeOverMainActivity.class).setup().get();

        // Delivered as a scanner would return it: request code 1, RESULT_OK, and the text under
        // "content".
        home.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("content", newPhoneCode()));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ChangeOverConnectingActivity.class.getName(), next.getComponent().getClassName());
        // The network name and key parsed from the code are passed on to the connecting screen as
        // extras.
        assertEquals("AndroidShare_4711", next.getStringExtra(ApInfo.EXTRA_SSID));
        assertEquals("secret-key", next.getStringExtra(ApInfo.EXTRA_KEY));
        // A non-null session shows the connecting screen set itself up from those extras.
        assertNotNull(Robolectric.buildActivity(ChangeOverConnectingActivity.class, next).setup().get().session);

        // Text that does not parse as a transfer code starts nothing and shows a dialog.
        home.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("content", "not a transfer code"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void oldPhoneSelectionLeadsTheNewPhoneToTheRestoreProgress() {
        Intent intent = new Intent("com.oneplusos.intent.action.change.over.prepare.restore")
                .putExtra("qr_content", newPhoneCode());
        ChangeOverPrepareRestoreActivity prepare =
                Robolectric.buildActivity(ChangeOverPrepareRestoreActivity.class, intent).setup().get();
        // The messages go straight into the prepare screen's filter chain, the same one its
        // connection uses for incoming data.
        FilterChain chain = prepare.cloneSession.getConnection().getFilterChain();
        MessageFactory factory = MessageFactory.INSTANCE;

        // Of the two package names sent, only the plain one shows up in selectPackagePath below;
        // the name with parent-directory steps yields no path.
        chain.process(factory.createMessage(7, "[\"com.example.notes\",\"../../evil\"]"), prepare.cloneSession, m -> { });
        chain.process(factory.createMessage(9, "[\"16\",\"818001\"]"), prepare.cloneSession, m -> { });
        chain.process(factory.createMessage(81827, "4096"), prepare.cloneSession, m -> { });
        // After this last message the prepare screen starts the restore progress and fills
        // CheckUtils.bundle, which the checks below read.
        chain.process(factory.createMessage(10, "{\"768\":\"1\"}"), prepare.cloneSession, m -> { });

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("restore", next.getStringExtra("BackupOrRestore"));
        ArrayList<String> paths = CheckUtils.bundle.getStringArrayList("selectPackagePath");
        assertEquals(1, paths.size());
        // Each package's path is built as <root>/App/<package>.apk.
        assertTrue(paths.get(0).endsWith("/App/com.example.notes.apk"));
        // The chosen types end up in this order: 768 from the last message, then 818001 from the
        // earlier list.
        assertEquals("[768, 818001]", CheckUtils.bundle.getStringArrayList("selectedType").toString());
        // The total size is taken from the text "4096" and stored as a long.
        assertEquals(4096L, CheckUtils.bundle.getLong("oneplus_selected_total_size"));
    }
}
