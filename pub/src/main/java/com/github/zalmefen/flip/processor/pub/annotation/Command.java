/*
 * Marks methods with a required string value, recorded in class files but not kept by the JVM at
 * runtime.
 */
package com.github.zalmefen.flip.processor.pub.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Command {
	String value();
}
