/*
 * Carries three loosely typed values whose meaning depends on kind, and renders kind 3 payloads as
 * JSON text from toString.
 */
package app.telemetry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * The fields are reused per kind. Kind 0 holds a key, an Integer count and DurationStats. Kind 3
 * holds three strings.
 */
public final class ResultPayload {
    public final int kind;
    public Object identifier;
    public Object resultCode;
    public Object data;

    /**
     * Kind 0 payloads start empty; StatsRunnable assigns the fields afterwards.
     */
    public ResultPayload() {
        this.kind = 0;
    }

    /**
     * Accepts any kind, but toJson casts each field to String, so a non-String field makes a kind
     * 3 payload throw ClassCastException.
     */
    public ResultPayload(Object identifier, Object resultCode, Object data, int kind) {
        this.kind = kind;
        this.identifier = identifier;
        this.resultCode = resultCode;
        this.data = data;
    }

    public ResultPayload(String identifier, String resultCode, String data) {
        this.kind = 3;
        // A null argument throws before any field is set.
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
            // Any kind other than 3 uses Object's default class-and-hash text.
            default -> super.toString();
        };
    }

    public final String toJson() {
        // Key order follows the HashMap; ("a","b","c") yields identifier "a", resultCode "b" and
        // data "c".
        Map<String, String> fields = new HashMap<>();
        fields.put("identifier", (String) this.identifier);
        fields.put("resultCode", (String) this.resultCode);
        fields.put("data", (String) this.data);
        String jsonStr = new JSONObject(fields).toString();
        Intrinsics.checkNotNullExpressionValue(jsonStr, "toString(...)");
        return jsonStr;
    }
}
