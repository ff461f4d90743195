/*
 * Builds the Netty event loops and channel classes for a LoopResources in one place, so that the
 * server side and the client side agree on the transport. Native epoll is used only when the mode
 * is OS and Netty's epoll library loads; otherwise NIO is used for both the IO handlers and the
 * channel classes.
 */
package com.valbevel.reactivex.threads;

import com.valbevel.reactivex.transport.TransportMode;
import com.valbevel.reactivex.transport.resources.LoopResources;

import java.util.concurrent.TimeUnit;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.IoHandlerFactory;
import io.netty.channel.MultiThreadIoEventLoopGroup;
import io.netty.channel.epoll.Epoll;
import io.netty.channel.epoll.EpollIoHandler;
import io.netty.channel.epoll.EpollServerSocketChannel;
import io.netty.channel.epoll.EpollSocketChannel;
import io.netty.channel.nio.NioIoHandler;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;
import io.netty.util.concurrent.Future;

public class Contexts {

	/**
	 * Event loops with selectCount threads for the servers and workerCount threads for the clients,
	 * named by prefix; shutdownGracefully() gives them up to timeout to finish.
	 */
	public static LoopResources createEventLoopResources(TransportMode mode, int selectCount, int workerCount,
			String prefix, boolean daemon, long timeout, TimeUnit unit) {
		// The IO handler factory and both channel classes all follow this one flag, so they always
		// belong to the same transport.
		boolean epoll = mode == TransportMode.OS && Epoll.isAvailable();
		IoHandlerFactory io = epoll ? EpollIoHandler.newFactory() : NioIoHandler.newFactory();
		return new LoopResources(
				group(selectCount, prefix + "Select", daemon, io, timeout, unit),
				group(workerCount, prefix + "Client", daemon, io, timeout, unit),
				epoll ? EpollServerSocketChannel.class : NioServerSocketChannel.class,
				epoll ? EpollSocketChannel.class : NioSocketChannel.class);
	}

	/**
	 * A thread count of 0 lets Netty choose its default. The no-argument shutdownGracefully is
	 * overridden to skip the quiet period and wait at most timeout in unit, instead of Netty's 2
	 * and 15 seconds.
	 */
	private static EventLoopGroup group(int threads, String name, boolean daemon, IoHandlerFactory io, long timeout,
			TimeUnit unit) {
		// DefaultThreadFactory names the threads after the pool name plus a pool number and a
		// thread number; daemon decides whether they keep the JVM alive.
		return new MultiThreadIoEventLoopGroup(threads, new DefaultThreadFactory(name, daemon), io) {
			@Override
			public Future<?> shutdownGracefully() {
				return shutdownGracefully(0, timeout, unit);
			}
		};
	}
}
