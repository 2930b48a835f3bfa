/*
 * Float-valued flag read from JSON, a Bundle or SharedPreferences, with each source falling back
 * to defaultValue when its key is missing.
 */
package ads.client;

import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONObject;

public final class FloatFlag extends Flag {

  public FloatFlag(String str, Float f) {
    super(1, str, f);
  }

  @Override
  public final Object readFromJson(JSONObject jSONObject) {
    // JSON numbers are read as double, and the default is widened, before the result is narrowed
    // back to float.
    return Float.valueOf((float) jSONObject.optDouble(name,(double) ((Float) defaultValue).floatValue()));
  }

  @Override
  public final Object readFromBundle(Bundle bundle) {
    // Bundle keys carry the flag prefix, while JSON and preferences use the bare name.
    String key = "com.google.android.gms.ads.flag.".concat(name);
    return bundle.containsKey(key) ?
            Float.valueOf(bundle.getFloat(key)) : (Float) defaultValue;
  }

  @Override
  public final Object readFromPreferences(SharedPreferences sharedPreferences) {
    return Float.valueOf(sharedPreferences.getFloat(name, ((Float) defaultValue).floatValue()));
  }
}
