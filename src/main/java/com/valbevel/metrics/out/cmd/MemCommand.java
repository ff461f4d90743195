/*
 * Telnet command "mem" that answers every call with a fixed message and ignores its arguments.
 */
package com.valbevel.metrics.out.cmd;

import com.valbevel.annotation.Cmd;
import com.valbevel.telnet.cmd.Command;

@Cmd(name = "mem", summary = "Show Mem info")
public class MemCommand {
	
	public Object handle(Command command) {
		return "Show Mem info!";
	}
}
