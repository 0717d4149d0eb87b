/*
 * Carries both Web and Global and states @RequestScoped itself, a scope CDI takes over the
 * stereotypes' defaults.
 */
package com.acme.restrictions;

import javax.enterprise.context.RequestScoped;

@Web
@Global
@RequestScoped
public class Resolved {
}
