/*
 * Adapts a CmdInvoker into a HandlerFunction, and through of() registers it under the invoker's
 * command name with RouterFunctions.cmd.
 */
package com.valbevel.telnet.function;

import com.valbevel.telnet.cmd.CmdInvoker;
import com.valbevel.telnet.cmd.Command;

public class CmdFunction implements HandlerFunction {

	final CmdInvoker invoker;
	
	CmdFunction(CmdInvoker invoker) {
		this.invoker = invoker;
	}
	
	@Override
	public Object handle(Command request) {
		// Handler exceptions arrive here wrapped in FluxInvokeException by doInvoke.
		return invoker.doInvoke(request);
	}

	public static RouterFunction of(CmdInvoker invoker) {
		return RouterFunctions.cmd(invoker.getCommand(), new CmdFunction(invoker));
	}

}
