/*
 * Hands out ids from one shared atomic counter, so each call gets the next value even across
 * threads.
 */
package com.galsato.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide increasing ids, starting at 1.
 */
public class AtomicIntegerUtil {

	private static final AtomicInteger mAtomicInteger = new AtomicInteger();

	public static int getIncrementID() {
		return mAtomicInteger.incrementAndGet();
	}
}
