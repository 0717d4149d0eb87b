/*
 * Application-scoped Formatter qualified @Fancy that wraps its input in asterisks, so x becomes
 * *x*.
 */
package demo;

import javax.enterprise.context.ApplicationScoped;

@Fancy
@ApplicationScoped
public class FancyFormatter implements Formatter {
  public String format(String s) { return "*" + s + "*"; }
}
