/*
 * Keeps each registered URL in a list and prints it.
 */
package com.valbevel.stubs;

import com.valbevel.registry.RegistryService;
import com.valbevel.registry.URL;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Component;

/**
 * Stand-in for a registry server, which can't be had here: it keeps the registered URLs in memory
 * and prints each one.
 */
@Component
public class InMemoryRegistryService implements RegistryService {

	private final List<URL> registered = new CopyOnWriteArrayList<>();

	@Override
	public void register(URL url) {
		registered.add(url);
		System.out.println("registered " + url);
	}

	public List<URL> getRegistered() {
		return registered;
	}
}
