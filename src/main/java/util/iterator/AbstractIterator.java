/*
 * Base iterator whose next() checks hasNext() before delegating to nextValue(), and throws
 * NoSuchElementException once exhausted.
 */
package util.iterator;

import java.util.NoSuchElementException;

abstract class AbstractIterator implements FunctionalIterator {

  abstract protected Object nextValue();

  @Override
  public final Object next() {

    if (hasNext()) return (nextValue());
    throw new NoSuchElementException("next() on empty iterator");
  }

  @Override
  public String toString() {

    // With the default typeName this prints "Iterator(?)" while elements remain and "Iterator()"
    // once exhausted.
    return (typeName() + "(" + (isEmpty() ? "" : "?") + ")");
  }

}
