/*
 * Application-scoped bean injecting EnglishGreeter, with an empty sell and a greet holding
 * formalG.
 */
package com.acme;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

@ApplicationScoped
public class Shop {
  @Inject EnglishGreeter englishGreeter;

  void sell() {
    
  }

  void greet() {
    formalG
  }
}
