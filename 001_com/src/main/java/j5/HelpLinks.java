package j5;

import android.net.Uri;

/**
 * Help pages the cloud-import screens open in the browser.
 */
public class HelpLinks {
    /** The account page where the other platform's two-factor sign-in is turned off. */
    public static final Uri disableHsaUri = Uri.parse("https://appleid.apple.com/");
}
