/*
 * Looks up an IPv4 address for this host from its network interfaces.
 */
package com.valbevel;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class OS {

	/**
	 * This machine's first IPv4 address that isn't loopback, else the loopback address.
	 */
	public static String ip() {
		try {
			for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nic.getInetAddresses())) {
					// isUp is tested for each address, so every address of a down interface is
					// skipped; IPv6 addresses are always passed over.
					if (nic.isUp() && address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		}
		// Reached when no address qualifies or enumeration throws SocketException.
		return InetAddress.getLoopbackAddress().getHostAddress();
	}
}
