/*
 * Empty abstract base that adds nothing to AbstractSafeParcelable.
 */
package games.internal.callbacks;

public abstract class AbstractGamesClient extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {}
