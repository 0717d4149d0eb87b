/*
 * Bean carrying both the Web and Global stereotypes, whose default scopes differ, with no scope of
 * its own.
 */
package com.acme.restrictions;

@Web
@Global
public class Conflicting {
}
