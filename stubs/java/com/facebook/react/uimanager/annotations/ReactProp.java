/*
 * Stand-in for React Native's @ReactProp (the real engine needs native code that cannot load on the
 * JVM): names the JavaScript prop a view manager setter takes.
 */
package com.facebook.react.uimanager.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactProp {
    String name();

    String customType() default "";

    float defaultFloat() default 0.0f;
}
