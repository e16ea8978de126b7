/*
 * Runtime method marker whose ids ViewInjector binds to the method, passing the View when the
 * method takes a parameter.
 */
package com.sydalio.daijia.alliance.ui.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface OnClick {
    int[] value() default {-1};
}
