// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.containers;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/** A map that computes the value of a key on its first get (null values are kept too). */
public final class ConcurrentFactoryMap<K, V> extends AbstractMap<K, V> {
  private static final Object NULL = new Object();
  private final Map<K, Object> myMap = new ConcurrentHashMap<>();
  private final Function<? super K, ? extends V> myComputation;

  private ConcurrentFactoryMap(Function<? super K, ? extends V> computation) { myComputation = computation; }

  /**
   * This stub's createMap gives a plain Map, while IntelliJ's gives a ConcurrentMap.
   */
  public static <K, V> Map<K, V> createMap(Function<? super K, ? extends V> computation) {
    return new ConcurrentFactoryMap<>(computation);
  }

  @Override
  @SuppressWarnings("unchecked")
  public V get(Object key) {
    Object value = myMap.get(key);
    if (value == null) {
      // not computeIfAbsent: the computation may read this map again
      V computed = myComputation.apply((K)key);
      Object previous = myMap.putIfAbsent((K)key, computed == null ? NULL : computed);
      value = previous == null ? (computed == null ? NULL : computed) : previous;
    }
    return value == NULL ? null : (V)value;
  }

  @Override
  public boolean containsKey(Object key) { return myMap.containsKey(key); }

  @Override
  public V put(K key, V value) {
    Object previous = myMap.put(key, value == null ? NULL : value);
    return unmask(previous);
  }

  @Override
  public V remove(Object key) { return unmask(myMap.remove(key)); }

  @Override
  public Set<Entry<K, V>> entrySet() {
    return new AbstractSet<>() {
      @Override
      public Iterator<Entry<K, V>> iterator() {
        Iterator<Entry<K, Object>> iterator = myMap.entrySet().iterator();
        return new Iterator<>() {
          @Override
          public boolean hasNext() { return iterator.hasNext(); }

          @Override
          public Entry<K, V> next() {
            Entry<K, Object> entry = iterator.next();
            return new SimpleImmutableEntry<>(entry.getKey(), unmask(entry.getValue()));
          }

          @Override
          public void remove() { iterator.remove(); }
        };
      }

      @Override
      public int size() { return myMap.size(); }
    };
  }

  @SuppressWarnings("unchecked")
  private static <V> V unmask(Object value) { return value == NULL ? null : (V)value; }
}
