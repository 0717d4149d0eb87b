/*
 * Type-level stereotype carrying @Named with an explicit value, action, rather than an empty
 * @Named.
 */
package com.acme.stereotype;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import javax.enterprise.inject.Stereotype;
import javax.inject.Named;

@Stereotype
@Named("action")
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NamedAction {
}
