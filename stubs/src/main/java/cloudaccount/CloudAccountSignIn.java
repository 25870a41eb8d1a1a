// Stands in for the cloud account's sign-in (its sign-in pages and two-factor steps), which can't
// be had here: it answers signed in, for the account of the local replacement (CloudAccountServer).
package cloudaccount;

public class CloudAccountSignIn {
    /** Signs in and gives the signed-in account's id. */
    public static String signIn() {
        return CloudAccountServer.ACCOUNT_ID;
    }
}
