/*
 * Annotation pairing a Responce class with a MIME type, which defaults to text/plain, and string
 * arguments, which default to none.
 */
package com.github.zalmefen.flip.processor.pub.annotation;

import com.github.zalmefen.flip.processor.pub.Responce;

public @interface Response {
	String [] args() default {};
	String mimeType() default "text/plain";
	Class<? extends Responce> value();
}
