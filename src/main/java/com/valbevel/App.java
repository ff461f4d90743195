/*
 * Spring bean that takes app.name and app.sn from the environment through @Value and hands them
 * out by two getters.
 */
package com.valbevel;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The application's name and serial, from the settings.
 */
@Component
public class App {

	@Value("${app.name}")
	private String serverName;

	@Value("${app.sn}")
	private String serverSn;

	public String getServerName() {
		return serverName;
	}

	public String getServerSn() {
		return serverSn;
	}
}
