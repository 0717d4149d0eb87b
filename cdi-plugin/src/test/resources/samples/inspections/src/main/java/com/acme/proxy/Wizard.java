/*
 * Serializable session-scoped bean with an injected dependent Helper field.
 */
package com.acme.proxy;

import java.io.Serializable;
import javax.enterprise.context.SessionScoped;
import javax.inject.Inject;

@SessionScoped
public class Wizard implements Serializable {
  @Inject Helper helper;
}
