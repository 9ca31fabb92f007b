// Stands in for LitePal's Column annotation; LitePal itself can't be had here.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Column settings for a model field. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** SQL DEFAULT for the column; empty means none. */
    String defaultValue() default "";
}
