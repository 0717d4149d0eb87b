/*
 * Interceptor bound by Logged whose around-invoke method only calls proceed, so the call's result
 * or exception passes through unchanged.
 */
package com.acme.interceptor;

import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;

@Logged
@Interceptor
public class LogInterceptor {
  @AroundInvoke
  Object log(InvocationContext context) throws Exception {
    return context.proceed();
  }
}
