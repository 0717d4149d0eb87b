/*
 * Holds text given once at construction; GreetingFactory creates it with Hello.
 */
package shop;

public class Greeting {
  private final String text;

  public Greeting(String text) {
    this.text = text;
  }
}
