/*
 * Gives a new ProviderImpl, typed as Provider, on each createProvider call.
 */
package app.factory;

public final class ComponentFactory {

    public final Provider createProvider() {
        return new ProviderImpl();
    }
}
