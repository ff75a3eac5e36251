/*
 * Iterator that serves as its own Streamable: iterator() returns this, so fold, length and
 * spliterator consume this same object. For example, length() on FunctionalIterator.of(x) returns
 * 1 and leaves the iterator exhausted.
 */
package util.iterator;

import java.util.Iterator;
import java.util.function.BiFunction;

// An Iterator that is also Streamable
public interface FunctionalIterator extends Iterator, Streamable {

  @Override
  default FunctionalIterator iterator() {
    return this;
  }

  // Static methods

  static FunctionalIterator empty() {
    return (EmptyIterator.INSTANCE);
  }

  static FunctionalIterator of(Object value) { return(new SingletonIterator(value)); }

  // Default implementations

  @Override
  default boolean isSized() {

    return false;
  }

  @Override
  default boolean isEmpty() {

    // Only calls hasNext, so no element is consumed.
    return (!hasNext());
  }

  @Override
  default boolean isOrdered() {

    return true;
  }

  @Override
  default int length() {

    return (Integer) fold(0, (BiFunction<Integer, Object, Integer>) (length, _x) -> length + 1);
  }

  default String typeName() {

    return ("Iterator");
  }

}
