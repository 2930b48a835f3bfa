/*
 * Interface with a single no-argument release method that implementers define.
 */
package ads.client;

public interface SecondReferenceType
{
    public void release();
}
