/*
 * Class whose only constructor takes a String, so Shop gets it through ConfigProducer.
 */
package com.acme;

public class Config {
  public Config(String name) {
  }
}
