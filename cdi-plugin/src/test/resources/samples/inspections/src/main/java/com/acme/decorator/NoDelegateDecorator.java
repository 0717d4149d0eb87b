/*
 * Abstract Payment decorator that declares no @Delegate injection point at all.
 */
package com.acme.decorator;

import javax.decorator.Decorator;

@Decorator
public abstract class NoDelegateDecorator implements Payment {
}
