/*
 * Telnet "help" command that renders a two-column table of command names and summaries through
 * TelnetUtils.toList. With no arguments it lists every command Telnet holds. With arguments it
 * looks up each name in a name-to-invoker map that is built lazily.
 */
package com.valbevel.metrics.out.cmd;

import com.valbevel.annotation.Cmd;
import com.valbevel.telnet.Telnet;
import com.valbevel.telnet.cmd.CmdInvoker;
import com.valbevel.telnet.cmd.Command;
import com.valbevel.telnet.transport.TelnetUtils;
import com.valbevel.utils.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Cmd(name = "help", summary = "show all cmd.")
public class HelpCommand {
	
	/**
	 * Cache from command name to invoker. It is built on the first lookup from the command list
	 * returned by Telnet.getInstance().
	 */
	private volatile Map<String, CmdInvoker> invokers;

	public Object handle(Command command) {
		List<List<String>> table = new ArrayList<>();
		if(command.getArgs().isEmpty()) {
			// getCommands() is filled in only by Telnet.start(), so this listing depends on the
			// server having started.
			List<CmdInvoker> invokers = Telnet.getInstance().getCommands();
			for(CmdInvoker cmd : invokers) {
				table.add(lines(cmd)); 
			}
			return "Please input \"help command\" show detail.\r\n" + TelnetUtils.toList(table);
		} else {
			Map<String, CmdInvoker> invokers = buildInvokers();
			for(String arg : command.getArgs()) {
				// Unknown names are dropped without a message, so a request with only unknown
				// names returns an empty table.
				CmdInvoker cmd = invokers.get(arg);
				if(cmd != null) {
					table.add(lines(cmd)); 
				}
			}
			return TelnetUtils.toList(table);
		}
	}
	
	public List<String> lines(CmdInvoker cmd){
		List<String> row = new ArrayList<>();
		row.add(cmd.getCommand());
		String summary = cmd.getSummary();
		summary = summary.replace("\r\n", " ");
		summary = summary.replace("\n", " ");
		// Line breaks become spaces, and a summary longer than 55 characters is cut to 55
		// characters plus "...", so each row stays on one line.
		row.add(summary.length() > 55 ? summary.substring(0, 55) + "..." : summary);
		return row;
	}
	
	public Map<String, CmdInvoker> buildInvokers(){
		if(this.invokers == null) {
			synchronized (this) {
				if(this.invokers == null || this.invokers.isEmpty()) {
					Map<String, CmdInvoker> map = Maps.newHashMap();
					List<CmdInvoker> invokers = Telnet.getInstance().getCommands();
					for(CmdInvoker cmd : invokers) {
						map.put(cmd.getCommand(), cmd);
					}
					this.invokers = map;
				} else {
					return this.invokers;
				}
			}
		}
		return this.invokers;
	}
}
