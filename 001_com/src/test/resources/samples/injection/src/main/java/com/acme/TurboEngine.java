package com.acme;

import javax.enterprise.inject.Typed;

@Typed(TurboEngine.class)
public class TurboEngine implements Engine {
}
