package app.webbridge;

import android.content.Context;

import com.pribelia.core.DataStorage;

/**
 * Supplies the API key from DataStorage each time it is invoked.
 */
public final class ApiKeyProvider extends te.l_2 implements se.a_2 {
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
