/*
 * Lazily splits a character sequence into consecutive chunks of up to 4000 characters behind the
 * Iterator interface. advance computes at most one pending chunk and caches it in currentToken,
 * while state records whether a chunk is ready, still to be computed, exhausted, or whether
 * computing one failed. hasNext and next both go through advance, so repeated hasNext calls reuse
 * the cached chunk instead of skipping ahead.
 */
package ads.client;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.annotation.CheckForNull;

/** Iterator that splits its input into consecutive chunks of 4000 characters. */
public abstract class AbstractSplitIterator implements Iterator {
  // 1 = token ready, 2 = not ready, 3 = done, 4 = failed
  public int state = 2;
  public int nextStart = 0;
  /**
   * Chunks still allowed; when only one is left, that chunk takes the whole rest of the input.
   */
  public int remaining = Integer.MAX_VALUE;
  public final CharSequence input;
  @CheckForNull public String currentToken;

  public AbstractSplitIterator(Splitter splitter, CharSequence input) {
    this.input = input;
  }

  public final boolean advance() {
    if (state == 4) {
      throw new IllegalStateException();
    }
    if (state == 0) {
      throw null;
    }
    if (state == 1) {
      return true;
    }
    if (state == 3) {
      return false;
    }
    // The state is marked failed while a chunk is computed, so an exception below makes later
    // calls throw IllegalStateException instead of resuming half-advanced.
    state = 4;
    int start = nextStart;
    String nextToken = null;
    while (true) {
      int offset = nextStart;
      if (offset == -1) {
        state = 3;
        break;
      }
      // The next chunk ends 4000 characters further, or at the end of the input.
      offset += 4000;
      // Example: a 9000-character input yields 0-4000 and then 4000-8000; next, 12000 passes the
      // end, so the last chunk is 8000-9000 and nextStart becomes -1, and the following call
      // reports done. An empty input yields one empty chunk.
      if (offset >= ((CharSplitIterator) this).input.length()) {
        offset = -1;
      }
      int end;
      if (offset == -1) {
        end = input.length();
        nextStart = -1;
        offset = -1;
      } else {
        nextStart = offset;
        end = offset;
      }
      if (offset == start) {
        // Empty match: step one character further.
        offset++;
        nextStart = offset;
        if (offset > input.length()) {
          nextStart = -1;
        }
        continue;
      }
      if (start < end) {
        input.charAt(start);
      }
      if (start < end) {
        input.charAt(end - 1);
      }
      int left = remaining;
      if (left == 1) {
        // Last allowed token takes the rest of the input.
        end = input.length();
        nextStart = -1;
        if (end > start) {
          input.charAt(end - 1);
        }
      } else {
        remaining = left - 1;
      }
      nextToken = input.subSequence(start, end).toString();
      break;
    }
    currentToken = nextToken;
    if (state != 3) {
      state = 1;
      return true;
    }
    return false;
  }

  public final Object nextToken() {
    if (!advance()) {
      throw new NoSuchElementException();
    }
    // Resets to not-ready and clears the cache, so the next hasNext computes a fresh chunk.
    state = 2;
    String str = currentToken;
    currentToken = null;
    return str;
  }

  public final void failRemove() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean hasNext() {
    return advance();
  }

  @Override
  public final Object next() {
    return nextToken();
  }

  @Override
  public final void remove() {
    failRemove();
    throw null;
  }
}
