/*
 * Positional arguments that follow a command name and come before any option.
 */
package com.valbevel.telnet.cmd;

import java.util.ArrayList;

public class Args extends ArrayList<String> {
	private static final long serialVersionUID = 1L;
}
