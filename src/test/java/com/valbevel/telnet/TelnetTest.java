/*
 * Starts the application and drives its telnet server on port 10888 over raw sockets and through
 * TelnetInvoker. Two throwaway in-test servers cover timeouts, one-way sends and heartbeats. A
 * plain session exchanges text lines; after "upgrade", every line is a framed "out -id N -status S
 * -option O -data ..." message. All tests share the one context, and invokers must be destroyed so
 * the last holder closes the shared connection.
 */
package com.valbevel.telnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valbevel.Main;
import com.valbevel.exception.RemotingException;
import com.valbevel.exception.RpcException;
import com.valbevel.exception.TimeoutException;
import com.valbevel.metrics.out.cmd.HelpCommand;
import com.valbevel.reactivex.transport.ExchangeHandlerAdapter;
import com.valbevel.registry.URL;
import com.valbevel.telnet.cmd.Command;
import com.valbevel.telnet.invoker.TelnetInvoker;
import com.valbevel.telnet.transport.TelnetClient;
import com.valbevel.utils.Maps;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The telnet server of the start, used over sockets by a person and by TelnetInvoker.
 */
public class TelnetTest {

	private static AnnotationConfigApplicationContext context;

	@BeforeClass
	public static void start() throws Exception {
		context = Main.start();
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	/**
	 * Arguments are taken in key-then-value pairs; an odd count throws
	 * ArrayIndexOutOfBoundsException. The host is always 127.0.0.1.
	 */
	private static URL url(int port, String... parameters) {
		Map<String, String> map = Maps.newHashMap();
		for (int i = 0; i < parameters.length; i += 2) {
			map.put(parameters[i], parameters[i + 1]);
		}
		return new URL("telnet", "127.0.0.1", port, map);
	}

	private static Object invoke(TelnetInvoker invoker, String command) throws Exception {
		// The five-second limit stops a hung server from stalling the test. A failure surfaces as
		// ExecutionException with the real cause inside.
		return invoker.invoke(Command.parse(command)).get(5, TimeUnit.SECONDS);
	}

	@Test
	public void servesAPersonPlainAndUpgraded() throws Exception {
		try (Socket socket = new Socket("127.0.0.1", 10888); Socket other = new Socket("127.0.0.1", 10888)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = socket.getOutputStream();
			assertEquals("Welcome to Telnet! entry help show all command!", in.readLine());
			// Six lines go out in one write, one ending in a bare LF and one blank. The blank line
			// gets no reply, so six inputs give five answers.
			out.write("help\r\nhelp cpu mem\r\n\r\ncpu\r\nnosuch\r\nmem\n".getBytes(StandardCharsets.UTF_8));
			assertEquals("Please input \"help command\" show detail.", in.readLine());
			// Plain help pads names to 4+2 characters. "help cpu mem" lists only the two named
			// commands, padded to 3+2.
			assertEquals("cpu   Show Cpu info", in.readLine());
			assertEquals("help  show all cmd.", in.readLine());
			assertEquals("mem   Show Mem info", in.readLine());
			assertEquals("cpu  Show Cpu info", in.readLine());
			assertEquals("mem  Show Mem info", in.readLine());
			assertEquals("Show Cpu info!", in.readLine());
			// An unknown command is answered with error text containing null, and the session
			// stays open.
			assertTrue(in.readLine().contains("null"));
			assertEquals("Show Mem info!", in.readLine());

			// the second session upgrades with a command behind it in the same packet, and closes
			BufferedReader otherIn = new BufferedReader(new InputStreamReader(other.getInputStream(), StandardCharsets.UTF_8));
			// The cpu line must come back framed, which shows it was read after the codec changed
			// although it arrived in the same packet.
			other.getOutputStream().write("upgrade\r\ncpu -id 3\r\n".getBytes(StandardCharsets.UTF_8));
			assertEquals("Welcome to Telnet! entry help show all command!", otherIn.readLine());
			assertEquals("upgrade OK!", otherIn.readLine());
			// The id echoes the request's 3, and status 0 means success.
			assertEquals("out -id 3 -status 0 -option 2 -data Show Cpu info!", otherIn.readLine());
			other.close();

			out.write("upgrade\r\ncpu -id 7\r\nhelp -id 8\r\nnosuch\r\n".getBytes(StandardCharsets.UTF_8));
			assertEquals("upgrade OK!", in.readLine());
			assertEquals("out -id 7 -status 0 -option 2 -data Show Cpu info!", in.readLine());
			// A multi-line result travels on one line, with CR and LF written as the two-character
			// escapes \r and \n.
			assertEquals("out -id 8 -status 0 -option 2 -data Please input \"help command\" show detail.\\r\\n"
					+ "cpu   Show Cpu info\\r\\nhelp  show all cmd.\\r\\nmem   Show Mem info", in.readLine());
			// nosuch carries no -id, so only digits are matched for the id. Status 1 carries the
			// error text.
			assertTrue(in.readLine().matches("out -id \\d+ -status 1 -option 2 -data .+"));
		}
	}

	@Test
	public void invokesTheRemoteCommands() throws Exception {
		// Both invokers target the same address; the destroy sequence below shows they share one
		// connection.
		TelnetInvoker invoker = Telnet.getInstance().newTelnetInvoker(url(10888));
		TelnetInvoker shared = Telnet.getInstance().newTelnetInvoker(url(10888));
		assertEquals("Show Cpu info!", invoke(invoker, "cpu"));
		// The remote help text must equal what a local HelpCommand produces, so the reply passes
		// through unchanged.
		assertEquals(new HelpCommand().handle(Command.parse("help")), invoke(invoker, "help"));
		List<CompletableFuture<Object>> futures = new ArrayList<>();
		// Twenty requests are in flight on one connection, and each future must receive the answer
		// to its own request.
		for (int i = 0; i < 20; i++) {
			futures.add(invoker.invoke(Command.parse(i % 2 == 0 ? "cpu" : "mem")));
		}
		for (int i = 0; i < 20; i++) {
			assertEquals(i % 2 == 0 ? "Show Cpu info!" : "Show Mem info!", futures.get(i).get(5, TimeUnit.SECONDS));
		}
		try {
			invoke(invoker, "nosuch");
			fail();
		} catch (ExecutionException e) {
			// A remote error completes the future exceptionally with a RemotingException that
			// carries the server's text.
			assertTrue(e.getCause() instanceof RemotingException);
			assertTrue(e.getCause().getMessage().contains("null"));
		}

		// the connection is shared: it outlives the first invoker, and the last one closes it
		invoker.destroy();
		assertEquals("Show Mem info!", invoke(shared, "mem"));
		shared.destroy();
		// A fresh invoker works after the last destroy, so closing the shared connection leaves
		// new connections possible.
		assertEquals("Show Cpu info!", invoke(Telnet.getInstance().newTelnetInvoker(url(10888)), "cpu"));
	}

	@Test
	public void failsWhereNothingListens() throws Exception {
		int port;
		// Takes a free port and then releases it, so nothing listens there when connecting.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		try {
			Telnet.getInstance().newTelnetInvoker(url(port));
			fail();
		} catch (RpcException e) {
			// The failure shows up when the invoker is created, not at the first invoke, as
			// RpcException with code 0.
			assertEquals(0, e.getCode());
		}
	}

	/**
	 * A server that upgrades, then only collects what it is sent.
	 */
	private static ServerSocket silentServer(BlockingQueue<String> received) throws Exception {
		// Port 0 picks a free port, and the thread accepts exactly one connection.
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				// The first line is recorded before the acknowledgement is sent.
				received.add(in.readLine());
				new PrintStream(socket.getOutputStream(), true).print("upgrade OK!\r\n");
				for (String line; (line = in.readLine()) != null;) {
					received.add(line);
				}
			} catch (Exception e) {
			}
		}).start();
		return server;
	}

	@Test
	public void timesOutASlowReplyAndSendsOneWay() throws Exception {
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		try (ServerSocket server = silentServer(received)) {
			// A 300 ms timeout makes the invoke fail with TimeoutException well inside the test's
			// own five seconds.
			TelnetInvoker invoker = Telnet.getInstance().newTelnetInvoker(url(server.getLocalPort(), "timeout", "300"));
			try {
				invoke(invoker, "cpu");
				fail();
			} catch (ExecutionException e) {
				assertTrue(e.getCause() instanceof TimeoutException);
			}
			assertEquals("upgrade", received.poll());
			// The request did go out, with option 3 and the command text as its data.
			assertTrue(received.poll().trim().matches("out -id \\d+ -status 0 -option 3 -data cpu"));
			// one way: the future completes at once, and the request goes out without the two-way bit
			assertNull(invoke(Telnet.getInstance().newTelnetInvoker(url(server.getLocalPort(), "twoWay", "false")), "mem"));
			// Waits up to a second, since the one-way line may still be in transit when the null
			// result returns.
			assertTrue(received.poll(1, TimeUnit.SECONDS).trim().matches("out -id \\d+ -status 0 -option 1 -data mem"));
			invoker.destroy();
		}
	}

	@Test
	public void sendsAHeartbeatWhenIdle() throws Exception {
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		try (ServerSocket server = silentServer(received)) {
			// Constructing the client connects and sends upgrade at once. With 200 ms of silence,
			// it then sends a framed message with option 7 and empty data.
			TelnetClient client = new TelnetClient(url(server.getLocalPort(), "heartbeat", "200"),
					new ExchangeHandlerAdapter());
			assertEquals("upgrade", received.poll(1, TimeUnit.SECONDS));
			assertTrue(received.poll(1, TimeUnit.SECONDS).trim().matches("out -id \\d+ -status 0 -option 7 -data"));
			client.close();
		}
	}
}
