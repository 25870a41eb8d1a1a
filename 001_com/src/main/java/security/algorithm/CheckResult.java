/*
 * Result of an Algorithm check: whether it passed, plus a delay in milliseconds; of is shorthand
 * for the constructor.
 */
package security.algorithm;

public class CheckResult {

    //对比通过
    public boolean valid;

    public long delayMillis;

    public CheckResult(boolean valid, long delayMillis) {
        this.valid = valid;
        this.delayMillis = delayMillis;
    }

    public static CheckResult of(boolean valid, long delayMillis) {
        return new CheckResult(valid, delayMillis);
    }

}
