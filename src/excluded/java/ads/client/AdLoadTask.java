/*
 * Builds an ad-related object for AdTask in one of three ways: a fallback built locally, one made
 * through a supplied AdCreator from the wrapped context, or one made by the registry's own
 * creator. All three use the context, AdSpec and ad unit id captured at construction.
 */
package ads.client;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

public final class AdLoadTask extends AdTask {
    public final AdServiceRegistry manager;
    public final Context context;
    public final AdSpec request;
    public final String adUnitId;

    public AdLoadTask(AdServiceRegistry adServiceRegistry, Context context, AdSpec adSpec, String adUnitId) {
        super();
        this.manager = adServiceRegistry;
        this.context = context;
        this.request = adSpec;
        this.adUnitId = adUnitId;
    }

    @Override
    public final Object createFallback() {
        // The "search" service check runs before the fallback is created, and its result is not
        // used here.
        AdServiceRegistry.ensureService(this.context, "search");
        return new FallbackSearchManager();
    }

    @Override
    public final Object createWithCreator(AdCreator creator) throws RemoteException {
        return creator.createSearchManager(ObjectWrapper.wrap(this.context), this.request, this.adUnitId);
    }

    @Override
    public final Object createFromManager() throws RemoteException {
        return this.manager.adCreator.createAdManager(this.context, this.request, this.adUnitId, null, 3);
    }
}
