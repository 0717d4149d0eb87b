/*
 * Interface implemented by V8Engine and by TurboEngine, whose @Typed leaves it out.
 */
package com.acme;

public interface Engine {
}
