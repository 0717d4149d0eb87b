/*
 * Stereotype that is itself marked @Alternative, so under CDI any bean carrying it is an
 * alternative.
 */
package com.acme.dom;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import javax.enterprise.inject.Alternative;
import javax.enterprise.inject.Stereotype;

@Alternative
@Stereotype
@Retention(RetentionPolicy.RUNTIME)
public @interface Mock {
}
