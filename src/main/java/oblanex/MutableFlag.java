/*
 * Holds one public boolean that callers read and change directly.
 */
package oblanex;

public final class MutableFlag {
	public boolean enabled;

	public MutableFlag(boolean enabled) {
		this.enabled = enabled;
	}
}
