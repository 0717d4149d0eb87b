/*
 * Engine implementation without type limits, next to TurboEngine.
 */
package com.acme;

public class V8Engine implements Engine {
}
