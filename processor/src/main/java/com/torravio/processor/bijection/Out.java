/*
 * Field marker whose value is written back into a detail; empty settings fall back to the field's
 * @In values.
 */
package com.torravio.processor.bijection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Out {
    public String name() default "";

    public String alias() default "";

    public int record() default -1;
}
