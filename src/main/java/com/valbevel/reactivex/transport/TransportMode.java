/*
 * Lists the transport choices; OS is the only one defined.
 */
package com.valbevel.reactivex.transport;

public enum TransportMode {

	/**
	 * the operating system's native transport where Netty has one (epoll), else NIO
	 */
	OS
}
