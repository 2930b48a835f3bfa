/*
 * Creator task that builds signal-related remote objects for an application context and a request
 * listener. createSignalGenerator loads the ads Dynamite module, preferring the remote copy,
 * instantiates the signal generator creator inside it and asks that creator for a generator.
 * createProxy goes through a supplied AdCreator instead, and createFallback yields no local
 * object.
 */
package ads.client;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamite.DynamiteModule;

public final class SignalGeneratorTask extends AbstractCreatorTask {

	public final AdListener adRequest;
    public final Context appContext;

    public SignalGeneratorTask(Context appContext, final MediationExtrasBundle adRequest) {
        this.appContext = appContext;
        this.adRequest = adRequest;
    }

    @Override
    public final Object createFallback() {
    	return null;
    }

    @Override
    public final Object createProxy(AdCreator adCreator) throws RemoteException {
        return adCreator.createRewardedAd(ObjectWrapper.wrap(appContext), adRequest);
    }

    @Override
	public final Object createSignalGenerator() throws RemoteException {
    	IObjectWrapper wrapper = ObjectWrapper.wrap(appContext);
        
        try {
            ISignalGeneratorCreator sigGenCreator;
            try {
                DynamiteModule module;
                try {
                    module = DynamiteModule.load(appContext, DynamiteModule.PREFER_REMOTE, "com.google.android.gms.ads.dynamite");
                } catch (Exception e) {
                    // Load failures are wrapped so the outer catch turns them into a null result
                    // instead of an exception.
                    throw new WrappedException(e);
                }
                IBinder binder = module.instantiate("com.google.android.gms.ads.DynamiteSignalGeneratorCreatorImpl");
                int stubCode = SignalGeneratorCreatorStub.DEFAULT_CODE;
                // A missing implementation leaves the creator null, so the create call below
                // throws NullPointerException, which is caught and yields null.
                if (binder == null) {
                    sigGenCreator = null;
                } else {
                    IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.signals.ISignalGeneratorCreator");
                    // A creator from this process is used as is, and a remote one is wrapped in
                    // SignalGeneratorCreatorProxy.
                    sigGenCreator = iInterface instanceof ISignalGeneratorCreator ? (ISignalGeneratorCreator) iInterface : new SignalGeneratorCreatorProxy(binder);
                }
            } catch (Exception e) {
                throw new WrappedException(e);
            }
            return sigGenCreator.create(wrapper, adRequest);
        } catch (WrappedException | RemoteException | NullPointerException e) {
            // no signal generator when the module or the remote call is unavailable
            return null;
        }
    }
}
