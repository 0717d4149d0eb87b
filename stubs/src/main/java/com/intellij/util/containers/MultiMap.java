// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A map from a key to the values put under it, in order. */
public class MultiMap<K, V> {
  private final Map<K, Collection<V>> myMap = new LinkedHashMap<>();

  public void putValue(K key, V value) { myMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value); }

  public Set<Map.Entry<K, Collection<V>>> entrySet() { return myMap.entrySet(); }

  /** The values under the key; empty if none. */
  public Collection<V> get(K key) { return myMap.getOrDefault(key, java.util.List.of()); }

  /** All values, key by key. */
  public Collection<V> values() {
    Collection<V> result = new ArrayList<>();
    for (Collection<V> values : myMap.values()) result.addAll(values);
    return result;
  }
}
