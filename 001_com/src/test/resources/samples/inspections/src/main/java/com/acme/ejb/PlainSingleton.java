package com.acme.ejb;

import javax.inject.Singleton;

@Singleton
public class PlainSingleton {
}
