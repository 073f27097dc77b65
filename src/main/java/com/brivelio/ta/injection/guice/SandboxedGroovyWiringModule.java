/*
 * Extends the Groovy wiring module so that Groovy scripts declaring Guice bindings are compiled
 * with a SecureASTCustomizer. Both constructors pass the script URLs to the parent and then
 * register that customizer on the parent's compiler configuration. It blocks Script, GroovyShell
 * and Eval as receivers, imports and static imports. It also adds a checker that rejects calls
 * named exit on System or Object and exec on Runtime or Object.
 */
package com.brivelio.ta.injection.guice;

import groovy.lang.GroovyShell;
import groovy.lang.Script;
import groovy.util.Eval;

import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.expr.Expression;
import org.codehaus.groovy.ast.expr.MethodCallExpression;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.customizers.CompilationCustomizer;
import org.codehaus.groovy.control.customizers.SecureASTCustomizer;
import org.jenkinsci.groovy.binder.GroovyWiringModule;

/**
 * A guice module that allows it's configuration to be declared in Groovy,
 * with a security checker applied to the compiled scripts.
 */
public class SandboxedGroovyWiringModule extends GroovyWiringModule {

    // Classes scripts may not use as receivers or imports; System.exit and Runtime.exec are blocked by MethodCallExpressionChecker

	@SuppressWarnings("rawtypes")
	static final List<String> blacklistedClasses = Arrays.asList(
			Script.class.getName(),
			GroovyShell.class.getName(),
			Eval.class.getName());
	
    public SandboxedGroovyWiringModule(URL... scripts) {
        super(scripts);
        addSecureCompilerCustomizerConfiguration();
    }

    public SandboxedGroovyWiringModule(Collection<URL> scripts) {
        super(scripts);
        addSecureCompilerCustomizerConfiguration();
    }

    /**
     * Changes the configuration object the parent returns, so it has to run before any script is
     * compiled; both constructors call it right after super.
     */
    private void addSecureCompilerCustomizerConfiguration(){
    	CompilerConfiguration compilerConfig = getCompilerConfiguration();
    	
        SecureASTCustomizer secureCustomizer = new SecureASTCustomizer();
        // The same list is applied to receivers, imports and static imports.
        secureCustomizer.setReceiversBlackList(blacklistedClasses);
        secureCustomizer.setImportsBlacklist(blacklistedClasses);
        secureCustomizer.setStaticImportsBlacklist(blacklistedClasses);
        secureCustomizer.addExpressionCheckers(new MethodCallExpressionChecker());
        
        compilerConfig.addCompilationCustomizers(secureCustomizer);
    }
    
    /**
     * Returning false makes the customizer reject the whole script; this checker inspects only
     * method-call expressions.
     */
    private static class MethodCallExpressionChecker implements SecureASTCustomizer.ExpressionChecker {
		
		@Override
		public boolean isAuthorized(Expression expression) {
			if (expression instanceof MethodCallExpression) {
				MethodCallExpression mExpression = (MethodCallExpression) expression;
				
				if (mExpression.getObjectExpression() != null) {
					// This is the receiver's static type; an untyped variable is typed as Object,
					// which is why Object is matched alongside System and Runtime.
					ClassNode type = mExpression.getObjectExpression().getType();
					if (type != null) {
						
						// Blacklisted System.exit
						if ((type.getName().compareTo(System.class.getName()) == 0 ||
						     type.getName().compareTo(Object.class.getName()) == 0) &&
							 	mExpression.getMethodAsString().compareTo("exit") == 0 ) {
							return false;
						}
						
						// Blacklisted Runtime.exec
						else if ((type.getName().compareTo(Runtime.class.getName()) == 0 ||
								  type.getName().compareTo(Object.class.getName()) == 0) &&
									mExpression.getMethodAsString().compareTo("exec") == 0 ) {
							return false;
						}
					}
				}
				
				// The declaring class is checked separately, covering calls where it is set even
				// if the receiver type did not match.
				ClassNode declaringClass = mExpression.getDeclaringClass();
				if (declaringClass != null) {
	
					// Blacklisted System.exit
					if ((declaringClass.getName().compareTo(System.class.getName()) == 0 ||
					     declaringClass.getName().compareTo(Object.class.getName()) == 0) &&
						 	mExpression.getMethodAsString().compareTo("exit") == 0 ) {
						return false;
					}
					
					// Blacklisted Runtime.exec
					else if ((declaringClass.getName().compareTo(Runtime.class.getName()) == 0 ||
							  declaringClass.getName().compareTo(Object.class.getName()) == 0) &&
								mExpression.getMethodAsString().compareTo("exec") == 0 ) {
						return false;
					}
				}
			}
			
			// All other expressions, and calls to any other method, are allowed.
			return true;
		}
	}

}
