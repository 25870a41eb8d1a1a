package shared.foundation.core.common;

/**
 * Caller token for the app market link. The market is not available here, so there is none.
 */
public class TokenUtils {
    private TokenUtils() {
    }

    public static String getToken(String appKey, String appId, String appSecret, String packageName) {
        return "";
    }
}
