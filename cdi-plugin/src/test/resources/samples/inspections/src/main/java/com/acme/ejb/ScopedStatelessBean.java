/*
 * Stateless session bean that also declares @RequestScoped.
 */
package com.acme.ejb;

import javax.ejb.Stateless;
import javax.enterprise.context.RequestScoped;

@Stateless
@RequestScoped
public class ScopedStatelessBean {
}
