/*
 * Shared singleton with no elements: hasNext is always false, next always throws, and length() is
 * 0 because fold never loops.
 */
package util.iterator;

import java.util.NoSuchElementException;

public final class EmptyIterator implements FunctionalIterator {

  static final EmptyIterator INSTANCE = new EmptyIterator();

  @Override
  public boolean hasNext() {

    return (false);
  }

  @Override
  public Object next() {

    throw new NoSuchElementException(typeName() + ".next()");
  }

  @Override
  public String toString() {

    return (typeName() + "()");
  }

  @Override
  public String typeName() {

    return ("EmptyIterator");
  }
}
