/*
 * Empty type that GreetingFactory produces with @Premium.
 */
package shop;

public class Title {
}
