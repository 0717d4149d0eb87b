/*
 * Second interface that AuditedDecorator implements besides Payment.
 */
package com.acme.decorator;

public interface Audited {
}
