/*
 * Builds a monitor URL describing this server's health endpoint once Spring has injected the App,
 * and registers it with the registry when start() is called.
 */
package com.valbevel.metrics.health;

import com.valbevel.App;
import com.valbevel.OS;
import com.valbevel.registry.RegistryService;
import com.valbevel.registry.URL;
import com.valbevel.utils.Maps;

import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public class HealthRegister implements InitializingBean {

	@Autowired(required = false)
	private RegistryService registryService;

	@Autowired
	private App app;

	protected URL url;

	@Override
	public void afterPropertiesSet() throws Exception {
		Map<String, String> parameters = Maps.newHashMap();
		parameters.put("application", app.getServerName());
		parameters.put("service", "health");
		parameters.put("server", app.getServerSn());
		this.url = new URL("monitor", OS.ip(), 0, "health", parameters);
	}

	public void start() {
		// Registration is skipped when there is no RegistryService bean, or when start() runs
		// before afterPropertiesSet has built the url.
		if (registryService != null && url != null) {
			registryService.register(url);
		}
	}
}
