// Stand-in for com.json.mapper.annotation.JsonField, the field-name annotation of a JSON library
// that is not served here. Only the member the app uses (name) is declared.
package com.json.mapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonField {
    String name();
}
