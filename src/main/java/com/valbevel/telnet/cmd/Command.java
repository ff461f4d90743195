/*
 * A parsed command line: a name, positional Args and named Options. parse() builds it through a
 * shared CommandParser, and toMessage() turns it into a transport request. While parsing,
 * newOption() appends an option and currentOption() returns the most recently added one, which
 * receives the values that follow it.
 */
package com.valbevel.telnet.cmd;

import com.valbevel.reactivex.transport.Message;
import com.valbevel.utils.StringUtils;

import java.io.Serializable;

public class Command implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final CommandParser Parser = new CommandParser();
	private String command;
	private Args args = new Args();
	private Options options = new Options();
	
	public Option currentOption() {
		return options.last();
	}
	
	public Command newOption(String name) {
		this.options.add(new Option().setName(name));
		return this;
	}
	
	/**
	 * The request is two-way. The id, option and status options override the message's defaults
	 * only when present, and the Command itself travels as the payload.
	 */
	public Message toMessage() {
		Message message = Message.forRequest().addOption(Message.TWO_WAY);
		// A value that does not parse, such as "-id x", throws NumberFormatException from Option.
		Long id = options.getLong("id");
		Byte option = options.getByte("option");
		Byte status = options.getByte("status");
		if(id != null) {
			message.setId(id);
		}
		if(option != null) {
			message.setOption(option);
		}
		if(status != null) {
			message.setStatus(status);
		}
		message.setData(this);
		return message;
	}
	
	@Override
	public String toString() {
		// Yields the name, then the args, then each option as "-name values " followed by a space.
		// With no options the result still ends with a space after the name or args.
		StringBuilder cmd = new StringBuilder();
		cmd.append(command);
		if(!args.isEmpty()) {
			cmd.append(" ").append(StringUtils.join(args, " "));
		}
		cmd.append(" ").append(options);
		return cmd.toString();
	}
	
	public static Command parse(String message) {
		return Parser.parse(message);
	}
	
	public String getCommand() {
		return command;
	}

	public Args getArgs() {
		return args;
	}

	public Options getOptions() {
		return options;
	}

	public Command setCommand(String command) {
		this.command = command;
		return this;
	}

	public Command setArgs(Args args) {
		this.args = args;
		return this;
	}

	public Command setOptions(Options options) {
		this.options = options;
		return this;
	}
	
}
