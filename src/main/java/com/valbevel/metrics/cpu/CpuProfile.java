/*
 * Wraps the papertrail profiler behind java.time types: record samples this JVM's threads and
 * returns a profile that can then be written out as pprof data.
 */
package com.valbevel.metrics.cpu;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/**
 * A CPU profile of this JVM's threads, recorded by com.papertrail:profiler.
 */
public class CpuProfile {

	private final com.papertrail.profiler.CpuProfile profile;

	private CpuProfile(com.papertrail.profiler.CpuProfile profile) {
		this.profile = profile;
	}

	/**
	 * samples the threads in the given state frequency times a second for duration
	 */
	public static CpuProfile record(Duration duration, int frequency, Thread.State state) {
		// The duration is passed on as whole milliseconds in a Joda Duration, so any part below a
		// millisecond is dropped.
		return new CpuProfile(com.papertrail.profiler.CpuProfile
				.record(org.joda.time.Duration.millis(duration.toMillis()), frequency, state));
	}

	/**
	 * writes the profile in the format of Google's pprof
	 */
	public void writeGoogleProfile(OutputStream out) throws IOException {
		profile.writeGoogleProfile(out);
	}
}
