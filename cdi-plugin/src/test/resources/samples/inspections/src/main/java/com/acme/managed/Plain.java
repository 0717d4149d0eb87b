/*
 * Class whose only constructor takes a String and is not marked @Inject.
 */
package com.acme.managed;

public class Plain {
  public Plain(String name) {
  }
}
