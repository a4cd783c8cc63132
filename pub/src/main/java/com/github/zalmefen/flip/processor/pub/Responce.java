/*
 * Declares one conversion from a result object and optional string arguments into bytes.
 */
package com.github.zalmefen.flip.processor.pub;

public interface Responce {
	byte[] getBytes(Object result, String ... args);
}
