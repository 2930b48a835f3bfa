/*
 * Concrete split iterator; AbstractSplitIterator.advance casts itself to this type to read the
 * input length.
 */
package ads.client;

public final class CharSplitIterator extends AbstractSplitIterator {
  public CharSplitIterator(Splitter splitter, CharSequence input) {
    super(splitter, input);
  }
}
