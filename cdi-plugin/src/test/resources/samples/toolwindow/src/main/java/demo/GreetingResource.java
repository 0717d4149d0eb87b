/*
 * Named request-scoped bean that injects GreetingService and the @Fancy Formatter.
 */
package demo;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;

@RequestScoped
@Named
public class GreetingResource {
  @Inject GreetingService service;
  @Inject @Fancy Formatter formatter;
}
