/*
 * Singleton session bean that also declares the application scope.
 */
package com.acme.ejb;

import javax.enterprise.context.ApplicationScoped;
import javax.ejb.Singleton;

@Singleton
@ApplicationScoped
public class ApplicationSingleton {
}
