/*
 * Maps a Command to the HandlerFunction that runs it; and() joins two routers into a
 * ComposedRouterFunction.
 */
package com.valbevel.telnet.function;

import com.valbevel.telnet.cmd.Command;

@FunctionalInterface
public interface RouterFunction {

	HandlerFunction route(Command command);

	default RouterFunction and(RouterFunction other) {
		return new RouterFunctions.ComposedRouterFunction(this, other);
	}

}
