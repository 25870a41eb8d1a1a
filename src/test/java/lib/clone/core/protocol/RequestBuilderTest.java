/*
 * Round-trips QR content through RequestBuilder: one builder is filled with the new phone's
 * network details, options and a VersionInfo, and build() produces the text that a second
 * builder's parse() reads back. On the parsed side the getters have other names than the setters,
 * for example setPassword and getShareKey, or setO2 and getOsType, and the versions are compared
 * through asString(). Text that is not a transfer code, whether a URL or JSON holding only an
 * ssid, parses to a null version.
 */
package lib.clone.core.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import common.base.transfer.version.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {

    @Test
    public void qrCodeOfNewPhoneIsReadByOldPhone() {
        VersionInfo newPhone = new VersionInfo();
        newPhone.setAppVersionName("2.6.3.1");
        newPhone.setTransferVersion(1010);
        newPhone.setFlags(1);
        RequestBuilder shown = new RequestBuilder();
        shown.setIpAddress("10.0.0.1");
        shown.setSsid("AndroidShare_1234");
        shown.setPassword("s3cret");
        shown.setClientCount(1);
        shown.setApBand(RequestBuilder.AP_BAND_5G);
        shown.setSupportOnePlusSwitch(true);
        shown.setO2(1);
        shown.setLauncherVersion("4.1");
        shown.setVersion(newPhone);

        RequestBuilder scanned = new RequestBuilder();
        scanned.parse(shown.build());
        assertEquals("AndroidShare_1234", scanned.getSsid());
        assertEquals("s3cret", scanned.getShareKey());
        assertTrue(scanned.is5GWifiSupport());
        assertTrue(scanned.isOnePlusNoteSupport());
        assertEquals(1, scanned.getOsType());
        assertEquals("4.1", scanned.getLauncherInfo());
        assertEquals(newPhone.asString(), scanned.getVersionInfo().asString());
    }

    @Test
    public void otherQrCodeHasNoVersion() {
        RequestBuilder scanned = new RequestBuilder();
        scanned.parse("https://example.com/not-a-transfer-code");
        assertNull(scanned.getVersionInfo());
        // The same builder is reused for a second parse, and this input also leaves the version
        // null.
        scanned.parse("{\"ssid\":\"x\"}");
        assertNull(scanned.getVersionInfo());
    }
}
