/*
 * Runtime marker read by ViewInjector: a layout id on a class, a view id on a field.
 */
package com.sydalio.daijia.alliance.ui.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD, ElementType.TYPE})
public @interface InjectView {
    int value() default -1;
}
