/*
 * Splits a line on single spaces and feeds each token to handleToken, which builds the Command.
 * The first plain token becomes the name and later plain tokens become args. Once any option
 * appears, every later plain token becomes a value of the latest option, so args cannot follow
 * options. For example, "get a b -k 1 2" gives name get, args [a, b] and option k with values [1,
 * 2].
 */
package com.valbevel.telnet.cmd;

import com.valbevel.utils.StringUtils;

import org.springframework.util.Assert;

class CommandParser {
	
	Command parse(String command) {
		Assert.isTrue(command != null, "command == null");
		Command cmd = new Command();
		// Repeated spaces produce empty tokens; these are trimmed to null and skipped by
		// handleToken.
		String[] tokens = command.split(" ");
		for (String token : tokens) {
			handleToken(cmd, StringUtils.trimToNull(token));
		}
		return cmd;
	}
	
	private void handleToken(Command cmd, String token) {
		if(StringUtils.isBlank(token)) {
			return;
		}
		if(isOption(token)) {
			String option = StringUtils.substringAfter(token, "-");
			String name = option; 
			String value = null;
			// "-id=5" gives name id with value 5. "-v" alone adds no value, because addValue drops
			// null. "-=x" keeps the name "=x", since a split needs pos > 0.
			int pos = option.indexOf('=');
			if(pos > 0) {
				name = option.substring(0, pos);
				value = option.substring(pos+1);
			}
			cmd.newOption(name).currentOption().addValue(value);
		}else if(cmd.currentOption() != null) {
			cmd.currentOption().addValue(token);
		}else if(StringUtils.isBlank(cmd.getCommand())) {
			cmd.setCommand(token);
		}else {
			cmd.getArgs().add(token);
		}
	}
	
	private boolean isOption(String token) {
		return StringUtils.startsWith(token, "-");
	}
}
