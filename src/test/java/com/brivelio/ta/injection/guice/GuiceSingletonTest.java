package com.brivelio.ta.injection.guice;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.test.TATestRunner;
import com.google.inject.CreationException;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import org.testng.annotations.Test;

/**
 * The injector the framework builds at start: the static modules (GuiceTAModule binds the TA properties) overridden
 * by the Groovy wiring scripts of guice.script.home (test.properties: src/test/resources/guice), later scripts
 * overriding earlier ones, each script run in the sandbox.
 */
public class GuiceSingletonTest extends TATestRunner {

    @Test
    public void wiringScriptsOverrideTheStaticBindingsInNameOrder() {
        Injector injector = GuiceSingleton.getInstance().getInjector();
        // ta.env reaches the injector with the same value the TA properties hold.
        assertEquals(injector.getInstance(named("ta.env")), TaProperties.getInstance().getProperty("ta.env"));
        assertEquals(TaProperties.getInstance().getProperty("guice.test.greeting"), "from the TA properties");
        // The property keeps its own value; only the injector sees the override, and script 20
        // wins over the earlier script 10.
        assertEquals(injector.getInstance(named("guice.test.greeting")), "from wiring script 20");
        // Overriding works per binding: script 20 leaves this name alone, so script 10's value
        // survives.
        assertEquals(injector.getInstance(named("guice.test.farewell")), "from wiring script 10");
    }

    @Test
    public void theSandboxRefusesAScriptThatWouldEndTheVm() {
        try {
            // Built as its own injector from one script, so the refused script never reaches the
            // shared injector.
            Guice.createInjector(new SandboxedGroovyWiringModule(getClass().getResource("/guice-refused/exit.groovy")));
            fail("ran a wiring script calling System.exit");
        }
        catch (CreationException e) {
            // the wiring module reports the script's compilation error
            String compilation = e.getCause().getCause().getMessage();
            // The message names the refused call together with its argument.
            assertTrue(compilation.contains("is not allowed: java.lang.System.exit(3)"), compilation);
        }
    }

    private static Key<String> named(String name) {
        return Key.get(String.class, Names.named(name));
    }
}
