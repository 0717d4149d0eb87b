/*
 * Dependent-scoped bean with a public field, lines.
 */
package com.acme.scope;

import javax.enterprise.context.Dependent;

@Dependent
public class Sheet {
  public int lines;
}
