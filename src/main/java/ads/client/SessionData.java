/*
 * Plain holder of four public, mutable fields with no behavior.
 */
package ads.client;

import java.io.Serializable;

public final class SessionData {
    public String name;
    public Object extra;
    public Serializable payload;
    public String value;
}
