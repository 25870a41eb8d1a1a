package utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Session cookies as the web service sets them and requests send them back.
 */
public class CookieUtils {
    /** The name=value part of each Set-Cookie value, joined as one Cookie header value. */
    public static String joinCookies(List<String> setCookies) {
        List<String> pairs = new ArrayList<>();
        if (setCookies != null) {
            for (String setCookie : setCookies) {
                // Attributes after the first ';' are dropped. Example: ["a=1; Path=/", "b=2"]
                // gives "a=1; b=2".
                String pair = setCookie.split(";", 2)[0].trim();
                if (!pair.isEmpty()) {
                    pairs.add(pair);
                }
            }
        }
        // A null or empty list gives "".
        return String.join("; ", pairs);
    }
}
