/*
 * Records a CPU profile for the requested number of seconds, sampling threads in the given state,
 * and returns it as a text string.
 */
package com.valbevel.metrics.out.service;

import com.valbevel.metrics.cpu.CpuProfile;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.stereotype.Service;

@Service
public class CpuProfileService {

	/**
	 * A shared lock lets only one profile record at a time; a second caller blocks until the first
	 * has finished its whole duration.
	 */
	private final Lock lock = new ReentrantLock();

	/**
	 * get the cpu profile
	 * 
	 * @param duration
	 * @param frequency
	 * @param state
	 * @return the profile in pprof's format, Base64-encoded
	 */
	public String cpuProfile(int duration, int frequency, Thread.State state) {
		try {
			lock.lock();
			CpuProfile profile = CpuProfile.record(Duration.ofSeconds(duration), frequency, state);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			profile.writeGoogleProfile(out);
			return Base64.getEncoder().encodeToString(out.toByteArray());
		} catch (Exception e) {
			// Any failure while recording or writing is rethrown as IllegalStateException, with
			// the original exception's text in the message.
			throw new IllegalStateException("could not create CpuProfile: " + e);
		} finally {
			lock.unlock();
		}
	}
}
