/*
 * Unit tests for Command.parse and its Options, for turning a command into a Message, and for
 * CmdInvoker. CmdInvoker accepts only @Cmd-annotated objects and wraps what their handle method
 * throws. Nothing here starts the server.
 */
package com.valbevel.telnet.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valbevel.annotation.Cmd;
import com.valbevel.exception.FluxInvokeException;
import com.valbevel.reactivex.transport.Message;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class CommandTest {

	@Test
	public void parsesCommandArgsAndOptions() {
		// Double spaces are ignored. An option without a value gets an empty list, and a value
		// given with = keeps the words after it, "a b".
		Command command = Command.parse("get  k1 k2 -id 7 -v -name=a b");
		assertEquals("get", command.getCommand());
		assertEquals(Arrays.asList("k1", "k2"), command.getArgs());
		assertEquals(Arrays.asList("7"), command.getOptions().get("id").getValues());
		assertEquals(Collections.emptyList(), command.getOptions().get("v").getValues());
		assertEquals("a b", command.getOptions().getString("name"));
		// Each option is followed by its values and then a space, so the valueless -v leaves two
		// spaces.
		assertEquals("get k1 k2 -id 7 -v  -name a b ", command.toString());
		// first and last follow input order, and an empty Options gives null instead of throwing.
		assertEquals("id", command.getOptions().first().getName());
		assertEquals("name", command.getOptions().last().getName());
		assertNull(new Options().first());
	}

	@Test
	public void makesTheMessageFromItsOptions() {
		Command command = Command.parse("cpu -id 7 -status 1 -option 2");
		Message message = command.toMessage();
		assertEquals(7, message.getId());
		assertEquals(1, message.getStatus());
		assertEquals(2, message.getOption());
		// The message holds the Command object itself as its data.
		assertSame(command, message.getData());
		// Without -option, the message's option defaults to 3.
		assertEquals(3, Command.parse("cpu").toMessage().getOption());
	}

	@Test
	public void convertsOptionValues() {
		Options options = Command.parse("x -big 300 -flag yes").getOptions();
		// Only "true" parses as true, so "yes" gives false. 300 is outside byte's range and
		// throws.
		assertFalse(options.getBoolean("flag"));
		try {
			options.getByte("big");
			fail();
		} catch (NumberFormatException e) {
		}
	}

	public static class Plain {
		public Object handle(Command command) {
			return null;
		}
	}

	@Test
	public void invokesOnlyCmdClassesAndSurfacesTheirErrors() {
		// a local class, which the start's component scan doesn't pick up
		@Cmd(name = "boom", summary = "throws")
		class Boom {
			public Object handle(Command command) {
				throw new IllegalStateException("boom");
			}
		}
		try {
			// The refusal message names the class's canonical name.
			CmdInvoker.of(new Plain());
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains(Plain.class.getCanonicalName()));
		}
		try {
			CmdInvoker.of(new Boom()).doInvoke(Command.parse("boom"));
			fail();
		} catch (FluxInvokeException e) {
			// The handler's exception reaches the caller wrapped in FluxInvokeException, with the
			// original as the cause.
			assertEquals("boom", e.getCause().getMessage());
		}
	}
}
