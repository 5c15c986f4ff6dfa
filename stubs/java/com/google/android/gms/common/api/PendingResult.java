package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' pending result (part of the Google Play Games stand-in): the result
 * is already there when it is made.
 */
public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public R await() {
		return result;
	}
}
