/*
 * Boots the application in a fixed order: Spring builds every bean, including Dubbo's, then telnet
 * receives the @Cmd beans, health registration starts, and a JDK HttpServer is bound on http.port.
 * serve builds an exact-path route table once from the @RestService beans. Each route's handler
 * collects query and form parameters, converts them by parameter name to the @Post method's types,
 * calls the method by reflection and writes a JSON, 400 or 500 reply through respond. A listener
 * on the context stops the HTTP server when the context closes, so closing the context, including
 * through main's shutdown hook, ends HTTP too.
 */
package com.valbevel;

import com.alibaba.fastjson2.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valbevel.annotation.Cmd;
import com.valbevel.annotation.Post;
import com.valbevel.annotation.RestService;
import com.valbevel.metrics.health.HealthRegister;
import com.valbevel.telnet.Telnet;
import com.valbevel.utils.Maps;
import com.valbevel.utils.StringUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;

import org.apache.dubbo.config.spring.context.annotation.EnableDubbo;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.core.convert.ConversionFailedException;
import org.springframework.core.convert.support.DefaultConversionService;

/**
 * The start: the Spring context with Dubbo, then telnet with every @Cmd bean, the health
 * registration, and the @RestService beans' @Post methods over HTTP, as their host would serve
 * them.
 */
@Configuration
@ComponentScan("com.valbevel")
@EnableDubbo(scanBasePackages = "com.valbevel")
@PropertySource("classpath:application.properties")
public class Main {

	@Bean
	public Telnet telnet() {
		return Telnet.getInstance();
	}

	@Bean
	public HealthRegister healthRegister() {
		return new HealthRegister();
	}

	public static void main(String[] args) throws IOException {
		// registerShutdownHook closes the context on JVM exit, which fires ContextClosedEvent and
		// so stops the HTTP server.
		start().registerShutdownHook();
	}

	/**
	 * The Dubbo property is set before the context is created so it is in place while beans are
	 * built; telnet, health and HTTP start only once every bean exists. getRequiredProperty throws
	 * if http.port is absent or can't be converted to an integer.
	 */
	public static AnnotationConfigApplicationContext start() throws IOException {
		// Dubbo's export and its consumers stay on loopback
		System.setProperty("dubbo.network.interface.ignored", "^(?!lo$).*");
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Main.class);
		context.getBean(Telnet.class).start(new LinkedHashSet<>(context.getBeansWithAnnotation(Cmd.class).values()));
		context.getBean(HealthRegister.class).start();
		HttpServer http = serve(context, context.getEnvironment().getRequiredProperty("http.port", Integer.class));
		// stop(0) closes the listener without waiting for exchanges still in progress.
		context.addApplicationListener(event -> {
			if (event instanceof ContextClosedEvent) {
				http.stop(0);
			}
		});
		return context;
	}

	/**
	 * POST path + value calls the method with the parameters of the query and the form by name, and
	 * answers its result as JSON.
	 */
	private static HttpServer serve(AnnotationConfigApplicationContext context, int port) throws IOException {
		// Built once at startup; when two @Post methods yield the same path, the one put later
		// replaces the earlier.
		Map<String, HttpHandler> routes = Maps.newHashMap();
		for (Object bean : context.getBeansWithAnnotation(RestService.class).values()) {
			String path = bean.getClass().getAnnotation(RestService.class).path();
			// getMethods lists public methods only, inherited ones included, so a non-public @Post
			// method is never routed.
			for (Method method : bean.getClass().getMethods()) {
				if (method.isAnnotationPresent(Post.class)) {
					routes.put(path + method.getAnnotation(Post.class).value(), exchange -> invoke(bean, method, exchange));
				}
			}
		}
		// InetSocketAddress(port) binds every local address, and backlog 0 lets the system pick
		// its default. With no executor set, exchanges run on the server's own thread, one at a
		// time.
		HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", exchange -> {
			// getPath is the decoded path without the query and must match exactly: a route
			// /api/sum doesn't match /api/sum/. An unknown path answers 404 before the method is
			// checked, so a GET on it gets 404, not 405.
			HttpHandler route = routes.get(exchange.getRequestURI().getPath());
			if (route == null) {
				respond(exchange, 404, "Not Found");
			} else if (!"POST".equals(exchange.getRequestMethod())) {
				respond(exchange, 405, "Method Not Allowed");
			} else {
				route.handle(exchange);
			}
		});
		http.start();
		return http;
	}

	private static void invoke(Object bean, Method method, HttpExchange exchange) throws IOException {
		try {
			Map<String, String> values = Maps.newHashMap();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Query and body are joined with & so one split handles both; a later pair overwrites
			// an earlier one of the same name, so the body wins over the query. Example: query
			// a=1&b=x%20y and body b=2&c give a=1, b=2, c="".
			for (String pair : (StringUtils.defaultString(exchange.getRequestURI().getRawQuery()) + "&" + body).split("&")) {
				String[] value = pair.split("=", 2);
				// URLDecoder turns + into a space and throws IllegalArgumentException on a
				// malformed % escape, which is answered below with 400.
				values.put(URLDecoder.decode(value[0], StandardCharsets.UTF_8),
						value.length > 1 ? URLDecoder.decode(value[1], StandardCharsets.UTF_8) : "");
			}
			Parameter[] parameters = method.getParameters();
			Object[] args = new Object[parameters.length];
			// Each argument is looked up by its parameter's name, and Parameter.getName gives the
			// source name only when the class file keeps it; otherwise names are arg0, arg1 and so
			// on. A name that wasn't sent passes null to the conversion service.
			for (int i = 0; i < args.length; i++) {
				args[i] = DefaultConversionService.getSharedInstance().convert(values.get(parameters[i].getName()),
						parameters[i].getType());
			}
			// The return value is serialized by fastjson2 and sent with status 200.
			respond(exchange, 200, JSON.toJSONString(method.invoke(bean, args)));
		} catch (ConversionFailedException | IllegalArgumentException e) {
			// Conversion failures, a bad % escape and arguments that invoke rejects all answer 400
			// with the exception's message.
			respond(exchange, 400, e.getMessage());
		} catch (InvocationTargetException e) {
			// An exception thrown by the method itself arrives wrapped, so its cause is what the
			// client sees.
			respond(exchange, 500, String.valueOf(e.getCause()));
		} catch (Exception e) {
			// Anything else, such as a failed reflective access or a failed read of the body,
			// answers 500 with the exception's text.
			respond(exchange, 500, String.valueOf(e));
		}
	}

	/**
	 * The content type follows the status, and headers go out with the exact byte length before
	 * the body is written; a length of zero makes HttpExchange use chunked encoding, which close
	 * ends. close must follow to finish the exchange.
	 */
	private static void respond(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				(status == 200 ? "application/json" : "text/plain") + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
