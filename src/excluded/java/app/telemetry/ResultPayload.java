package app.telemetry;

import android.os.RemoteException;

import app.nearby.NearbyClient;
import app.nearby.TaskResultCallback;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * The fields are reused per kind. Kind 0 holds a key, an Integer count and DurationStats. Kind 3
 * holds three strings. accept reads resultCode as a List of strings and data as a Payload.
 */
public final class ResultPayload implements RemoteCall {
    public final int kind;
    public Object identifier;
    public Object resultCode;
    public Object data;

    public ResultPayload() {
        this.kind = 0;
    }

    public ResultPayload(Object identifier, Object resultCode, Object data, int kind) {
        this.kind = kind;
        this.identifier = identifier;
        this.resultCode = resultCode;
        this.data = data;
    }

    /**
     * Kind 3 is the only kind that toString renders as JSON.
     */
    public ResultPayload(String identifier, String resultCode, String data) {
        this.kind = 3;
        Intrinsics.checkNotNullParameter(identifier, "identifier");
        Intrinsics.checkNotNullParameter(resultCode, "resultCode");
        Intrinsics.checkNotNullParameter(data, "data");
        this.identifier = identifier;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final String toString() {
        return switch (this.kind) {
            case 3 -> toJson();
            default -> super.toString();
        };
    }

    public final String toJson() {
        // A HashMap is used, so the key order in the JSON output is not fixed.
        Map<String, String> fields = new HashMap<>();
        fields.put("identifier", (String) this.identifier);
        fields.put("resultCode", (String) this.resultCode);
        fields.put("data", (String) this.data);
        JSONObject jsonObject = new JSONObject(fields);
        String jsonStr = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(jsonStr, "toString(...)");
        return jsonStr;
    }

    /**
     * obj is the NearbyClient and obj2 is the TaskCompletionSource completed through the callback.
     */
    @Override
    public final void accept(Object obj, Object obj2) throws RemoteException {
        ((NearbyClient) obj).sendPayload(new TaskResultCallback<>((TaskCompletionSource) obj2), (String[]) ((List) this.resultCode).toArray(new String[0]), (Payload) this.data);
    }
}
