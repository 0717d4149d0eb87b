package com.acme.ejb;

import javax.enterprise.context.RequestScoped;
import javax.inject.Singleton;

@RequestScoped
@Singleton
public class RequestSingleton {
}
