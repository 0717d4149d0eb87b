/*
 * Runtime stereotype that carries no scope, qualifier or other meta-annotation besides Retention.
 */
package com.acme.dom;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import javax.enterprise.inject.Stereotype;

@Stereotype
@Retention(RetentionPolicy.RUNTIME)
public @interface Audited {
}
