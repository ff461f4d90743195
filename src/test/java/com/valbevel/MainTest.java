/*
 * Boots the whole application once through Main.start and checks it from outside. It looks at the
 * URLs the in-memory registry kept, at POST endpoints on port 10880 that answer JSON with a data
 * field, and at a Dubbo reference to MetricsService on port 20880. All tests share the one
 * context, which is closed after the last test.
 */
package com.valbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.valbevel.metrics.metas.MapMeta;
import com.valbevel.metrics.out.dubbo.MetricsService;
import com.valbevel.stubs.InMemoryRegistryService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.dubbo.config.ReferenceConfig;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The program as its start joins it: the registration, the HTTP API and the Dubbo export.
 */
public class MainTest {

	private static AnnotationConfigApplicationContext context;

	@BeforeClass
	public static void start() throws Exception {
		context = Main.start();
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Test
	public void registersTelnetAndHealth() {
		// The registry keeps registration order, so telnet must come before health. Parameters
		// appear sorted by name because URL sorts them.
		assertEquals(Arrays.asList(
				"telnet://" + OS.ip() + ":10888?application=telnet-metrics&bind=0.0.0.0&category=server",
				"monitor://" + OS.ip() + ":0/health?application=telnet-metrics&server=TM-0001&service=health"),
				context.getBean(InMemoryRegistryService.class).getRegistered().stream().map(String::valueOf)
						.collect(Collectors.toList()));
	}

	/**
	 * Every call is a POST with an empty body, and the body is read as a string whatever the
	 * status.
	 */
	private static HttpResponse<String> post(String path) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:10880" + path))
				.POST(HttpRequest.BodyPublishers.ofString("")).build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	public void servesTheMetricsOverHttp() throws Exception {
		JSONObject dump = JSON.parseObject(post("/api/metrics/thread/dump?monitors=true&synchronizers=true").body());
		// The dump must name a thread starting with Telnet.EventLoop-Select, which shows the
		// telnet server's loops are running.
		assertTrue(dump.getString("data").contains("\"Telnet.EventLoop-Select"));
		List<MapMeta> memory = JSON.parseObject(post("/api/metrics/metrics/dump?name=jvm.memory").body())
				.getJSONArray("data").toJavaList(MapMeta.class);
		assertFalse(memory.isEmpty());
		// The name acts as a prefix filter: every returned name starts with jvm.memory, and at
		// least one is returned.
		assertTrue(memory.stream().allMatch(meta -> meta.getName().startsWith("jvm.memory")));
		String profile = JSON.parseObject(post("/api/metrics/cpu/profile?duration=1&frequency=200").body()).getString("data");
		// The profile arrives Base64-encoded. ISO-8859-1 maps each byte to one char, so the text
		// marker can be searched for even among binary bytes.
		assertTrue(new String(Base64.getDecoder().decode(profile), StandardCharsets.ISO_8859_1).contains("--- profile\n"));
		// An unknown path gives 404 and a non-numeric duration gives 400. With no query parameters
		// at all, the dump still answers 200.
		assertEquals(404, post("/api/metrics/nosuch").statusCode());
		assertEquals(400, post("/api/metrics/cpu/profile?duration=abc").statusCode());
		assertEquals(200, post("/api/metrics/thread/dump").statusCode());
	}

	@Test
	public void servesTheMetricsOverDubbo() {
		ReferenceConfig<MetricsService> reference = new ReferenceConfig<>();
		reference.setInterface(MetricsService.class);
		// Connects straight to the export, bypassing any registry.
		reference.setUrl("dubbo://127.0.0.1:20880");
		reference.setTimeout(5000);
		try {
			MetricsService service = reference.get();
			assertTrue(service.threadDump(true, true).contains("\"Telnet.EventLoop-Select"));
			// An empty prefix returns every metric; the loop checks the heap, thread and GC
			// families.
			List<String> names = service.metricsDump("").stream().map(MapMeta::getName).collect(Collectors.toList());
			for (String prefix : Arrays.asList("jvm.memory.heap", "jvm.threads", "jvm.gc")) {
				assertTrue(prefix, names.stream().anyMatch(name -> name.startsWith(prefix)));
			}
			assertFalse(service.cpuProfile(1, 100, null).isEmpty());
		} finally {
			// Releases the reference even when an assertion fails.
			reference.destroy();
		}
	}
}
