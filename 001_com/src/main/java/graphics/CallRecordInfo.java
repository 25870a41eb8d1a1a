/*
 * An empty marker interface restricted to use within its own library.
 */
package graphics;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface CallRecordInfo {
}
