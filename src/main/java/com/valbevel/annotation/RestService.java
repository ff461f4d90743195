/*
 * Marks a bean whose @Post methods Main routes over HTTP; @Component makes it a bean.
 */
package com.valbevel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;
import org.springframework.stereotype.Component;

/**
 * A bean whose @Post methods are served over HTTP under path.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Component
public @interface RestService {

	@AliasFor(annotation = Component.class)
	String value() default "";

	String path();
}
