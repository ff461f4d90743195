/*
 * Builds command routers in which null means "no handler". cmd matches a single name, and
 * ComposedRouterFunction tries two routers in turn.
 */
package com.valbevel.telnet.function;

import com.valbevel.telnet.cmd.Command;

public class RouterFunctions {

	/**
	 * routes the command of that name to the handler, any other to none
	 */
	public static RouterFunction cmd(String name, HandlerFunction handler) {
		// The match is exact and case-sensitive. A command whose name is null routes to null.
		return command -> name.equals(command.getCommand()) ? handler : null;
	}

	/**
	 * the first router's handler, else the second's
	 */
	static class ComposedRouterFunction implements RouterFunction {

		private final RouterFunction first;

		private final RouterFunction second;

		ComposedRouterFunction(RouterFunction first, RouterFunction second) {
			this.first = first;
			this.second = second;
		}

		@Override
		public HandlerFunction route(Command command) {
			HandlerFunction handler = first.route(command);
			// The second router is asked only when the first returns null.
			return handler != null ? handler : second.route(command);
		}
	}
}
