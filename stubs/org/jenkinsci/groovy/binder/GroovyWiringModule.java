// Stand-in for the Groovy Guice binder (org.jenkinsci.groovy.binder, not on Maven Central), written from its
// subclass injection/guice/SandboxedGroovyWiringModule and its use in injection/guice/GuiceSingleton.
package org.jenkinsci.groovy.binder;

import com.google.inject.AbstractModule;

import groovy.lang.Binding;
import groovy.lang.GroovyCodeSource;
import groovy.lang.GroovyShell;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.codehaus.groovy.control.CompilerConfiguration;

/**
 * A Guice module declared in Groovy scripts. configure() runs each script in turn with a GroovyShell built
 * from getCompilerConfiguration() (so customizers added before then apply), the Guice Binder bound in the
 * script's binding as "binder", e.g. binder.bind(Service).to(ServiceImpl).
 */
public class GroovyWiringModule extends AbstractModule {

    private final List<URL> scripts;
    private final CompilerConfiguration compilerConfiguration = new CompilerConfiguration();

    public GroovyWiringModule(URL... scripts) {
        this(Arrays.asList(scripts));
    }

    public GroovyWiringModule(Collection<URL> scripts) {
        this.scripts = new ArrayList<>(scripts);
    }

    /** The configuration the scripts are compiled with; it may be changed until configure() runs. */
    protected CompilerConfiguration getCompilerConfiguration() {
        return compilerConfiguration;
    }

    @Override
    protected void configure() {
        Binding binding = new Binding();
        binding.setVariable("binder", binder());
        GroovyShell shell = new GroovyShell(getClass().getClassLoader(), binding, compilerConfiguration);
        for (URL script : scripts) {
            try {
                shell.evaluate(new GroovyCodeSource(script));
            } catch (Exception e) {
                addError(new IllegalStateException("Groovy wiring script " + script + " failed", e));
            }
        }
    }
}
