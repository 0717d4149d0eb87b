// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/** Collection helpers; results are fresh, mutable and keep the order of the input. */
public final class ContainerUtil {
  private ContainerUtil() {
  }

  public static <T> boolean exists(T[] array, Condition<? super T> condition) {
    for (T t : array) {
      if (condition.value(t)) return true;
    }
    return false;
  }

  public static <T> boolean exists(Iterable<? extends T> iterable, Condition<? super T> condition) {
    for (T t : iterable) {
      if (condition.value(t)) return true;
    }
    return false;
  }

  public static <T> T find(T[] array, Condition<? super T> condition) {
    for (T t : array) {
      if (condition.value(t)) return t;
    }
    return null;
  }

  public static <T> List<T> filter(T[] array, Condition<? super T> condition) {
    return filter(Arrays.asList(array), condition);
  }

  public static <T> List<T> filter(Collection<? extends T> collection, Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : collection) {
      if (condition.value(t)) result.add(t);
    }
    return result;
  }

  public static <T, V> List<V> map(Collection<? extends T> collection, Function<? super T, ? extends V> mapper) {
    // An empty input gives a fresh mutable list here, where the platform returns its shared
    // immutable empty list.
    List<V> result = new ArrayList<>();
    for (T t : collection) result.add(mapper.apply(t));
    return result;
  }

  public static <T, V> List<V> mapNotNull(T[] array, Function<? super T, ? extends V> mapper) {
    return mapNotNull(Arrays.asList(array), mapper);
  }

  public static <T, V> List<V> mapNotNull(Iterable<? extends T> iterable, Function<? super T, ? extends V> mapper) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) {
      V v = mapper.apply(t);
      if (v != null) result.add(v);
    }
    return result;
  }

  public static <T, V> Set<V> map2SetNotNull(Collection<? extends T> collection, Function<? super T, ? extends V> mapper) {
    Set<V> result = new LinkedHashSet<>();
    for (T t : collection) {
      V v = mapper.apply(t);
      if (v != null) result.add(v);
    }
    return result;
  }

  public static <T, V> List<V> flatMap(Iterable<? extends T> iterable,
                                       Function<? super T, ? extends Collection<? extends V>> mapper) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) {
      Collection<? extends V> values = mapper.apply(t);
      if (values != null) result.addAll(values);
    }
    return result;
  }

  public static <T> Set<T> union(Set<? extends T> set, Set<? extends T> set2) {
    Set<T> result = new LinkedHashSet<>(set);
    result.addAll(set2);
    return result;
  }

  public static <T> Iterable<T> concat(Iterable<? extends T> first, Iterable<? extends T> second) {
    // Both inputs are copied at call time, unlike the platform's lazy view, which also sees later
    // changes to them.
    List<T> result = new ArrayList<>();
    for (T t : first) result.add(t);
    for (T t : second) result.add(t);
    return result;
  }

  @SafeVarargs
  public static <T, C extends Collection<? super T>> C addAll(C collection, T... elements) {
    collection.addAll(Arrays.asList(elements));
    return collection;
  }

  /** Adds the non-null elements of a possibly null collection. */
  public static <T> void addAllNotNull(Collection<? super T> collection, Collection<? extends T> elements) {
    if (elements == null) return;
    for (T t : elements) {
      if (t != null) collection.add(t);
    }
  }

  @SafeVarargs
  public static <T> LinkedHashSet<T> newHashSet(T... elements) {
    // This keeps insertion order, while the platform's version gives a plain HashSet with no set
    // order.
    return new LinkedHashSet<>(Arrays.asList(elements));
  }

  @SuppressWarnings("unchecked")
  public static <T, V> V[] map2Array(Collection<? extends T> collection, Class<? super V> aClass, Function<? super T, ? extends V> mapper) {
    V[] result = (V[])java.lang.reflect.Array.newInstance(aClass, collection.size());
    int i = 0;
    for (T t : collection) result[i++] = mapper.apply(t);
    return result;
  }

  public static <K, V> java.util.Map<K, V> newHashMap() { return new java.util.HashMap<>(); }

  public static <K, V> void putIfNotNull(K key, V value, java.util.Map<? super K, ? super V> map) {
    if (value != null) map.put(key, value);
  }
}
