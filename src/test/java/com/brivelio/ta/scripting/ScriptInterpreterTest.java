/*
 * Both tests load the Rhino driver themselves, so neither depends on which test ran first. In the
 * first test, an inline script reads x and writes y. A file script then writes z through its own
 * function. The second test checks that a script file that does not parse fails with
 * ScriptException.
 */
package com.brivelio.ta.scripting;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.brivelio.ta.scripting.engines.ExecuteScriptAction;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Loads the Rhino driver by name and runs JavaScript through the interpreter, inline and from a
 * file (through ExecuteScriptAction); the scripts read their input from and write their output to
 * the parameter set on the thread's call stack.
 */
public class ScriptInterpreterTest {

	@Test
	public void scripts_run_on_rhino_with_the_current_parameter_set() throws Exception {
		ScriptInterpreter.loadDrivers("com.brivelio.ta.scripting.engines.RhinoInterpreterDriver", ",");
		Map<String, Object> in = new HashMap<String, Object>();
		in.put("x", 21);
		Map<String, Object> out = new HashMap<String, Object>();
		// The scripts find this set through peekCurrentParameterSet, so values they put into out
		// are visible here; the finally block pops it so later code on this thread does not see
		// it.
		ScriptInterpreter interpreter = new ScriptInterpreter(new ParameterSet(in, out));
		try {
			String params = "var p = Packages.com.brivelio.ta.scripting.ScriptInterpreter.peekCurrentParameterSet();\n";
			interpreter.setScript(params + "p.outputValues().put('y', p.inputParameters().get('x') * 2);");
			interpreter.execute();
			// x is 21, so y is 21 * 2 = 42; the value comes back as some Number, so its intValue
			// is compared.
			Assert.assertEquals(((Number) out.get("y")).intValue(), 42);

			File script = File.createTempFile("script", ".js");
			script.deleteOnExit();
			Files.write(script.toPath(), ("function twice(v) { return 2 * v; }\n" + params
					+ "p.outputValues().put('z', twice(p.inputParameters().get('x')) + 1);\n")
					.getBytes(StandardCharsets.UTF_8));
			// The action is called directly on this thread with no event, and its script still
			// reaches the set used above.
			new ExecuteScriptAction("Run", script.getPath()).actionPerformed(null);
			// twice(21) + 1 = 43.
			Assert.assertEquals(((Number) out.get("z")).intValue(), 43);
		} finally {
			// Pops in finally so that a failed assertion still leaves the thread's stack as it
			// was.
			ScriptInterpreter.popCurrentParameterSet();
		}
	}

	@Test
	public void a_script_file_with_a_syntax_error_fails_the_run() throws Exception {
		ScriptInterpreter.loadDrivers("com.brivelio.ta.scripting.engines.RhinoInterpreterDriver", ",");
		File script = File.createTempFile("broken", ".js");
		script.deleteOnExit();
		Files.write(script.toPath(), "var v = ;\n".getBytes(StandardCharsets.UTF_8));
		ScriptInterpreter interpreter = new ScriptInterpreter();
		// The script is given by file name, so the syntax error arises from reading and running
		// the file, not from an inline string.
		interpreter.setScriptFileName(script.getPath());
		try {
			interpreter.execute();
			// Assert.fail throws AssertionError, which the ScriptException catch below does not
			// swallow.
			Assert.fail("a script file with a syntax error ran without error");
		} catch (ScriptException expected) {
			// the failure reaches the caller
		}
	}
}
