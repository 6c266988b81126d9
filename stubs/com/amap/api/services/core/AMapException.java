/*
 * Stand-in for AMap's 2.x search SDK, which needs AMap's web service: a failed search.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {

	private static final long serialVersionUID = 1L;

	public AMapException(String message) {
		super(message);
	}
}
