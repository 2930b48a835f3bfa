/*
 * Builds one of two components depending on kind: 0 yields a ChunkFileOpener whose service client
 * is fetched lazily from the dependency, and any other value yields a ContextComponent built from
 * the dependency's context.
 */
package oblanex;

import android.content.Context;

import inject.Lazies;
import internal.ComponentFactory;
import internal.LazyProvider;
import internal.Provider;

public final class ServiceProviderFactory implements ComponentFactory {

    public final int kind;
    public final Provider dependency;

    public ServiceProviderFactory(ComponentFactory d, int k) {
        this.kind = k;
        this.dependency = d;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                return new ChunkFileOpener(new LazyProvider(Lazies.of(dependency)));

            default:
                // For any non-zero kind the dependency must be a ContextProvider, or this cast
                // throws ClassCastException.
                ContextProvider contextProvider = (ContextProvider) this.dependency;
                Context context = contextProvider.getContext();
                return new ContextComponent(context);

        }

    }

}
