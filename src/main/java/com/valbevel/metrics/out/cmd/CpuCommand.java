/*
 * Telnet command "cpu" that answers every call with a fixed message and ignores its arguments.
 */
package com.valbevel.metrics.out.cmd;

import com.valbevel.annotation.Cmd;
import com.valbevel.telnet.cmd.Command;

@Cmd(name = "cpu", summary = "Show Cpu info")
public class CpuCommand {
	
	public Object handle(Command command) {
		return "Show Cpu info!";
	}
}
