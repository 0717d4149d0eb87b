/*
 * Stateless session bean that declares the @Dependent scope explicitly.
 */
package com.acme.ejb;

import javax.ejb.Stateless;
import javax.enterprise.context.Dependent;

@Stateless
@Dependent
public class DependentStatelessBean {
}
