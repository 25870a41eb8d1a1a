/*
 * Resolves a name to an implementation. Only the current value of ALGORITHM_NAME matches, giving a
 * new HourShareDisperseAlgorithm each call; other names give null.
 */
package security.algorithm;

import com.platform.usercenter.tools.datastructure.StringUtil;

public class AlgorithmRegistry {

    /**
     * 这里写死使用的算法
     */
    public static String ALGORITHM_NAME = "HourShareDisperse";


    public static Algorithm findAlgorithm(String name) {
        if (StringUtil.isEmpty(name)) {
            return null;
        }
        if (ALGORITHM_NAME.equals(name)) {
            return new HourShareDisperseAlgorithm();
        }
        return null;
    }
}
