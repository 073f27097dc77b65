package com.brivelio.ta.reflections;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.transaction.TransactionException;
import com.brivelio.ta.util.LocalizedMessage;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.reflections.Reflections;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.util.FilterBuilder;

/**
 * Helper methods for the Java Reflections library project
 */
public final class ReflectionsHelper {

    final static Logger logger = Logger.getLogger(ReflectionsHelper.class);

    private ReflectionsHelper() {
        // Prevent construction
    }

    /**
     * Determine up to what depth fromClass is derrived from toClass
     *
     * @param fromClass the class to calculate the hierarchy derrivation from.
     * @param toClass the class to calculate the hierarchy derrivation to.
     * @return the depth which fromClass is derrived from toClass.
     */
    public static int getClassHierarchy(Class<?> fromClass, Class<?> toClass) {
        // Counts superclass steps from fromClass up to toClass. A class passed as its own toClass
        // gives 0. If toClass is never reached, or is an interface, the loop runs off the top of
        // the hierarchy and returns the full depth. For example, a class extending Object directly
        // gives 1 against Object, and 1 again against any unrelated class.
        int classHierarchy = 0;
        while (fromClass != null && fromClass.equals(toClass) == false) {
            classHierarchy++;
            fromClass = fromClass.getSuperclass();
        }
        return classHierarchy;
    }

    /**
     * Fetch a list of all class types that have a particular annotation.
     *
     * @param packages      A set of packages (or individual classes) that contain
     *                      classes to be searched. If individual classes are specified in this set, they will be added
     *                      to the returned set. If point to level directories, a recursive search is done.
     * @param include       A string regular express that matches the classes to be
     *                      included.
     * @param exclude       A string regular expression that matches all classes not to
     *                      be included in the found class set.
     * @param classTypeToIn The annotation class type.
     * @return A set of all classes types (and their sub-types) that have the
     * annotation {@link classTypeToIn}.
     */
    public static Set<Class<?>> getClassTypesWithAnnotation(Set<String> packages,
                                                            String include, String exclude,
                                                            Class<? extends Annotation> classTypeToIn) {
        Reflections reflections;

        // The results from every package are merged into one set, so a class found under two
        // overlapping package statements still appears only once.
        Set<Class<?>> classTypeToInSet = new HashSet<Class<?>>();

        for (String packageName : packages) {
            // Each package statement gets its own Reflections instance and classpath scan, so the
            // cost grows with the number of entries in packages.
            reflections = getReflectionsFromClassStatement(packageName, include, exclude);
            classTypeToInSet.addAll(reflections.getTypesAnnotatedWith(classTypeToIn));
        }

        return classTypeToInSet;
    }

    /**
     * Fetch a list of all class types that have a particular annotation.
     *
     * @param reflections A Reflections object that is scanning the packages
     *                    containing the class
     * @param classTypeToIn The annotation class type.
     * @return A set of all classes types (and their sub-types) that have the
     * annotation {@link classTypeToIn}.
     */
    public static Set<Class<?>> getClassTypesWithAnnotation(Reflections reflections,
                                                            Class<? extends Annotation> classTypeToIn) {
        return reflections.getTypesAnnotatedWith(classTypeToIn);
    }

    /**
     * Fetch a list of all class types
     * that have a particular annotation.
     * 
     * Only classes in the filtered set will be searched.
     * 
     * @param packages
     *          A set of packages (or individual classes) that contain classes to be
     *          searched. If individual classes are specified in this set, they will
     *          be added to the returned set. If directories or package names, a
     *          recursive search will be done.
     * @param include
     *          A string regular express that matches the classes to be included.
     * @param exclude
     *          A string regular express that matches the classes not to be
     *          included.
     * @param classTypeToIn
     *          The annotation class types.
     * @return A map from each annotation class type to the set of classes types
     *         that have that annotation.
     */
    public static Map<Class<? extends Annotation>, Set<Class<?>>> getClassTypesWithAnnotation(
            Set<String> packages, String include, String exclude,
            List<Class<? extends Annotation>> classTypeToIn) {
        Reflections reflections;
        Map<Class<? extends Annotation>, Set<Class<?>>> classMap;

        // If an annotation is searched in several packages, the sets found in each package are
        // merged into one entry. The order of packages depends on
        // the Set implementation the caller passes.
        classMap = new HashMap<Class<? extends Annotation>, Set<Class<?>>>();
        for (String pack : packages) {
            reflections = getReflectionsFromClassStatement(pack, include, exclude);
            Iterator<Class<? extends Annotation>> it = classTypeToIn.iterator();
            while (it.hasNext()) {
                Class<? extends Annotation> cls = it.next();
                if (classMap.containsKey(cls) == false) {
                    classMap.put(cls, new HashSet<Class<?>>());
                }
                classMap.get(cls).addAll(reflections.getTypesAnnotatedWith(cls));
            }
        }

        return classMap;
    }

    /**
     * Fetch the class type the derrives from a specified class type.
     *
     * @param cls The class that the class types returned derive from.
     * @param clsSet The class type set from which the derrived classes types are
     *               found from.
     * @return The set of class types derrived from the cls parameter.
     */
    public static Set<Class<?>> getDerrivedClass(Class<?> cls, Set<Class<?>> clsSet) {
        Set<Class<?>> set = new HashSet<Class<?>>();

        for (Class<?> currentClass : clsSet) {
            // The class itself is excluded, so only strict subtypes are returned. Interfaces and
            // implementing classes count, because isAssignableFrom is used rather than the
            // superclass chain.
            if (cls.isAssignableFrom(currentClass) && !cls.equals(currentClass)) {
                set.add(currentClass);
            }
        }

        return set;
    }

    /**
     * Fetch the Ref library object that handles the required search.
     *
     * @param classStatement the statement string
     * @param include A regular expression used to include like class names or
     *                packages.
     * @param exclude A regular expression used to exclude like class names or
     *                packages
     * @param filterAll Compared against whether the class statement ends in a
     *                  wildcard ('.*'); when they agree, the filtered search is used.
     * @return The Reflections object from which the search should be done from.
     * <p>
     * If the filtered search is used then the Reflections object will search the
     * packages and sub-packages defined in <code>classStatement</code>, applying
     * the include and exclude expressions. The include or exclude parameters
     * should not include any period characters, i.e. '.'
     * </p>
     * <p>
     * Otherwise the Reflections object is created for <code>classStatement</code>
     * with any '.*' removed. The include and exclude regular expression
     * parameters are ignored.
     * </p>
     */
    public static Reflections getReflectionsFromClassStatement(String classStatement,
                                                               String include, String exclude, boolean filterAll) {
        Reflections reflections;

        FilterBuilder filterBuilder;

        String packageName;

        reflections = null;
        ConfigurationBuilder configurationBuilder = null;
        filterBuilder = null;

        // Unlike the three-argument overload, the filtered branch is taken when the wildcard test
        // equals filterAll. With filterAll false, a plain package name gets the filtered search
        // and a '.*' statement gets the plain one.
        if (classStatement.matches(".*\\.\\*$") == filterAll) {
            // Dots are escaped so the package prefix matches literally inside the include and
            // exclude regular expressions. For example, "com.a.*" becomes "com\.a\.*", where the
            // '*' repeats the escaped dot, and include "Foo.*" gives "com\.a\.*Foo.*".
            packageName = classStatement.replace(".", "\\.");

            configurationBuilder = new ConfigurationBuilder()
                    .addUrls(ClasspathHelper.forPackage(StringUtils.removeEnd(classStatement, ".*")));

            filterBuilder = new FilterBuilder();

            // An empty or null include or exclude adds no rule, so with both empty every input
            // under the URLs is scanned.
            if (StringUtils.isEmpty(include) == false) {
                filterBuilder.include(packageName + include);
            }

            if (StringUtils.isEmpty(exclude) == false) {
                filterBuilder.exclude(packageName + exclude);
            }
            configurationBuilder.filterInputsBy(filterBuilder);
            reflections = new Reflections(configurationBuilder);

        } else {
            // Only a trailing ".*" is meaningful here, but replace removes every occurrence of
            // ".*" in the statement.
            packageName = classStatement.replace(".*", "");
            reflections = new Reflections(packageName);
        }

        return reflections;
    }

    /**
     * Fetch the Reflections object that handles the required
     * search.
     *
     * @param classStatement The statement string
     * @param include        A regular expression used to include like class names or
     *                       packages.
     * @param exclude        A regular expression used to exclude like class names or
     *                       packages
     * @return The Reflections object from which the search should be done from.
     * <p>
     * If <code>classStatement</code> ends in '.*' then the Reflections
     * object will search the packages and sub-packages defined in
     * <code>classStatement</code>. The include or exclude parameters should not
     * include any period characters, i.e. '.'
     * </p>
     * <p>
     * Otherwise the Reflections object will search what is defined in
     * <code>classStatement</code>.
     * The include and exclude regular expression parameters are ignored.
     * </p>
     */
    public static Reflections getReflectionsFromClassStatement(String classStatement,
                                                               String include, String exclude) {
        Reflections reflections;

        FilterBuilder filterBuilder;

        String packageName;

        reflections = null;
        ConfigurationBuilder configurationBuilder = null;
        filterBuilder = null;

        // The regular expression needs the statement to end with a literal ".*". For example,
        // "com.a.*" matches and "com.a" does not.
        if (classStatement.matches(".*\\.\\*$")) {
            // Full package statement.
            packageName = classStatement.replace(".", "\\.");

            configurationBuilder = new ConfigurationBuilder()
                    .addUrls(ClasspathHelper.forPackage(StringUtils.removeEnd(classStatement, ".*")));

            filterBuilder = new FilterBuilder();

            if (StringUtils.isEmpty(include) == false) {
                filterBuilder.include(packageName + include);
            }

            if (StringUtils.isEmpty(exclude) == false) {
                filterBuilder.exclude(packageName + exclude);
            }
            configurationBuilder.filterInputsBy(filterBuilder);
            reflections = new Reflections(configurationBuilder);

        } else {
            packageName = classStatement.replace(".*", "");
            reflections = new Reflections(packageName);
        }

        return reflections;
    }

    /**
     * Create an instance of the given {@link classToInstantiate}.
     *
     * @param classToInstantiate The class type to instantiate.
     * @return The instance of {@link classToInstantiate}.
     * <p>
     * An exception is thrown If this method fails.
     * </p>
     */
    public static Object instantiateClass(Class<?> classToInstantiate) {
        Class<?> enclosingClass;
        Object obj;

        Constructor<?> ctr;
        Object[] params;

        enclosingClass = null;
        obj = null;
        params = null;

        try {
            // Nested classes are built by first creating an instance of the enclosing class,
            // recursively, so each outer level must itself be instantiable through this method.
            enclosingClass = classToInstantiate.getEnclosingClass();
            if (enclosingClass != null) {
                Object outerClass = instantiateClass(enclosingClass);
                // The member class is looked up on the outer instance's class. Anonymous or local
                // classes are not declared members, so no match is found and null is returned
                // without an exception.
                Class<?>[] all = outerClass.getClass().getDeclaredClasses();
                Constructor<?> con = null;
                for (Class<?> c : all) {
                    if (!Modifier.isStatic(c.getModifiers())) {
                        if (c.equals(classToInstantiate)) {
                            // inner classes take the outer instance as constructor argument
                            con = c.getDeclaredConstructor(outerClass.getClass());
                            // Accessibility is forced so that private constructors work, then
                            // restored to its previous value after the call.
                            boolean accessible = con.isAccessible();
                            con.setAccessible(true);
                            obj = con.newInstance(outerClass);
                            con.setAccessible(accessible);
                            break;
                        }
                    } else {
                        if (c.equals(classToInstantiate)) {
                            con = c.getDeclaredConstructor();
                            boolean accessible = con.isAccessible();
                            con.setAccessible(true);
                            obj = con.newInstance();
                            con.setAccessible(accessible);
                            break;
                        }
                    }
                }
            } else {
                // A top-level class needs a no-argument constructor. Otherwise
                // NoSuchMethodException leads to the localized failure below.
                ctr = classToInstantiate.getDeclaredConstructor();
                boolean accessible = ctr.isAccessible();
                ctr.setAccessible(true);
                obj = ctr.newInstance();
                ctr.setAccessible(accessible);
            }
        } catch (Exception ex) {
            logger.fatal("Failed to instantiate class : " + classToInstantiate.getName(), ex);
            // Any failure, including one in the recursive outer instantiation, is logged at fatal
            // level. It is then rethrown as a TaException that carries the class name and the
            // cause message.
            params = new Object[2];
            params[0] = classToInstantiate.getName();
            params[1] = ex.getMessage();
        }

        if (params != null) {
            throw new TaException(new LocalizedMessage("IMPOSSIBLE_TO_INSTANTIATE_LISTENER_CLASS", params));
        } else {
            return obj;
        }
    }

    /**
     * Returns the first type argument of the nearest parameterized superclass, walking up from the
     * given class. For example, for a class extending Base<Foo>, which in turn extends Object, the
     * result is Foo.
     */
    public static Type getEntityListenerGenericType(Class<?> taEntityListenerClass) {
        Type superClass;
        Type[] allClassFields;

        Type baseClass = null;
        Type actualBaseClass = null;
        Class<?> aCls;

        aCls = taEntityListenerClass;
        superClass = aCls.getGenericSuperclass();
        while (superClass != null) {
            // the first parameterized superclass supplies the type argument
            if (superClass instanceof ParameterizedType) {
                allClassFields = ((ParameterizedType) superClass).getActualTypeArguments();
                baseClass = allClassFields[0];
                break;

            } else {
                // The walk ends when the generic superclass is null, that is when Object is
                // reached.
                aCls = aCls.getSuperclass();
                superClass = aCls.getGenericSuperclass();
            }
        }

        // A null superclass here means no parameterized ancestor was found, which is reported as a
        // TransactionException.
        if (superClass == null) {
            // Listener must subclass either EntityListener or TransactionListener
            Object[] args = new Object[1];
            args[0] = taEntityListenerClass.getName();
            throw new TransactionException(new LocalizedMessage("LISTENER_MUST_EXTEND_ENTITYLISTENER_OR_TRANSACTIONLISTENER", args));
        }

        actualBaseClass = baseClass;
        return actualBaseClass;
    }

}
