/*
 * String-valued flag read from JSON, a Bundle or SharedPreferences, with each source falling back
 * to defaultValue when its key is absent.
 */
package ads.client;

import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONObject;

public final class StringFlag extends Flag {

  public StringFlag(String str, String str2) {
    super(1, str, str2);
  }

  @Override
  public final Object readFromJson(JSONObject jSONObject) {
    return jSONObject.optString(name, (String) defaultValue);
  }

  @Override
  public final Object readFromBundle(Bundle bundle) {
    // Bundle lookups use the prefixed key; the other sources use the bare name.
    String key = "com.google.android.gms.ads.flag.".concat(name);
    return bundle.containsKey(key) ?
            bundle.getString(key) : (String) defaultValue;
  }

  @Override
  public final Object readFromPreferences(SharedPreferences sharedPreferences) {
    return sharedPreferences.getString(name, (String) defaultValue);
  }
}
