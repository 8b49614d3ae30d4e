/*
 * Holds one reply body as text; only classes in this package can create one.
 */
package com.lormebex.promoter.http;

/**
 * A reply of the promotion server.
 */
public final class ApiResponse {
	private final String body;

	ApiResponse(final String body) {
		this.body = body;
	}

	/** The reply text, JSON by contract. */
	public String getBody() {
		return body;
	}
}
