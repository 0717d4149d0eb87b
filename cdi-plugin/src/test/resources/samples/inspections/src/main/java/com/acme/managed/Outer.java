/*
 * Only the non-static inner class Inner carries @Dependent; Outer itself has no annotation.
 */
package com.acme.managed;

import javax.enterprise.context.Dependent;

public class Outer {
  @Dependent
  public class Inner {
  }
}
