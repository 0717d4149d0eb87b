/*
 * Producer field that puts a Note, created where the field is declared, into the session scope.
 */
package com.acme.proxy;

import javax.enterprise.context.SessionScoped;
import javax.enterprise.inject.Produces;

public class NoteProducer {
  @Produces
  @SessionScoped
  Note note = new Note();
}
