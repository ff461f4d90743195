/*
 * Dumps all JVM threads as text through the Metrics ThreadDump helper, which is created once after
 * Spring has wired the bean.
 */
package com.valbevel.metrics.out.service;

import com.codahale.metrics.jvm.ThreadDump;

import java.io.ByteArrayOutputStream;
import java.lang.management.ManagementFactory;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

@Service
public class ThreadDumpService implements InitializingBean {

	private transient ThreadDump threadDump;

	@Override
	public void afterPropertiesSet() throws Exception {
		try {
			this.threadDump = new ThreadDump(ManagementFactory.getThreadMXBean());
		} catch (NoClassDefFoundError ncdfe) {
			this.threadDump = null;
		}
	}

	/**
	 * dump the thread with the info of monitors and synchronizers'
	 * 
	 * @param monitors
	 * @param synchronizers
	 * @return
	 */
	public String threadDump(boolean monitors, boolean synchronizers) {
		if (this.threadDump == null) {
			return "Sorry your runtime environment does not allow to dump threads.";
		} else {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			this.threadDump.dump(monitors, synchronizers, output);
			// The bytes are decoded with the platform's default charset.
			return new String(output.toByteArray());
		}
	}
}
