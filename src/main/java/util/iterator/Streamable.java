/*
 * Traversable with a left fold and a spliterator whose characteristics come from isSized,
 * isOrdered, isSorted and isImmutable.
 */
package util.iterator;

import java.util.Iterator;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.BiFunction;

import util.collection.Traversable;

public interface Streamable extends Traversable {

  // Abstract methods
  boolean isSized();

  int length();

  @Override
  FunctionalIterator iterator();     // redeclared to return a FunctionalIterator

  boolean isOrdered();

  // Default methods
  default Object fold(Object z, BiFunction acc) {

    // A null accumulator fails before iteration starts. Elements are combined left to right as
    // acc(result, element); counting with (n, x) -> n + 1 over two elements goes 0, 1, 2.
    Objects.requireNonNull(acc, "f is null");
    Object result = z;
    final Iterator it = iterator();
    while (it.hasNext()) result = acc.apply(result, it.next());
    return result;
  }

  default boolean isSorted() {
    return false;
  }

  // Adds the DISTINCT characteristic to the spliterator
  default boolean isImmutable() {
    return false;
  }

  @Override
  default Spliterator spliterator() {

    // IMMUTABLE is always set. A sized Streamable reports length() as the exact size, so an
    // implementation whose isSized returns true must have length() match what iterator() yields.
    int ch = Spliterator.IMMUTABLE;

    if (isImmutable()) ch |= Spliterator.DISTINCT;

    if (isSorted()) ch |= Spliterator.SORTED | Spliterator.ORDERED;

    if (isOrdered()) ch |= Spliterator.ORDERED;

    // Spliterator.SIZED and Spliterator.SUBSIZED are expected to be used together
    if (isSized()) {
      ch |= Spliterator.SIZED | Spliterator.SUBSIZED;
      return Spliterators.spliterator(iterator(), length(), ch);
    } else return Spliterators.spliteratorUnknownSize(iterator(), ch);

  }
}
