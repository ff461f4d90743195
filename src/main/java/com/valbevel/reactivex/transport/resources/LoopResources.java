/*
 * Holds the two Netty event loop groups and the two channel classes, fixed at construction and
 * never changed. The select group and server channel class belong to the server side; the client
 * group and client channel class belong to outgoing connections. Getters hand out the same
 * instances every time.
 */
package com.valbevel.reactivex.transport.resources;

import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.ServerChannel;

/**
 * The event loops and channel types of the servers and of the clients.
 */
public class LoopResources {

	private final EventLoopGroup serverSelect;

	private final EventLoopGroup client;

	private final Class<? extends ServerChannel> serverChannel;

	private final Class<? extends Channel> clientChannel;

	public LoopResources(EventLoopGroup serverSelect, EventLoopGroup client,
			Class<? extends ServerChannel> serverChannel, Class<? extends Channel> clientChannel) {
		this.serverSelect = serverSelect;
		this.client = client;
		this.serverChannel = serverChannel;
		this.clientChannel = clientChannel;
	}

	public EventLoopGroup onServerSelect() {
		return serverSelect;
	}

	public EventLoopGroup onClient() {
		return client;
	}

	public Class<? extends ServerChannel> onServerChannel() {
		return serverChannel;
	}

	public Class<? extends Channel> onClientChannel() {
		return clientChannel;
	}
}
