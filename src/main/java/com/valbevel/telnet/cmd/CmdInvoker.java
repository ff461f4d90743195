/*
 * Binds a handler object annotated with @Cmd to one of its methods that takes a single Command,
 * and calls that method by reflection. The method name comes from the annotation. The constructor
 * reads the annotation, resolves the method, then asserts that both were found, so a constructed
 * invoker has a method to call. The annotation's name, summary and example are exposed through
 * getters, and CmdFunction uses the name to register a route.
 */
package com.valbevel.telnet.cmd;

import com.valbevel.annotation.Cmd;
import com.valbevel.exception.FluxInvokeException;

import java.lang.reflect.Method;

import org.springframework.util.Assert;

public class CmdInvoker {
	
	final Object handler;
	
	final Cmd cmd;

	final Method method;
	
	public CmdInvoker(Object handler) {
		this.handler = handler;
		this.cmd = handler.getClass().getAnnotation(Cmd.class);
		this.method = resolveMethod();
		Assert.isTrue(cmd != null, "please use @Cmd on Class:" + handler.getClass().getCanonicalName());
		Assert.isTrue(method != null, 
				"no method named " + cmd.method() + " in Class:" + handler.getClass().getCanonicalName());
	}
	
	private Method resolveMethod() {
		try {
			// getDeclaredMethod finds only methods declared on the handler's own class, not
			// inherited ones, and only with exactly one Command parameter. Any lookup failure
			// yields null, which the constructor's assertion then rejects.
			return handler.getClass().getDeclaredMethod(cmd.method(), new Class<?>[] {Command.class});
		} catch (Exception e) {
		}
		return null;
	}
	
	public Object doInvoke(Command request) {
		try {
			// A handler that throws reaches here wrapped by reflection, so the cause is unwrapped
			// and the handler's own exception becomes the cause of FluxInvokeException.
			return method.invoke(handler, request);
		} catch (Exception e) {
			throw new FluxInvokeException(String.format("Failed to Invoke [Service:{%s} - Method: {%s}].", 
					handler.getClass().getName(), method.getName()), e.getCause() != null ? e.getCause() : e);
		}
	}
	
	public String getCommand() {
		return cmd.name();
	}
	
	public String getSummary() {
		return this.cmd.summary();
	}
	
	public String[] getExample() {
		return this.cmd.example();
	}
	
	public static CmdInvoker of(Object handler) {
		return new CmdInvoker(handler);
	}
}
