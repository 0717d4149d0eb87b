/*
 * Stateless session bean with no scope annotation.
 */
package com.acme.ejb;

import javax.ejb.Stateless;

@Stateless
public class StatelessBean {
}
