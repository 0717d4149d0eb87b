/*
 * Application-scoped bean with an injected Clock and two String producers, one named greeting and
 * one qualified @Fancy.
 */
package demo;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;
import javax.inject.Named;

@ApplicationScoped
public class GreetingService {
  @Inject Clock clock;

  @Produces @Named("greeting")
  public String greeting() { return "hello"; }

  @Produces @Fancy
  public String banner() { return "***"; }
}
