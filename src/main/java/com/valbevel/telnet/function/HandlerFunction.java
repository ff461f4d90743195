/*
 * The contract for running a routed Command and returning its result; description() defaults to
 * the implementing class's simple name.
 */
package com.valbevel.telnet.function;

import com.valbevel.telnet.cmd.Command;

@FunctionalInterface
public interface HandlerFunction {

	/**
	 * invoke Service
	 */
	Object handle(Command request);

	/**
	 * description
	 */
	default String description() {
		return getClass().getSimpleName();
	}

}
