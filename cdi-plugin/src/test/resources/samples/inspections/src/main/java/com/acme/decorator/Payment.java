/*
 * Business interface that the @Decorator classes in this package implement and delegate to.
 */
package com.acme.decorator;

public interface Payment {
  void pay();
}
