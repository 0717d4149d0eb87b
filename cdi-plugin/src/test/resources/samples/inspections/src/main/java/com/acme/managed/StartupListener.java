/*
 * Servlet context listener that has the CDI BeanManager injected into a field.
 */
package com.acme.managed;

import javax.enterprise.inject.spi.BeanManager;
import javax.inject.Inject;
import javax.servlet.ServletContextListener;

public class StartupListener implements ServletContextListener {
  @Inject
  BeanManager beanManager;
}
