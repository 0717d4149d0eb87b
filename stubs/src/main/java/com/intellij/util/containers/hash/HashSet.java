// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.containers.hash;

public class HashSet<E> extends java.util.HashSet<E> {
}
