// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.facet;

/** The id of a kind of facet. */
public final class FacetTypeId<F> {
}
