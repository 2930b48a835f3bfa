/*
 * Generic single-method supplier of a value of type T.
 */
package ads.client;

public interface ValueSupplier<T> {
    T get();
}
