/*
 * Stand-in of the host platform (not part of the product): a GET endpoint; methodParamNames, when
 * given, names the request parameters bound to the method's parameters in order.
 */
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiGetMapping {

    String value();

    String desc() default "";

    String[] methodParamNames() default {};
}
