/*
 * Millisecond defaults used when a url gives no timeout or heartbeat parameter.
 */
package com.valbevel;

public interface Constants {

	/**
	 * milliseconds a reply is waited for
	 */
	int Default_Timeout = 3000;

	/**
	 * milliseconds a client connection may be idle before it sends a heartbeat
	 */
	int Default_Heartbeat = 60000;
}
