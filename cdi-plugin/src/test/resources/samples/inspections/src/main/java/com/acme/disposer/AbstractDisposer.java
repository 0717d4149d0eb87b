/*
 * Abstract class whose abstract method takes a @Disposes Connection parameter.
 */
package com.acme.disposer;

import javax.enterprise.inject.Disposes;

public abstract class AbstractDisposer {
  abstract void close(@Disposes Connection connection);
}
