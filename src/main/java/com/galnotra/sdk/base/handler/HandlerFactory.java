/*
 * Caches one handler per class in a static map, made lazily through its no-argument constructor;
 * the whole lookup is synchronized, so concurrent first calls still make only one instance.
 */
package com.galnotra.sdk.base.handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one instance of each request handler class, made on first use.
 */
public class HandlerFactory {
    private static final Map<Class<?>, Object> HANDLERS = new HashMap<>();

    public static synchronized <T> T get(Class<T> handlerClass) {
        Object handler = HANDLERS.get(handlerClass);
        if (handler == null) {
            try {
                handler = handlerClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot make handler " + handlerClass.getName(), e);
            }
            HANDLERS.put(handlerClass, handler);
        }
        return handlerClass.cast(handler);
    }
}
