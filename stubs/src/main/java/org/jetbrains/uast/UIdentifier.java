// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package org.jetbrains.uast;

/** A name in the source; its parent is the declaration it names or the call whose name it is. */
public interface UIdentifier extends UElement {
}
