/*
 * Marks a telnet command class; the @Component meta-annotation makes it a bean, and that is how
 * Main's getBeansWithAnnotation(Cmd.class) finds it for Telnet.
 */
package com.valbevel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * A telnet command: the class's method (handle by default) takes the Command.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Component
public @interface Cmd {

	String name();

	String summary();

	String method() default "handle";

	String[] example() default {};
}
