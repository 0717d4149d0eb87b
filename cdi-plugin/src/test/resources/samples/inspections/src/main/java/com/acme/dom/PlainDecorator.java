/*
 * Empty class with no annotations, so nothing marks it as a decorator.
 */
package com.acme.dom;

public class PlainDecorator {
}
