/*
 * Singleton session bean that also declares @RequestScoped.
 */
package com.acme.ejb;

import javax.enterprise.context.RequestScoped;
import javax.ejb.Singleton;

@RequestScoped
@Singleton
public class RequestSingleton {
}
