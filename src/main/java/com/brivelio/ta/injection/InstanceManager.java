package com.brivelio.ta.injection;

import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.reflections.ReflectionsHelper;
import com.brivelio.ta.transactionevents.Listener;
import com.brivelio.ta.transactionevents.TransactionEventControllerInternal;
import com.brivelio.ta.util.LoadingUtils;
import com.brivelio.ta.util.StringUtils;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.log4j.Logger;

public class InstanceManager {

    private static final Logger LOG = Logger.getLogger(InstanceManager.class);

    private static final String SCAN_ON_STARTUP = "ScanOnStartup";

    private static final String SERVICE_OVERRIDE = "SERVICE.OVERRIDE.";

    protected static final String TA_VALIDATE_SERVICE = "ta.validate.service";

    protected static final String DEFAULT_EXCLUDE = "\\..*\\..*\\.class";

    protected static final String DEFAULT_INCLUDE = "\\..*Service\\.class";

    protected static final String EXCLUDE = "Exclude" ;

    protected static final String INCLUDE = "Include" ;

    protected static final String SERVICE_PACKAGE_FILTER = "ApplicationClassesScanning";

    protected static final String DEFAULT_PACKAGE = "com.brivelio";

    protected static final String ALTERNATIVE = "Alternative" ;

    private static InstanceManager INSTANCE ;

    private static LoadingCache<String, Object> instanceCache;

    private static ImmutableMap<String, InstanceHolder> beanMap ;

    /**
     * Returns the singleton instance, creating it on first use.
     * <p/>
     * Creation scans the Java classpath and creates instances of all classes
     * marked with a @Service or @Specializes annotation.
     * <p/>
     * Once scanning is complete the manager interrogates the environment for
     * any specialisations that has occurred.  This is done by checking if the
     * internal class structure includes a @Specializes annotation entry for a class
     * that includes a @Service annotation.
     * <p/>
     * If a class is following specialisation rules then the original @Service
     * annotation recording is replaced by the specialised class.
     *
     * @return InstanceManager
     */
    public static synchronized InstanceManager getInstance() {
        // Synchronized: concurrent first calls construct and initialise only once.
        if (INSTANCE == null)
            INSTANCE = new InstanceManager();
        return INSTANCE ;
    }

    /**
     * Private constructor to enforce basing construction through the singleton static method
     */
    private InstanceManager() {
        // The cache is static, so later constructions reuse the existing scan instead of
        // rescanning.
        if (instanceCache == null)
            initialize();
    }

    /**
     * Steps run in a fixed order: load package filters, scan annotated classes, optionally
     * validate, resolve specialisations, create instances, then build the cache and register
     * listeners. The cache is nulled first and only rebuilt at the end, so any failure leaves it
     * null and the next construction retries the whole scan.
     */
    void initialize() {
        // Reset the cache and the instances
        instanceCache = null;

        Set<Class<?>> serviceClasses = new HashSet<Class<?>>() ;
        Set<Class<?>> specialiizesClasses = new HashSet<Class<?>>() ;
        Set<Class<?>> listenerClasses = new HashSet<Class<?>>() ;
        // The unfiltered set falls back to the default package when nothing is configured; the
        // per-annotation sets stay empty in that case.
        Set<String> regularPackages = loadPackageFilter() ;
        Set<String> servicePackages = loadPackageFilter(Service.class) ;
        Set<String> specializesPackages = loadPackageFilter(Specializes.class) ;
        Set<String> listenerPackages = loadPackageFilter(Listener.class) ;

        if(regularPackages.isEmpty()) {
            if (LOG.isInfoEnabled())
                LOG.info("no packages configured to be scan on startup, beans will be discovered based on default package: " + DEFAULT_PACKAGE);
        }

        Map<Class<? extends Annotation>, Set<String>> annotationsAndPackageFilters = Maps.newHashMap() ;
        annotationsAndPackageFilters.put(Service.class, servicePackages) ;
        annotationsAndPackageFilters.put(Specializes.class, specializesPackages) ;
        annotationsAndPackageFilters.put(Listener.class, listenerPackages) ;

        Map<Class<? extends Annotation>, Set<Class<?>>> classes = LoadingUtils.loadAnnotatedClasses(annotationsAndPackageFilters, regularPackages) ;

        // The scan may omit an annotation from the result entirely, hence the null checks before
        // copying.
        if (classes.get(Service.class) != null)
            serviceClasses.addAll(classes.get(Service.class)) ;

        if (classes.get(Specializes.class) != null)
            specialiizesClasses.addAll(classes.get(Specializes.class)) ;

        if (classes.get(Listener.class) != null)
            listenerClasses.addAll(classes.get(Listener.class)) ;

        // Validate class before creating instances
        if ("true".equalsIgnoreCase(TaProperties.getInstance().getProperty(TA_VALIDATE_SERVICE))) {
            validateClasses(serviceClasses, specialiizesClasses);
        }

        // Add the classes that extends the base classes in a Map
        Map<Class<?>, Class<?>> resolvedBeanTypes = resolveBeans(serviceClasses,
                specialiizesClasses) ;

        // Create instances
        beanMap = initializeInstance(resolvedBeanTypes) ;
        if ( LOG.isDebugEnabled() )
            LOG.debug("Initialized bean(s): " + beanMap);

        // Built after beanMap is assigned because the loader reads the static beanMap on every
        // miss.
        instanceCache = CacheBuilder.newBuilder()
                .build(new CacheLoader<String, Object>() {
                    @Override
                    public Object load(String key) throws Exception {
                        // Lookups are answered only from beanMap, which is built once in
                        // initialize(); the cache never creates anything new, so an unregistered
                        // name always fails with TaException, surfaced by getInstance as a wrapped
                        // ExecutionException.
                        InstanceHolder instanceHolder = beanMap.get(key);
                        if (instanceHolder == null) {
                            throw new TaException("Cannot find instance for: " + key);
                        }
                        return instanceHolder.getInstance();
                    }
                });
        TransactionEventControllerInternal.registerGlobalListeners(listenerClasses) ;
    }

    /**
     * Resolvers the bean based on the Numeric hierarchical order.
     * Registers the implemented class at the lowest level in the
     * hierarchy in Map. However checks in the Configuration file for
     * any override definition against the identified subclass of
     * multiple definitions of the abstract class.
     * @param serviceClasses
     * @param specialiizesClasses
     * @return
     */
    protected Map<Class<?>, Class<?>> resolveBeans(
            Set<Class<?>> serviceClasses,
            Set<Class<?>> specialiizesClasses) {
        Map<Class<?>, Class<?>> beanClassDefinition = new HashMap<Class<?>, Class<?>>() ;
        Set<Class<?>> fullClassList = new HashSet<Class<?>>();
        fullClassList.addAll(specialiizesClasses) ;
        fullClassList.addAll(serviceClasses);

        // Each service class maps to the deepest subclass found among all scanned service and
        // specializes classes; with none, it maps to itself.
        for (Class<?> c : serviceClasses) {
            Set<Class<?>> derrivedClasses = ReflectionsHelper.getDerrivedClass(c, fullClassList);
            if (derrivedClasses.size() > 0) {
                ClassHieharchyInformation ci = new ClassHieharchyInformation(c);
                for (Class<?> s : derrivedClasses) {
                    // The weight is the level distance from the service class, e.g. a direct
                    // subclass and a grandchild get different levels, so only two classes at the
                    // same level are treated as a clash.
                    int i = ReflectionsHelper.getClassHierarchy(s, c);
                    ClassHieharchyInformation ci1 = new ClassHieharchyInformation(s);
                    ci1.setWeight(i);

                    // A clash is only resolvable through a SERVICE.OVERRIDE.<service class name>
                    // category with a non-empty Alternative property; without it startup fails.
                    if (ci.isDuplicateSubClass(ci1)) {
                        String serviceOverride = SERVICE_OVERRIDE + c.getName();
                        if (LOG.isDebugEnabled())
                            LOG.debug("Checking " + serviceOverride + " for any class override definition.");
                        Category classOverrideXml = Config.getInstance().getApplicationCategory(serviceOverride);
                        String xmlClassOverride = null;
                        if (classOverrideXml!=null
                                && classOverrideXml.getProperty(ALTERNATIVE) !=null
                                && !StringUtils.isEmpty(classOverrideXml.getProperty(ALTERNATIVE).getString()))  {
                            xmlClassOverride = classOverrideXml.getProperty(ALTERNATIVE).getString();
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("Found an override (Alternative Definition) for: " + c.getName() + " from the xml " + xmlClassOverride);
                            }
                        }
                        else {
                            throw new TaException("Unresolvable Bean Exception, Two or More classes extends a Service Class " + c + " at " + i + " Level.");
                        }

                        try {
                            Class<?> classFromConfig = Class.forName(xmlClassOverride);
                            // The configured class replaces the clashing candidate and is weighed
                            // the same way against the service class.
                            i = ReflectionsHelper.getClassHierarchy(classFromConfig, c);
                            ci1 = new ClassHieharchyInformation(classFromConfig);
                            ci1.setWeight(i);
                        } catch (ClassNotFoundException e) {
                            throw new TaException(e, "An invalid class is defined " + xmlClassOverride + " for " + c.getName());
                        }
                    }
                    ci.addSubChild(ci1);
                }

                ClassHieharchyInformation impl = ci.getImpl();
                // With no implementation chosen, the service class is left out of the result and
                // cannot be looked up.
                if (impl!=null) {
                    beanClassDefinition.put(c, impl.getClazz());
                }
            }
            else {
                beanClassDefinition.put(c, c) ;
            }
        }
        // Keys are service classes, values the class to instantiate; a key may map to itself.
        return beanClassDefinition ;
    }

    /**
     * Creates the instance of the classes.
     */
    protected ImmutableMap<String, InstanceHolder> initializeInstance(Map<Class<?>, Class<?>> override ) {
        if (LOG.isInfoEnabled()) {
            LOG.info("Initializing " + override.size() + " classes");
        }
        ImmutableMap.Builder<String, InstanceHolder> builder = ImmutableMap.builder();
        Map<String, InstanceHolder> map = new HashMap<String, InstanceHolder>();
        // Each class is created by reflection with its no-argument constructor; any failure aborts
        // the whole initialisation as a TaException.
        for (Class<?> c : override.keySet()) {
            String className = c.getName().trim();
            boolean isSame = false;
            try {
                InstanceHolder instanceHolder = null;
                Object newInstance = null;

                // Every key comes from override's own keySet, so this is always true and the else
                // branch is not reached.
                if (override.containsKey(c)) {
                    String classOverrideName = override.get(c).getName().trim();
                    // Instances are stored under the implementation name, checked here against that
                    // name; an implementation shared by several bases gets one instance, and a base
                    // whose implementation is itself is registered once under its own name.
                    if (!map.containsKey(classOverrideName)) {
                        newInstance = Class.forName(classOverrideName).newInstance();
                        instanceHolder = new InstanceHolder(classOverrideName, c, newInstance);
                        map.put(classOverrideName, instanceHolder);
                    } else {
                        newInstance = map.get(classOverrideName).getInstance();
                    }
                    isSame = (classOverrideName.equals(className));
                }
                else {
                    newInstance = Class.forName(className).newInstance();
                }

                // When the implementation differs from the base, the same instance is also
                // registered under the base name, so lookups by either name return one shared
                // object.
                if (!isSame && !map.containsKey(className)) {
                    instanceHolder = new InstanceHolder(className, c, newInstance);
                    map.put(className, instanceHolder);
                }
            } catch (ClassNotFoundException e) {
                throw new TaException(e, "ClassNotFoundException: " + className + " " + e.getMessage());
            } catch (InstantiationException e) {
                throw new TaException(e, "InstantiationException: " + className + " " + e.getMessage());
            } catch (IllegalAccessException e) {
                throw new TaException(e, "IllegalAccessException: " + className + " " + e.getMessage());
            }
        }
        // Keys are fully qualified, trimmed class names as used by getInstance.
        return builder.putAll(map).build();
    }

    /**
     * Validates the class before deploying the build.
     * It checks if the class contains any static methods or not.
     * @param svcClasses
     */
    protected static void validateClasses(Set<Class<?>>... svcClasses) {
        Set<String> message = new HashSet<String>();
        for (Set<Class<?>> set : svcClasses) {
            for (Class<?> c : set) {
                for (Method m : c.getDeclaredMethods()) {
                    // Any declared method whose modifiers include static counts, including methods
                    // the compiler adds; inherited methods are not checked.
                    if (Modifier.toString(m.getModifiers()).contains("static")) {
                        message.add("Class " + c.getName()
                                + " shouldn't contain static method: "
                                + m.getName());
                    }
                }
            }
        }
        // All offending methods across every set are gathered first so one exception lists them
        // all.
        if (message.size() > 0) {
            throw new TaException("An invalid Service class was defined\n"
                    + message.toString());
        }
    }

    /**
     * This method determine what packages to load as defined in the TA configuration.  This is identified by the
     * tag/key of ScanOnStartup under the ApplicationClassesScanning category.  Multiple packages are allowed and should
     * be separated with a comma.
     *
     * @return Set<String>
     */
    protected Set<String> loadPackageFilter() {
        Set<String> packages = new HashSet<String>();
        final Category sysConfig = Config.getInstance().getApplicationCategory(SERVICE_PACKAGE_FILTER);
        Property[] properties = null ;

        if (sysConfig != null) {
            properties = sysConfig.getProperties() ;
        }
        // Only a missing category or property list falls back to the default package; a category
        // without ScanOnStartup yields an empty set.
        if (properties == null) {
            // Nothing configured, fall back to the default package
            packages.add(DEFAULT_PACKAGE);
        } else {
            for (Property p : properties) {
                if (p.getName().equalsIgnoreCase(SCAN_ON_STARTUP)) {
                    String value = p.getString();
                    if (LOG.isDebugEnabled())
                        LOG.debug("Loading package " + value);
                    // Values are split on commas with surrounding whitespace dropped, e.g. "a.b ,
                    // c.d" gives "a.b" and "c.d"; duplicates collapse in the set.
                    String[] names = value.trim().split("\\s*,\\s*");
                    packages.addAll(Arrays.asList(names));
                }
            }
        }
        return packages;
    }

    /**
     * This method determine what packages to load as defined in the TA configuration.  This is identified by the
     * tag/key of <AnnotationName> under the ApplicationClassesScanning category.  Multiple packages are allowed and should
     * be separated with a comma.
     *
     * @param annotation
     *
     * @return Set<String>
     */
    protected Set<String> loadPackageFilter(Class<? extends Annotation> annotation) {
        Set<String> packages = new HashSet<String>();
        final Category sysConfig = Config.getInstance().getApplicationCategory(SERVICE_PACKAGE_FILTER);

        String annotationName = annotation.getSimpleName() ;
        Property[] properties = null ;

        if (sysConfig != null) {
            properties = sysConfig.getProperties() ;
        }
        if (properties != null) {
            for (Property p : properties) {
                // Matching is a case-sensitive substring of the property name, so any name
                // containing the annotation's simple name qualifies, while ScanOnStartup itself is
                // excluded.
                if (!p.getName().equalsIgnoreCase(SCAN_ON_STARTUP) && p.getName().contains(annotationName)) {
                    String value = p.getString();
                    if (LOG.isDebugEnabled())
                        LOG.debug("Loading package " + value);
                    String[] names = value.trim().split("\\s*,\\s*");
                    packages.addAll(Arrays.asList(names));
                }
            }
        }
        return packages;
    }

    /**
     * Searches the class hierarchy for the classes annotated with @Service,
     * indexed from the given class upwards.
     * @param c
     * @return
     */
    static Map<Integer, Class<?>> getBaseServiceClass(Class<?> c) {
        // Index 0 is the nearest annotated class; unannotated classes in between do not use up an
        // index.
        Map<Integer, Class<?>> map = new HashMap<Integer, Class<?>>();
        int ctr = 0;
        // Stops at Object or at a null superclass, so interfaces and primitives return an empty
        // map.
        while(c!=null && c != Object.class) {
            if (c.getAnnotation(Service.class) != null) {
                map.put(ctr++, c) ;
            }
            c = c.getSuperclass();
        }
        return map;
    }

    /**
     * Get a managed instance.
     *
     * @param className
     * @return
     */
    public Object getInstance(String className) {
        try {
            return instanceCache.get(className);
        } catch (ExecutionException e) {
            throw new TaException(e, "Cannot get instance: " + e.getMessage() + " " + className);
        }
    }

    /**
     * Get a managed instance.
     *
     * @param clazz
     * @return
     */
    public Object getInstance(Class<?> clazz) {
        // Lookup is by the class's own name, so a base class resolves to its registered
        // implementation instance.
        return getInstance(clazz.getName());
    }
}
