/*
 * Builds one process-wide Guice injector while the class is being initialised. The static
 * initialiser scans the classpath for @GuiceModule classes in packages that match the module regex
 * and creates one instance of each. It sorts them by annotation priority and folds them with
 * Modules.override, so a higher priority wins. It then loads every .groovy script from a
 * configured directory as a sandboxed module and lets those scripts override the Java modules. Any
 * Throwable during this sets startupFailed, after which getInstance throws TaException. Otherwise
 * getInstance hands out the holder instance, whose getInjector returns the shared injector.
 */
package com.brivelio.ta.injection.guice;

import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.injection.guice.annotations.GuiceModule;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.StringUtils;
import com.google.common.base.Predicate;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.util.Modules;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.reflections.Reflections;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.scanners.TypeAnnotationsScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.util.FilterBuilder;

public class GuiceSingleton {
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerNameStartUp(GuiceSingleton.class.getName()));
	/**
	 * Root package whose classpath URLs are scanned; the regex below then narrows which resources
	 * inside those URLs are read.
	 */
	private static final String BASE_PACKAGE = "com.brivelio";
	// DO NOT CHANGE THIS REGEX UNLESS YOU KNOW THE IMPACT (will not be scanned on the classpath if the regex changes)
	private static final String GUICE_MODULE_REGEX_FILTER = "com\\.brivelio\\..*\\.module\\..*";
	
	/**
	 * Subdirectory of ta.home that is searched for scripts when guice.script.home is not set.
	 */
	private static final String GUICE_DIR ="guice";
	/**
	 * Assigned only by the static initialiser; it stays null if startup fails, which is why access
	 * goes through getInstance.
	 */
	private static Injector injector;
	/**
	 * Once true it stays true, and getInstance refuses to return the instance from then on.
	 */
	private static boolean startupFailed = false;

	private GuiceSingleton() {
	}
	
	private static final class GuiceModuleComparator implements Comparator<Module> {
		
		@Override
		public int compare(Module module1, Module module2) {
			
			GuiceModule moduleAnnotation1 = module1.getClass().getAnnotation(GuiceModule.class);
			GuiceModule moduleAnnotation2 = module2.getClass().getAnnotation(GuiceModule.class);
			
			if (moduleAnnotation1.priority() < moduleAnnotation2.priority()) {
				return -1;
			}
			
			else if (moduleAnnotation1.priority() > moduleAnnotation2.priority()) {
				return 1;
			}
			
			else {
				return 0;
			}
		}
	}
	
	static {
		LOGGER.info("Dependency Injection Initialisation");
		try {
			// The Java modules are built first so that the script modules can be applied on top of
			// them and replace any matching bindings.
			Module consolidatedStaticModule = getHardCodedJavaModules();
			Module consolidatedDynamicModules = getDynamicModuleOverrides();
			Module consolidatedStaticAndDynamicModule = null;

			// Null means there was no script directory or it held no scripts, so the Java modules
			// are used unchanged.
			if (consolidatedDynamicModules == null) {
				consolidatedStaticAndDynamicModule = consolidatedStaticModule;
			} else {
				consolidatedStaticAndDynamicModule = Modules.override(consolidatedStaticModule).with(consolidatedDynamicModules);
			}
			
			injector = Guice.createInjector(consolidatedStaticAndDynamicModule);

		} catch (Throwable t) {
			LOGGER.fatal("=======================================================================\n\tFailed to initialised the Guice dependency injection system\n=======================================================================\n", t);
			// Catching Throwable keeps the failure from surfacing as an
			// ExceptionInInitializerError; it is reported later through getInstance instead.
			startupFailed = true;
		}
	}
	
	// Lazy singleton holder
	private static class SingletonHolder {
		/**
		 * The JVM creates this instance on the first getInstance call, and its
		 * class-initialisation rules make that thread safe; all real state lives in the static
		 * fields.
		 */
		private static final GuiceSingleton INSTANCE = new GuiceSingleton();
	}

	/**
	 * Throws TaException with the code APP_DI_INITIALISATION_EXCEPTION if the static initialiser
	 * failed.
	 */
	public static GuiceSingleton getInstance() throws TaException {
		if (startupFailed) {
			throw new TaException("APP_DI_INITIALISATION_EXCEPTION");
		} else {
			return SingletonHolder.INSTANCE;
		}
	}
	
	/**
	 * Fails when the scan finds no module, and aborts startup with a RuntimeException when any
	 * module cannot be instantiated.
	 */
	private static Module getHardCodedJavaModules() throws Exception {
		Module consolidatedStaticModule = null;

		ArrayList<Module> brivelioHardCodedGuiceModules = new ArrayList<>();
		
        long t1 = System.currentTimeMillis();
		
		// Only resources under a com.brivelio...module... path are scanned; a @GuiceModule class
		// outside such a package is silently not found.
		Predicate<String> filter = new FilterBuilder.Include( GUICE_MODULE_REGEX_FILTER );

		Reflections packageReflections = new Reflections(new ConfigurationBuilder()
		.setUrls(ClasspathHelper.forPackage(BASE_PACKAGE))
		.filterInputsBy(filter)
		.setScanners(new TypeAnnotationsScanner(), new SubTypesScanner()));
		
	    // Scan for classes on the classpath matching @GuiceModule annotation
		Set<Class<?>> returned = packageReflections.getTypesAnnotatedWith(GuiceModule.class);
		
		long t2 = System.currentTimeMillis();
		
		LOGGER.info("\tGuice Annotation scanner took " + (t2 - t1) + "ms");

		if (returned.size() == 0) {
			throw new Exception("No Static GuiceModules (annotated with com.brivelio.ta.injection.guice.annotations.GuiceModule) were found on the classpath,\n\tHint: Issue seen in WebSphere Versions below 8.5.5.10");
		}
		
		for (Class<?> one: returned) {
			try {
				// Each annotated class must be an AbstractModule with an accessible no-argument
				// constructor, or the cast or newInstance fails.
				AbstractModule brivelioHardCodedModule = (AbstractModule)one.newInstance();
				brivelioHardCodedGuiceModules.add(brivelioHardCodedModule);
			} catch (Exception e) {
				String errMsg = "Failed to initialize Guice dependency injection for module [" + one.getName() + "]";
				LOGGER.fatal(errMsg, e);
				throw new RuntimeException(errMsg, e);
			}
		}
		
		// Now sort it
		Collections.sort(brivelioHardCodedGuiceModules, new GuiceModuleComparator());
		
		// and override it conditionally
		int prevPriority = Integer.MIN_VALUE;
		
		// Folding runs in ascending priority: priorities 1, 3 and 5 give
		// override(override(p1).with(p3)).with(p5), so p5 wins any binding the three share.
		for(Module aStaticModule : brivelioHardCodedGuiceModules) {

			// -1 marks a module without the annotation, and the log line prints "?" for it.
			int priority = -1; 
			if (aStaticModule.getClass().isAnnotationPresent(GuiceModule.class)){
				GuiceModule guiceModuleAnnotation = aStaticModule.getClass().getAnnotation(GuiceModule.class);
				priority = guiceModuleAnnotation.priority();
			}
			
			// With equal priorities, their relative order comes from the scan's set iteration, so
			// which one wins a shared binding is not controlled; this is only logged, not
			// rejected.
			if (priority == prevPriority) {
				LOGGER.fatal( "Guice Module [" + aStaticModule.getClass().getName() + "] has the same priority in it's @GuiceModule annotation as the previous module."
						+ "There is a risk of incorrect objects being injected from any potential matching bindings between the modules");
			}
			prevPriority = priority;
			
			// modules with a higher priority override the bindings of those before them
			if (consolidatedStaticModule == null) {
				consolidatedStaticModule = aStaticModule;
			} else {
				consolidatedStaticModule = Modules.override(consolidatedStaticModule).with(aStaticModule);
			}
			
			URL staticModuleLocation = aStaticModule.getClass().getProtectionDomain().getCodeSource().getLocation();
		    LOGGER.info("\tDetected Guice Module, Priority [" + (priority != -1 ? priority : "?") + "], Class [" + aStaticModule.getClass().getName() +"] from [" + staticModuleLocation +"]");
		}
		
		return consolidatedStaticModule;
	}

	/**
	 * Uses guice.script.home if it is set, else ta.home/guice, else no directory at all; returns
	 * null when there is no directory or it contains no .groovy files.
	 */
	private static Module getDynamicModuleOverrides() throws IOException {
		Module dynamicModule = null;
		
		String guiceHomeDirStr = TaProperties.getInstance().getProperty("guice.script.home");
		File guiceDir = null;
		
		if (StringUtils.isEmpty(guiceHomeDirStr)) {
			String taHomeDirStr = TaProperties.getInstance().getProperty("ta.home");
			
			if (!StringUtils.isEmpty(taHomeDirStr)) {
				File taHomeDir = new File(taHomeDirStr);
				
				// A ta.home that is set but does not exist is an error, whereas a missing guice
				// directory beneath it is only logged.
				if (!taHomeDir.exists()) {
					throw new IllegalArgumentException("ta.home directory [" + taHomeDir.getAbsolutePath() + "] not found");
				}
				
				guiceDir = new File(taHomeDir,GUICE_DIR);
			}
		} else {
			guiceDir = new File(guiceHomeDirStr);
		}
		
		
		if (guiceDir == null) {
			LOGGER.info(String.format("\tNo (optional) Guice groovy script directory set"));
		} else if (!guiceDir.exists()) {
			LOGGER.info("\tNo (optional) Guice groovy script directory found at [" + guiceDir.getAbsolutePath() + "]");
		} else {

			// Get all of the Guice groovy scripts from the guice home directory and sort them by name alphabetically.
			final List<File> scripts = Arrays.asList(guiceDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.getName().endsWith(".groovy");
				}
			}));

			// Files sort by path name, so 01-base.groovy is applied before 02-site.groovy, and the
			// later file wins any shared binding.
			Collections.sort(scripts);
			
			for (File script : scripts) {
				URL groovyScriptUrl = script.toURI().toURL();
				SandboxedGroovyWiringModule groovyModule = null;
				
				try {
					// The contents are read only for logging; the module itself is given the
					// script URL.
					String scriptContents = new String(Files.readAllBytes(script.toPath()));

					LOGGER.info("\tLoading dynamic Guice module [" + script.getName() + "]\n" + scriptContents.trim());
					groovyModule = new SandboxedGroovyWiringModule(groovyScriptUrl);
				} catch ( Throwable t ) {
					LOGGER.fatal("Guice dependency injection failed to process groovy script [" +groovyScriptUrl.getFile() + "]", t);
					// Any failure to read or construct a script module aborts the whole
					// initialisation.
					throw new TaException(t, "APP_DI_INITIALISATION_EXCEPTION");
				}
				
				// Later scripts override the bindings of earlier ones
				if (dynamicModule == null) {
					dynamicModule = groovyModule;
				} else {
					dynamicModule = Modules.override(dynamicModule).with(groovyModule);
				}
			}
		}
		
		return dynamicModule;
	}

	/**
	 * Getter to retrieve the wired Guice injector.
	 *
	 * @return the wired Guice injector.
	 */
	public Injector getInjector() {
		// Null if startup failed, but getInstance throws before any caller can reach this.
		return injector;
	}
}
