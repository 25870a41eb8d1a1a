/*
 * Contract for a pluggable check: process receives Params (input text, numeric tuning fields and a
 * free-form extras map) and returns a CheckResult.
 */
package security.algorithm;

import java.util.Map;

public interface Algorithm {

    CheckResult process(Params parms);

    class Params {
        public String input;
        /**
         * 混淆块数
         */
        public int blockSize;
        public int rounds;

        public long seed;
        public long salt;
        /**
         * 混淆方式
         */
        public int mode;

        /**
         * 用来扩展的参数字段
         */
        public Map<String, String> extras;

        public Params(String input) {
            this.input = input;
        }
    }
}
