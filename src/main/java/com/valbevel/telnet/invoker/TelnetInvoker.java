/*
 * Sends a Command through one of a fixed array of exchange clients, picked per call by a balancer
 * from LoadBalances.RandomLoad. The URL's twoWay and timeout parameters decide whether the call
 * returns the client's reply future or sends only and returns a future already completed with
 * null. Transport timeouts become RpcException code 2, and other remoting failures become code 1.
 * destroy() closes every client.
 */
package com.valbevel.telnet.invoker;

import com.valbevel.Constants;
import com.valbevel.exception.RemotingException;
import com.valbevel.exception.RpcException;
import com.valbevel.exception.TimeoutException;
import com.valbevel.loadbalance.LoadBalance;
import com.valbevel.loadbalance.LoadBalances;
import com.valbevel.reactivex.transport.ExchangeClient;
import com.valbevel.registry.URL;
import com.valbevel.telnet.cmd.Command;
import com.valbevel.utils.Lists;

import java.util.concurrent.CompletableFuture;

public class TelnetInvoker {

	/**
	 * NettyClient 链接池
	 */
	private final ExchangeClient[] clients;

	/**
	 * loadBalance
	 */
	private final LoadBalance<ExchangeClient> loadBalance;

	/**
	 * url
	 */
	private final URL url;

	public TelnetInvoker(URL url, ExchangeClient[] clients) {
		super();
		this.url = url;
		this.clients = clients;
		this.loadBalance = LoadBalances.RandomLoad.newLoadBalance();
		// The balancer is given all clients at construction; the array is never refreshed later.
		this.loadBalance.onRefresh(Lists.newArrayList(clients));
	}

	public CompletableFuture<Object> invoke(Command command) throws RpcException {
		// Selection happens on each call, so successive invocations may use different connections.
		ExchangeClient client = this.loadBalance.select();
		// 是否需要等待响应
		boolean twoWay = this.url.getParameter("twoWay", Boolean.TRUE);
		// 获取超时时间
		int timeout = this.url.getParameter("timeout", Constants.Default_Timeout);
		try {
			// twoWay defaults to true, so a URL without that parameter waits for a reply within
			// the timeout.
			if (twoWay) {
				return client.request(command, timeout, null);
			} else {
				client.send(command, false);
				// A send-only call has no reply, so callers receive a completed future holding
				// null.
				return CompletableFuture.completedFuture(null);
			}
		} catch (TimeoutException e) {
			// Code 2 marks a timeout; the message names the command, the provider URL and the
			// cause.
			throw new RpcException(2,
					"Invoke command timeout. command: " + command.toString() + ", provider: " + this.url + ", cause: "
							+ e.getMessage(),
					e);
		} catch (RemotingException e) {
			// Code 1 marks any other remoting failure.
			throw new RpcException(1, "Failed to invoke remote command: "
					+ command.toString() + ", provider: " + this.url + ", cause: " + e.getMessage(), e);
		}
	}

	public URL url() {
		return this.url;
	}

	public void destroy() {
		// Close failures are swallowed, and the other clients are still closed.
		for (ExchangeClient client : this.clients) {
			try {
				client.close();
			} catch (Exception e) {
			}
		}
	}
}
