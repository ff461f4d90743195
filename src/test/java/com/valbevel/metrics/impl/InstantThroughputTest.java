/*
 * Sleeps past window ends to show that count reports the last whole second. After 1.1 s it still
 * reports the previous 2 despite the new mark, and after 2.1 s idle it reports 0.
 */
package com.valbevel.metrics.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InstantThroughputTest {

	@Test
	public void countsOneSecondWindows() throws Exception {
		InstantThroughput throughput = new InstantThroughput();
		throughput.mark();
		throughput.mark();
		assertEquals(2, throughput.count());
		Thread.sleep(1100);
		throughput.mark();
		assertEquals(2, throughput.count());
		Thread.sleep(2100);
		assertEquals(0, throughput.count());
	}
}
