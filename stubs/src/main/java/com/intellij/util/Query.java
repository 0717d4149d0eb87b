// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/** The results of a search, computed when asked for. */
public class Query<T> implements Iterable<T> {
  private final Supplier<? extends Collection<T>> mySearch;

  public Query(Supplier<? extends Collection<T>> search) { mySearch = search; }

  public Collection<T> findAll() { return new ArrayList<>(mySearch.get()); }

  public T findFirst() { Iterator<T> it = iterator(); return it.hasNext() ? it.next() : null; }

  public boolean forEach(Processor<? super T> consumer) {
    for (T t : mySearch.get()) {
      if (!consumer.process(t)) return false;
    }
    return true;
  }

  public <R> Query<R> mapping(Function<? super T, ? extends R> mapper) {
    return new Query<>(() -> {
      List<R> result = new ArrayList<>();
      for (T t : mySearch.get()) result.add(mapper.apply(t));
      return result;
    });
  }

  @Override
  public Iterator<T> iterator() { return mySearch.get().iterator(); }
}
