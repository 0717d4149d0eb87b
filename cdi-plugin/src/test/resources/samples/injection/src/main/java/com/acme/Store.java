/*
 * Interface with two unqualified implementations, DbStore and FileStore.
 */
package com.acme;

public interface Store {
}
