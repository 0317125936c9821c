/*
 * Declares getDelete, a no-argument callback that implementers supply.
 */
package com.brivevex.com.brivevex.util;

public interface DeleteListener{
	void getDelete();
}
