/*
 * Interceptor with no interceptor binding annotation; its around-invoke method returns whatever
 * proceed yields.
 */
package com.acme.interceptor;

import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;

@Interceptor
public class UnboundInterceptor {
  @AroundInvoke
  Object log(InvocationContext context) throws Exception {
    return context.proceed();
  }
}
