package com.brivelio.ta.bo;

import com.brivelio.ta.bo.annotation.EntityCustomiser;
import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LoadingUtils;
import com.brivelio.ta.validation.annotations.Validate;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class is responsible for applying custom validation
 * rules to entities of a specific type.
 * For details regarding how to add custom validation rules
 * for an entity see {@link com.brivelio.ta.bo.annotation.EntityCustomiser}
 */
public class EntityCustomiserManager {

    private static final Logger LOG = Logger.getLogger(EntityCustomiserManager.class);

    private static final String SCAN_ON_STARTUP_PROPERTY = "ScanOnStartup";
    protected static final String DEFAULT_PACKAGE = "com.brivelio.entitycustomisers";

    /**
     * Class names of the application to scan used for entity customisers
     */
    protected static final String APPLICATION_CLASSES_SCANNING_APP_CATEGORY = "ApplicationClassesScanning";

    /**
     * Lazily created singleton; getInstance has no synchronization, so two threads calling it
     * first at the same moment may each build an instance and scan twice.
     */
    private static EntityCustomiserManager INSTANCE;

    private static Map<String, List<Method>> entityCustomiserValidationMethodsCache;

    public static EntityCustomiserManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EntityCustomiserManager();
        }

        return INSTANCE;
    }

    /**
     * Scanning runs only when the shared cache is still unset, so a second instance reuses the
     * first one's results.
     */
    private EntityCustomiserManager() {
        if (entityCustomiserValidationMethodsCache==null) {
            initialize();
        }
    }

    /**
     * Replaces the cache with a fresh map before scanning, so calling this again drops earlier
     * entries and rebuilds them.
     */
    void initialize() {
        entityCustomiserValidationMethodsCache = new HashMap<String, List<Method>>();

        Set<Class<?>> entityCustomiserClasses = new HashSet<Class<?>>();

        Set<String> regularPackages = loadPackageFilter();

        Set<String> entityCustomiserPackages = loadPackageFilter(EntityCustomiser.class);

        // An empty set here only happens when ScanOnStartup properties exist but none matched;
        // with no properties at all, the default package is already added.
        if (regularPackages.isEmpty() && LOG.isInfoEnabled()) {
            LOG.info("No packages configured to be scan on startup, EntityCustomisers will be discovered based on default package: " + DEFAULT_PACKAGE);
        }
        entityCustomiserClasses.addAll(LoadingUtils.loadAnnotatedClasses(EntityCustomiser.class, regularPackages, entityCustomiserPackages));

        cacheValidationMethods(entityCustomiserClasses);
    }

    /**
     * Validates that the entity customiser implementations are correct (only static @{@link Validate} methods) and
     * caches a map between entities and @{@link Validate} methods that need to be invoked.
     * @param entityCustomiserClasses the entity customiser classes to check and cache
     */
    private static void cacheValidationMethods(Set<Class<?>> entityCustomiserClasses) {

        Set<String> message = new HashSet<String>();

        for (final Class<?> c : entityCustomiserClasses) {
            for (final Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Validate.class)) {
                    //validate that the method is static
                    if (!Modifier.isStatic(m.getModifiers())) {
                        message.add("Class " + c.getName() + " should only contain static @Validate methods: "
                                + m.getName());
                    } else {
                        Class<?>[] params = m.getParameterTypes();

                        if(params.length != 1) {
                            message.add("Class " + c.getName() + ", @Validate method " + m.getName() + " should accept one parameter");
                            // This break leaves the remaining methods of this class unchecked, so
                            // further faults in the same class surface only after this one is
                            // corrected.
                            break;
                        }

                        Class<?> annotationEntity = c.getAnnotation(EntityCustomiser.class).entity();
                        String entityName = annotationEntity.getName();

                        Class<?> param = params[0];

                        // The parameter must be the annotated entity type or a supertype of it; a
                        // subtype parameter is rejected.
                        if (param.isAssignableFrom(annotationEntity)) {
                            if (entityCustomiserValidationMethodsCache.containsKey(entityName)) {
                                entityCustomiserValidationMethodsCache.get(entityName).add(m);
                            }
                            else {
                                List<Method> validateMethods = new ArrayList<Method>();
                                validateMethods.add(m);
                                entityCustomiserValidationMethodsCache.put(entityName, validateMethods);
                            }
                        }
                        else {
                            message.add("Class " + c.getName() + ", @Validate method " + m.getName()
                                    + " should accept parameter of type " + entityName);
                        }
                    }
                }
            }
        }

        if (message.size() > 0) {
            throw new TaException("An invalid EntityCustomiser class was defined\n" + message.toString());
        }
    }

    /**
     * Get the list of packages/subpackages to scan for POJO EntityCustomisers
     * @return the list of packages
     */
    private Set<String> loadPackageFilter() {
        Set<String> packages = new HashSet<String>();

        Category sysConfig = Config.getInstance().getApplicationCategory(APPLICATION_CLASSES_SCANNING_APP_CATEGORY);
        Property[] properties = null;

        if (sysConfig != null) {
            properties = sysConfig.getProperties();
        }

        if (properties == null) {
            packages.add(DEFAULT_PACKAGE);
        }
        else {
            for (final Property p : properties) {
                if (p.getName().equalsIgnoreCase(SCAN_ON_STARTUP_PROPERTY)) {
                    String value = p.getString();

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Loading package " + value);
                    }
                    // Splits a comma-separated list and trims spaces around each name, e.g. " a.b
                    // , c.d" gives "a.b" and "c.d".
                    String[] names = value.trim().split("\\s*,\\s*");
                    packages.addAll(Arrays.asList(names));
                }
            }
        }
        return packages;
    }

    /**
     * Get the list of packages/subpackages to scan for annotated classes
     * @param annotation Annotation attached to the class
     * @return the list of packages
     */
    private Set<String> loadPackageFilter(Class<? extends Annotation> annotation) {
        Set<String> packages = new HashSet<String>();

        Category sysConfig = Config.getInstance().getApplicationCategory(APPLICATION_CLASSES_SCANNING_APP_CATEGORY);
        String annotationName = annotation.getSimpleName();

        Property[] properties = null;

        if (sysConfig != null) {
            properties = sysConfig.getProperties();
        }

        if (properties != null) {
            for (final Property p : properties) {
                if (!p.getName().equalsIgnoreCase(SCAN_ON_STARTUP_PROPERTY) && p.getName().contains(annotationName)) {
                    String value = p.getString();

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Loading package " + value);
                    }
                    String[] names = value.trim().split("\\s*,\\s*");
                    packages.addAll(Arrays.asList(names));
                }
            }
        }
        return packages;
    }

    /**
     * Returns a list of methods defined in POJO EntityCustomisers for a given type ( and any BO superclasses )
     * @param type The type for which the methods are required
     * @return List of methods defined for that type
     */
    public List<Method> getEntityCustomiserValidationMethodsForEntity(Class<?> type) {
        List<Method> validateMethods = new ArrayList<Method>();

        // Loop from the requested type up to, but not including, Object.class
        for (Class<?> klass = type; klass != Object.class; klass = klass.getSuperclass()) {
            String className = klass.getName();
            if (entityCustomiserValidationMethodsCache.containsKey(className)) {
                validateMethods.addAll(entityCustomiserValidationMethodsCache.get(className));
            }
        }

        return validateMethods;
    }
}
