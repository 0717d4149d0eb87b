package com.acme.ejb;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Singleton;

@Singleton
@ApplicationScoped
public class ApplicationSingleton {
}
