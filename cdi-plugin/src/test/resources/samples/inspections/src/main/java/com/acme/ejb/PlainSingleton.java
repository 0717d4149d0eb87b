/*
 * Singleton session bean with no CDI scope annotation.
 */
package com.acme.ejb;

import javax.ejb.Singleton;

@Singleton
public class PlainSingleton {
}
