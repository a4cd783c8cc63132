/*
 * Marker annotation with no members; lacking Target and Retention, it takes Java's defaults.
 */
package com.github.zalmefen.flip.processor.pub.annotation;

public @interface Filter {}
