/*
 * Interface that turns one string into another; FancyFormatter implements it.
 */
package demo;

public interface Formatter {
  String format(String s);
}
