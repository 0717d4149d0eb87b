/*
 * Class without CDI annotations; its help method holds the text gre.
 */
package com.acme;

public class Helper {
  void help() {
    gre
  }
}
