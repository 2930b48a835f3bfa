package app.webbridge;

import android.content.Context;

import com.pribelia.core.DataStorage;

/**
 * Supplies the API key from DataStorage each time it is invoked.
 */
public final class ApiKeyProvider extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function0<String> {
    public final Context appContext;

    public ApiKeyProvider(Context context) {
        super(0);
        this.appContext = context;
    }

    @Override
    public final String invoke() {
        return DataStorage.INSTANCE.getApiKey(this.appContext);
    }
}
