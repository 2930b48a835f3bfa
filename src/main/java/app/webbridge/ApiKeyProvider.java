package app.webbridge;

import android.content.Context;

import com.pribelia.core.DataStorage;

/**
 * Supplies the API key from DataStorage each time it is invoked.
 */
public final class ApiKeyProvider extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final Context appContext;

    public ApiKeyProvider(Context context) {
        super(0);
        this.appContext = context;
    }

    @Override
    public final Object invoke() {
        return DataStorage.INSTANCE.getApiKey(this.appContext);
    }
}
