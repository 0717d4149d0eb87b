/*
 * Empty class with no annotations, so nothing marks it as an interceptor.
 */
package com.acme.dom;

public class PlainInterceptor {
}
