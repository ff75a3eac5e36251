/*
 * Yields its stored value, which may be null, exactly once; pending turns false on the first
 * next().
 */
package util.iterator;

final class SingletonIterator extends AbstractIterator {

  final Object value;
  boolean   pending = true;

  SingletonIterator(Object value) {

    this.value = value;
  }

  @Override
  public Object nextValue() {

    pending = false;
    return (value);
  }

  @Override
  public boolean hasNext() {

    return (pending);
  }

}
