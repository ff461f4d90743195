/*
 * Accepts URLs to register; register returns no result or acknowledgement.
 */
package com.valbevel.registry;

public interface RegistryService {

	void register(URL url);
}
