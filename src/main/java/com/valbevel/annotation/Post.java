/*
 * Marks a public method of a @RestService bean for Main to route; only POST reaches it, and only
 * on the exact path.
 */
package com.valbevel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A method served for POST at its RestService's path followed by value.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Post {

	String value();
}
