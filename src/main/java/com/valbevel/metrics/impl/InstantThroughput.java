/*
 * Counts marks in one-second windows. Both mark() and count() are synchronized, and each calls
 * check() first to roll the window before it reads or changes the counters.
 */
package com.valbevel.metrics.impl;

import java.util.concurrent.TimeUnit;

/**
 * The InstantThroughput counts marks in one-second windows. <br />
 * 
 * The count of the previous window is reported once a window has passed; a gap of
 * two seconds or more without marks resets it to zero.
 */
public class InstantThroughput {
	
	static final long ONE_SEC = TimeUnit.SECONDS.toNanos(1);
	
	static final long TWO_SECS = TimeUnit.SECONDS.toNanos(2);
	
	/**
	 * -1 means no window has closed yet, so count() reports the live count instead.
	 */
	private volatile long prevCount = -1; 
	
	private volatile long timestamp = 0L;
	
	private volatile long count = 0L;
	
	void check() {
		long now = System.nanoTime();
		// Example: the window opened at t and two marks follow; a call at t+1.5s is under two
		// seconds, so prevCount becomes 2 and count starts again at 0.
		if(now - timestamp > ONE_SEC) {
			if(now - timestamp < TWO_SECS) {
				prevCount = count;
			} else {
				// A prevCount of -1 is left as is, so before any window closes, count() still
				// shows the live count.
				if(prevCount > 0) {
					prevCount = 0;
				}
			}
			timestamp = now;
			count = 0;
		}
	}
	
	public synchronized void mark() {
		check();
		count++;
	}
	
	public synchronized long count() {
		check();
		return prevCount !=-1 ? prevCount : count;
	}
}
