/*
 * Field marker read by reflection when a bean is filled from a detail.
 */
package com.torravio.processor.bijection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface In {
    public String name() default "";

    public String alias() default "";

    public int record() default -1;

    /**
     * If false, a failed lookup leaves the field unchanged.
     */
    public boolean required() default true;
}
