/*
 * Runs a telnet command server and hands out clients to other telnet endpoints. afterPropertiesSet
 * builds the server URL, so it must run before start(). start() then wraps the command beans as
 * invokers, chains them into one router, starts a TelnetServer whose handler chain ends in
 * requestHandler, and registers the URL. Client connections are pooled by remote address with
 * reference counts and shared among TelnetInvokers; destroy() tears these down together with the
 * server.
 */
package com.valbevel.telnet;

import com.valbevel.App;
import com.valbevel.Constants;
import com.valbevel.OS;
import com.valbevel.exception.RemotingException;
import com.valbevel.exception.RpcException;
import com.valbevel.reactivex.future.Futures;
import com.valbevel.reactivex.threads.Contexts;
import com.valbevel.reactivex.transport.Channel;
import com.valbevel.reactivex.transport.ExchangeChannel;
import com.valbevel.reactivex.transport.ExchangeClient;
import com.valbevel.reactivex.transport.ExchangeHandler;
import com.valbevel.reactivex.transport.ExchangeHandlerAdapter;
import com.valbevel.reactivex.transport.HeaderExchangeClient;
import com.valbevel.reactivex.transport.HeaderExchangeHandler;
import com.valbevel.reactivex.transport.HeartbeatHandler;
import com.valbevel.reactivex.transport.ReferenceCountExchangeClient;
import com.valbevel.reactivex.transport.TransportMode;
import com.valbevel.reactivex.transport.resources.LoopResources;
import com.valbevel.registry.RegistryService;
import com.valbevel.registry.URL;
import com.valbevel.telnet.cmd.CmdInvoker;
import com.valbevel.telnet.cmd.Command;
import com.valbevel.telnet.function.CmdFunction;
import com.valbevel.telnet.function.HandlerFunction;
import com.valbevel.telnet.function.RouterFunction;
import com.valbevel.telnet.invoker.TelnetInvoker;
import com.valbevel.telnet.transport.TelnetClient;
import com.valbevel.telnet.transport.TelnetServer;
import com.valbevel.utils.CollectionUtils;
import com.valbevel.utils.Lists;
import com.valbevel.utils.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Telnet
 * <ol>
 * <li>optional client</li>
 * <li>optional server</li>
 * </ol>
 *
 */
public class Telnet implements DisposableBean, InitializingBean {

	/**
	 * Fixed port used for the server URL in afterPropertiesSet.
	 */
	private static final int Telnet_Port = 10888;

	private static Telnet instance;

	/**
	 * Event loop resources shared by every Telnet object and created when the class loads.
	 */
	private static final LoopResources resources = Contexts.createEventLoopResources(
		TransportMode.OS, 1, 1, "Telnet.EventLoop-",
		true, 2, TimeUnit.SECONDS);

	/**
	 * Used by the server and by every client, so Command messages are routed the same way in both
	 * directions.
	 */
	private ExchangeHandler requestHandler = new ExchangeHandlerAdapter() {
		
		@Override
		public void connected(Channel channel) throws RemotingException {
			// set welcome info
			channel.send("Welcome to Telnet! entry help show all command!");
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public CompletionStage<Object> reply(ExchangeChannel channel, Object message) throws RemotingException {
			// Anything other than a Command is rejected with an exception naming the message type
			// and both channel addresses.
			if (!(message instanceof Command)) {
				throw new RemotingException("Unsupported request: "
						+ (message == null ? null : (message.getClass().getName() + ": " + message))
						+ ", channel: consumer: " + channel.remoteAddress() + " --> provider: "
						+ channel.localAddress());
			}
			Command request = (Command) message;
			// router is set only by start(); with an empty command set it stays null, so routing
			// needs start() to have run with at least one command.
			HandlerFunction handler = router.route(request);
			Object result = handler.handle(request);
			// The result becomes a CompletionStage: a stage passes through, a Mono becomes its
			// future, a Flux gives only its first element, and any other value goes through
			// Futures.future.
			if (result instanceof CompletionStage) {
				return (CompletionStage<Object>) result;
			} else if (result instanceof Mono) {
				return ((Mono) result).toFuture();
			} else if (result instanceof Flux) {
				return Mono.from((Flux) result).toFuture();
			} else {
				return Futures.future(result);
			}
		}

		@Override
		public void received(Channel channel, Object message) throws RemotingException {
			if (message instanceof Command) {
				// A Command sent outside a request/response exchange still runs through reply, but
				// the stage it returns is ignored here.
				reply((ExchangeChannel) channel, message);
			} else {
				super.received(channel, message);
			}
		}
	};

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized Telnet getInstance() {
		if (instance == null) {
			instance = new Telnet();
		}
		return instance;
	}

	private Lock lock = new ReentrantLock();

	private RouterFunction router;

	private TelnetServer server;

	/**
	 * Client pools keyed by remote address. The map is concurrent so getSharedClient can read it
	 * without a lock; writes happen under synchronized(clientMaps).
	 */
	private Map<String/* address */, List<ReferenceCountExchangeClient>> clientMaps = Maps.newConcurrentMap();

	/**
	 * Every invoker handed out by newTelnetInvoker, kept so destroy() can tear them down.
	 */
	private List<TelnetInvoker> invokers = Lists.newArrayList();

	private URL url;

	private List<CmdInvoker> commands;

	@Autowired
	protected App app;

	@Autowired(required = false)
	protected RegistryService registryService;

	private Telnet() {
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		Map<String, String> params = Maps.newHashMap();
		// Listens on all interfaces, while the URL's host is this machine's address from OS.ip().
		params.put("bind", "0.0.0.0");
		params.put("application", app.getServerName());
		params.put("category", "server");
		url = new URL("telnet", OS.ip(), Telnet_Port, params);
	}

	public LoopResources resource() {
		return resources;
	}

	/**
	 * start
	 */
	public void start(Set<Object> cmds) {
		lock.lock();
		try {
			
			this.commands = cmds.stream().map( cmd -> CmdInvoker.of(cmd)).collect(Collectors.toList());

			// Every command function is chained with RouterFunction::and into one router; an empty
			// set leaves router null.
			this.router = this.commands.stream().map(cmd -> CmdFunction.of(cmd)).reduce(RouterFunction::and)
					.orElse(null);

			// Incoming messages pass through HeartbeatHandler, then HeaderExchangeHandler, then
			// requestHandler.
			this.server = new TelnetServer(url,
					new HeartbeatHandler(new HeaderExchangeHandler(requestHandler)));
			this.server.start();
			// Registration comes after server.start(), so a failed start leaves the URL
			// unregistered.
			export();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * destroy
	 */
	@Override
	public void destroy() throws Exception {
		try {
			if (server != null) {
				server.close();
			}
		} catch (Exception e) {

		}
		try {
			// Iterates over a copy because the loop removes each invoker from the list as it goes.
			for (TelnetInvoker invoker : new ArrayList<>(invokers)) {
				invokers.remove(invoker);
				invoker.destroy();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * export
	 */
	private void export() {
		if (registryService != null && url != null) {
			registryService.register(url);
		}
	}

	/**
	 * TelnetInvoker
	 * 
	 * @param url
	 * @return
	 */
	public TelnetInvoker newTelnetInvoker(URL url) {
		// The invoker gets clients shared by remote address, so several invokers for one address
		// reuse the same connection.
		TelnetInvoker invoker = new TelnetInvoker(url, getClients(url));
		invokers.add(invoker);
		return invoker;
	}

	/**
	 * getClients
	 * 
	 * @param url
	 * @return
	 */
	private ExchangeClient[] getClients(URL url) {
		// Exactly one shared connection is requested for each address, and the array is sized to
		// match.
		List<ReferenceCountExchangeClient> shareClients = getSharedClient(url, 1);
		ExchangeClient[] clients = new ExchangeClient[1];
		for (int i = 0; i < clients.length; i++) {
			clients[i] = shareClients.get(i);
		}
		return clients;
	}

	/**
	 * Returns the pooled clients for the URL's address and adds one reference to each reused
	 * client. The first check runs without a lock for the common case. Only when the pool is
	 * missing, or holds a null or closed client, does it lock clientMaps and check again before
	 * building.
	 */
	private List<ReferenceCountExchangeClient> getSharedClient(URL url, int connectNum) {
		String key = url.getAddress();
		// 先从缓存中获取, 如果获取到引用计数+1
		List<ReferenceCountExchangeClient> clients = clientMaps.get(key);
		if (checkClientCanUse(clients)) {
			batchClientRefIncr(clients);
			return clients;
		}
		// 如果缓存没有, 或者不可用, 加锁, 双重检测
		synchronized (clientMaps) {
			clients = clientMaps.get(key);
			// double check
			if (checkClientCanUse(clients)) {
				batchClientRefIncr(clients);
				return clients;
			}
			// 不可用的情况下, 创建指定数量的客户端
			connectNum = Math.max(connectNum, 1);
			// 如果为空, 则初始化所有
			if (CollectionUtils.isEmpty(clients)) {
				// connectNum was raised to at least 1 just above, so a new pool always holds a
				// client; for example, a request for 0 builds one.
				clients = buildReferenceCountExchangeClientList(url, connectNum);
				clientMaps.put(key, clients);
			} else {
				// 存在不为空的直接获取为空的进行创建, 创建后设置值
				for (int i = 0; i < clients.size(); i++) {
					ReferenceCountExchangeClient referenceCountExchangeClient = clients.get(i);
					// 检测是否可以获取的为空, 且不关闭, 不行的话进行创建
					if (referenceCountExchangeClient == null || referenceCountExchangeClient.isClosed()) {
						// Missing or closed slots get a new client in place, and live ones gain a
						// reference; a pool of [live, closed] ends as [live with one more
						// reference, new client].
						clients.set(i, buildReferenceCountExchangeClient(url));
					} else {
						referenceCountExchangeClient.incrementAndGetCount();
					}
				}
			}
			return clients;
		}
	}

	/**
	 * A pool counts as usable only when it is non-empty and every entry is non-null and open; a
	 * single dead client sends the caller down the rebuild path.
	 */
	private boolean checkClientCanUse(List<ReferenceCountExchangeClient> referenceCountExchangeClients) {
		if (CollectionUtils.isEmpty(referenceCountExchangeClients)) {
			return false;
		}
		for (ReferenceCountExchangeClient referenceCountExchangeClient : referenceCountExchangeClients) {
			if (referenceCountExchangeClient == null || referenceCountExchangeClient.isClosed()) {
				return false;
			}
		}
		return true;
	}

	private List<ReferenceCountExchangeClient> buildReferenceCountExchangeClientList(URL url, int connectNum) {
		List<ReferenceCountExchangeClient> clients = new ArrayList<>();
		for (int i = 0; i < connectNum; i++) {
			clients.add(buildReferenceCountExchangeClient(url));
		}
		return clients;
	}

	/**
	 * Adds one reference to each non-null client, so every caller that receives a reused pool
	 * holds a reference on each of its clients.
	 */
	private void batchClientRefIncr(List<ReferenceCountExchangeClient> referenceCountExchangeClients) {
		if (CollectionUtils.isEmpty(referenceCountExchangeClients)) {
			return;
		}
		for (ReferenceCountExchangeClient referenceCountExchangeClient : referenceCountExchangeClients) {
			if (referenceCountExchangeClient != null) {
				referenceCountExchangeClient.incrementAndGetCount();
			}
		}
	}

	/**
	 * build a reference counted client
	 * 
	 * @param url
	 * @return
	 */
	private ReferenceCountExchangeClient buildReferenceCountExchangeClient(URL url) {
		ExchangeClient exchangeClient = initClient(url);
		return new ReferenceCountExchangeClient(exchangeClient);
	}

	/**
	 * initClient
	 * 
	 * @param url
	 * @return
	 */
	private ExchangeClient initClient(URL url) {
		// Every client connection carries the default heartbeat setting as a URL parameter.
		url = url.addParameter("heartbeat", String.valueOf(Constants.Default_Heartbeat));
		ExchangeClient client;
		try {
			client = new HeaderExchangeClient(new TelnetClient(url,
					new HeartbeatHandler(new HeaderExchangeHandler(requestHandler))));
		} catch (Exception e) {
			// A failure to build the client surfaces as RpcException with code 0; it names the URL
			// and keeps the cause.
			throw new RpcException(0,
					"Fail to create remoting client for service(" + url + "): " + e.getMessage(), e);
		}
		return client;
	}

	/**
	 * Getter method for property <tt>url</tt>.
	 *
	 * @return property value of url
	 */
	public URL getUrl() {
		return url;
	}

	/**
	 * Getter method for property <tt>commands</tt>.
	 *
	 * @return property value of commands
	 */
	public List<CmdInvoker> getCommands() {
		return commands;
	}
}
