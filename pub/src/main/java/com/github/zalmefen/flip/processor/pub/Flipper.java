/*
 * Declares one callback that receives a servlet request and its response.
 */
package com.github.zalmefen.flip.processor.pub;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Flipper {
	void set(HttpServletRequest req, HttpServletResponse res);
}
