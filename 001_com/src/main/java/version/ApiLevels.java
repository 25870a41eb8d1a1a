/*
 * Holds one flag constant, annotated as requiring API level 29.
 */
package version;

import androidx.annotation.RequiresApi;

public class ApiLevels {
    /**
     * Q对应API 29.
     */
    @RequiresApi(api = 29)
    public static final int VERSION_FLAG = 1;
}
