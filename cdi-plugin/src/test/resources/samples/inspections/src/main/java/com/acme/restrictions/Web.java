/*
 * Runtime stereotype defaulting to request scope; Conflicting and Resolved carry it together with
 * Global.
 */
package com.acme.restrictions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.Stereotype;

@Stereotype
@RequestScoped
@Retention(RetentionPolicy.RUNTIME)
public @interface Web {
}
