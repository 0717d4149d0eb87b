/*
 * Runtime stereotype giving application scope as its default; Conflicting and Resolved carry it
 * beside Web.
 */
package com.acme.restrictions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Stereotype;

@Stereotype
@ApplicationScoped
@Retention(RetentionPolicy.RUNTIME)
public @interface Global {
}
