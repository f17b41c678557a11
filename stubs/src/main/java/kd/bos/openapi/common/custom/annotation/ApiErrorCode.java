/*
 * Stand-in of the host platform (not part of the product): one documented error code.
 */
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ApiErrorCode {

    String code();

    String desc() default "";
}
