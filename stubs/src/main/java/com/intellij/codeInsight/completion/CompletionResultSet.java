// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.ArrayList;
import java.util.List;

/** Collects the lookup items of one completion, with the matcher of the typed prefix. */
public class CompletionResultSet {
  private final PrefixMatcher myPrefixMatcher;
  private final List<LookupElement> myItems = new ArrayList<>();

  public CompletionResultSet(PrefixMatcher prefixMatcher) { myPrefixMatcher = prefixMatcher; }

  public PrefixMatcher getPrefixMatcher() { return myPrefixMatcher; }

  public void addAllElements(Iterable<? extends LookupElement> elements) {
    for (LookupElement element : elements) myItems.add(element);
  }

  /** The items added so far. */
  public List<LookupElement> getItems() { return myItems; }
}
