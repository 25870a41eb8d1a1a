/*
 * Builds an Algorithm by name through AlgorithmRegistry and wraps it. An empty or unknown name
 * throws RuntimeException instead of returning null. AlgorithmWrapper forwards process unchanged
 * to its delegate.
 */
package security.algorithm;

public class AlgorithmFactory {
    public static AlgorithmWrapper createAlgorithm(String algorithmName) {
        Algorithm algorithm = AlgorithmRegistry.findAlgorithm(algorithmName);
        if (algorithm == null) {
            throw new RuntimeException("no such algorithm implement");
        }
        return new AlgorithmWrapper(algorithm);
    }


    public static class AlgorithmWrapper implements Algorithm {

        public Algorithm delegate;

        public AlgorithmWrapper(Algorithm delegate) {
            this.delegate = delegate;
        }

        @Override
        public CheckResult process(Params parms) {
            return delegate.process(parms);
        }
    }

}
