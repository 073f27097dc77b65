/*
 * Caches reflective lookups of classes for the rest of the program: whether a class carries the
 * Entity annotation, its member methods and fields as resolved by the classmate library, and plain
 * java.lang.reflect fields found by name. Each lookup fills a static ConcurrentHashMap the first
 * time and answers from it afterwards, so results stay fixed for the life of the class loader.
 * Method lookup narrows from all member methods of a class, to those with a given name, to one
 * method whose parameters match exactly or by assignability. Field lookup by name walks the
 * superclass chain, remembering both hits and misses, while separate helpers collect transient,
 * declared or state-bearing fields.
 */
package com.brivelio.ta.reflection;

import com.fasterxml.classmate.MemberResolver;
import com.fasterxml.classmate.ResolvedType;
import com.fasterxml.classmate.ResolvedTypeWithMembers;
import com.fasterxml.classmate.TypeResolver;
import com.fasterxml.classmate.members.ResolvedField;
import com.fasterxml.classmate.members.ResolvedMethod;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.validation.annotations.Validate;
import com.google.common.collect.ImmutableList;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * This class is responsible for scanning classes. It uses the library
 * "classmate" to provide an access to classes information. Extract
 * methods, fields and annotations.
 * 
 */
public final class ClassResolver {
    private static final Logger LOGGER = Logger
            .getLogger(LogUtils.loggerName(ClassResolver.class.getName()));
    /**
     * One resolver is shared by every call, so classmate can reuse the types it has already
     * resolved.
     */
    private final static TypeResolver typeResolver = new TypeResolver();

    /**
     * Filled by addClassType; getMethods, getMethodsAnnotatedForValidation and getField(Object,
     * String) read it, and getResolvedType resolves a class on demand when it is absent.
     */
    private static Map<Class<?>, ResolvedTypeWithMembers> resolvedTypes = new ConcurrentHashMap<Class<?>, ResolvedTypeWithMembers>();
    private static Map<Class<?>, Boolean> classEntityCache = new ConcurrentHashMap<Class<?>, Boolean>();
    /**
     * Keys for this cache and for methodsCache and fieldCache have the form className_memberName,
     * for example com.x.Foo_bar.
     */
    private static Map<String, Boolean> isTransientCache = new ConcurrentHashMap<String, Boolean>(
            24000, 0.9f, 4);
    private static Map<Class<?>, Method[]> classMethods = new ConcurrentHashMap<Class<?>, Method[]>(
            800, 0.9f, 4);
    private static Map<String, Method[]> methodsCache = new ConcurrentHashMap<String, Method[]>(
            24000, 0.9f, 4);
    private static Map<Class<?>, Map<String, Field>> transientFields = new ConcurrentHashMap<Class<?>, Map<String, Field>>(
            800, 0.9f, 4);
    private static Map<Class<?>, Field[]> declaredFieldsCache = new ConcurrentHashMap<Class<?>, Field[]>(
            800, 0.9f, 4);
    private static Map<Class<?>, Field[]> allAdaptiveDataFieldsCache = new ConcurrentHashMap<Class<?>, Field[]>(
            800, 0.9f, 4);
    private static Map<String, Field> fieldCache = new ConcurrentHashMap<String, Field>(
            24000, 0.9f, 4);
    /**
     * Records lookups that found no field, keyed and valued by the same className_fieldName
     * string, so a repeated miss skips the superclass walk.
     */
    private static Map<String, String> missingFieldCache = new ConcurrentHashMap<String, String>(
            200, 0.9f, 4);
    
    /**
     * Only static members exist, so no instance is ever created.
     */
    private ClassResolver() {
    }

    /**
     * Returns the live cache map itself, so callers see later additions and can change it.
     */
    public static Map<Class<?>, Boolean> getClassesScanned() {
        return classEntityCache;
    }

    /**
	 * @param clazz
	 * @param propertyName
	 * @return Should be true when the field declaration is not found.
	 */
	public static boolean isFieldTransient(Class<?> clazz, String propertyName) {
		// Only the class's own declared fields are checked; a property declared on a superclass is
		// not found here and is reported as transient.
		final String key = clazz.getName() + "_" + propertyName;
		boolean isTransient = false;
		if (isTransientCache.containsKey(key)) {
			isTransient = isTransientCache.get(key);
		} else {
			Field field = null;
			try {
				field = clazz.getDeclaredField(propertyName);
			} catch (SecurityException e) {
				// A SecurityException leaves the result false, and that false is cached like any
				// other answer.
				LOGGER.debug("SecurityException: " + e.getMessage());
			} catch (NoSuchFieldException e) {
				isTransient = true;
			}
			if (field != null && field.getAnnotation(Transient.class) != null) {
				isTransient = true;
			}

			// The answer is cached even when it came from a missing field, so later calls never
			// retry the reflection.
			isTransientCache.put(key, isTransient);
		}
		return isTransient;
	}

    public static void addClassType(Class<?> clazz) {
        // The entity flag is computed only once per class, but the member resolution below runs on
        // every call and replaces any earlier entry.
        if (classEntityCache.get(clazz) == null) {
            Boolean isAnnotationPresent = clazz.isAnnotationPresent(Entity.class);
            classEntityCache.put(clazz, isAnnotationPresent);
        }
        ResolvedType type = typeResolver.resolve(clazz, new Type[] {});
        MemberResolver memberResolver = new MemberResolver(typeResolver);
        // Null filter and annotation configuration arguments are passed for members and
        // annotations.
        ResolvedTypeWithMembers typeWithMembers = memberResolver.resolve(type,
                null, null);
        resolvedTypes.put(clazz, typeWithMembers);
    }

    public static boolean isEntity(Class<?> clazz) {
        // Two threads can both miss and compute the flag; both store the same value, so the race
        // is harmless.
        if (classEntityCache.get(clazz) == null) {
            Boolean isAnnotationPresent = clazz.isAnnotationPresent(Entity.class);
            classEntityCache.put(clazz, isAnnotationPresent);
            return isAnnotationPresent;
        } else {
            return classEntityCache.get(clazz);
        }
    }

    public static boolean isEntity(Object bo) {
        return isEntity(bo.getClass());
    }

    public static Method[] getMethods(Class<?> clazz) {
        Method[] definedMethods = classMethods.get(clazz);
        if (definedMethods == null) {
            // Makes sure the resolved type is present before getResolvedType reads it.
            if (resolvedTypes.get(clazz) == null) {
                addClassType(clazz);
            }
            ResolvedTypeWithMembers resolvedTypeWithMembers = getResolvedType(clazz);
            ResolvedMethod[] memberMethods = resolvedTypeWithMembers.getMemberMethods();
            ImmutableList.Builder<Method> builder = ImmutableList.<Method>builder();
            for (ResolvedMethod m : memberMethods) {
                builder.add(m.getRawMember());
            }
            // A class with no member methods gets a fresh zero-length array, and that empty array
            // is cached like any other result.
            if (memberMethods.length > 0) {
                definedMethods = builder.build().toArray(new Method[memberMethods.length]);
            } else {
                definedMethods = new Method[0];
            }
            classMethods.put(clazz, definedMethods);
        }
        return definedMethods;
    }

	private static Method[] getMethods(Class<?> clazz, String methodName) {
        // Null arguments yield null rather than an empty array, and nothing is cached for them.
        if ((clazz == null) || (methodName == null)) {
            return null;
        }
        String cacheKey = clazz.getName() + "_" + methodName;
        Method[] methods = methodsCache.get(cacheKey);
        if (methods == null) {
            // Filters the class's full cached method list by name, so overloads all land in one
            // array in classmate's order.
            Method[] classMethods = getMethods(clazz);
            ImmutableList.Builder<Method> builder = new ImmutableList.Builder<Method>();
            for (Method m : classMethods) {
                if (m.getName().equals(methodName)) {
                    builder.add(m);
                }
            }
            ImmutableList<Method> build = builder.build();
            if (build.size() > 0) {
                methods = build.toArray(new Method[build.size()]);
            } else {
                methods = new Method[0];
            }
            methodsCache.put(cacheKey, methods);
        }
        return methods;
    }

    /**
     * <p>
     * We have to get only the method which has exactly same the same parameter
     * list expected by the method or the method accepting the parameter that is
     * the super type to the param
     * </p>
     * 
     * @param ownerClass
     * @param methodName
     * @param parameterTypes
     * @return unique method with same name and parameters
     */
    public static Method getUniqueMethod(Class<?> ownerClass, String methodName,
            Class<?>... parameterTypes) {
        Method[] definedMethods = getMethods(ownerClass, methodName);
        // A null parameterTypes array is treated as a request for a no-argument method.
        Class<?>[] paramTypes = parameterTypes != null ? parameterTypes : new Class<?>[] {};
        Method method = findMethodWithExactParameterList(methodName, definedMethods, paramTypes);
        if (method == null) {
            // Falls back to assignability when no exact match exists: passing ArrayList.class
            // finds foo(List) because List.isAssignableFrom(ArrayList) holds. There is no boxing,
            // so Integer.class does not match an int parameter.
            method = findMethodWithCompatibleParameterList(methodName, definedMethods, paramTypes);
        }
        return method;
    }

    static Method findMethodWithExactParameterList(String methodName, Method[] definedMethods,
            Class<?>[] paramTypes) {
        Method found = null;
        // Returns the first match in array order; with exact parameter types at most one method of
        // a class can match anyway.
        for (Method method : definedMethods) {
            if (method.getName().equals(methodName) && Arrays.equals(paramTypes, method.getParameterTypes())) {
                found = method;
                break;
            }
        }

        return found;
    }

    static Method findMethodWithCompatibleParameterList(String methodName, Method[] definedMethods,
            Class<?>[] paramTypes) {
        Method found = null;
        // If several overloads accept the passed types, the first one in array order wins, not the
        // most specific.
        for (Method method : definedMethods) {
            if (method.getName().equals(methodName) &&
                    isListOfParametersCompatibleWithMethodDeclaration(paramTypes, method)) {
                found = method;
                break;
            }
        }
        return found;
    }

    static boolean isListOfParametersCompatibleWithMethodDeclaration(Class<?>[] passedParrameters,
            Method method) {
        Class<?>[] methodDeclaredParameters = method.getParameterTypes();
        boolean result = true;
        // Counts must match, so varargs methods are not expanded; two empty lists are compatible.
        if (passedParrameters.length != methodDeclaredParameters.length) {
            result = false;
        } else {
            int size = passedParrameters.length;
            // The loop stops at the first parameter that cannot receive the passed type.
            for (int idx = 0; idx < size && result == true; idx++) {
                Class<?> passedParamter = passedParrameters[idx];
                Class<?> methodParameter = methodDeclaredParameters[idx];
                if (!methodParameter.isAssignableFrom(passedParamter)) {
                    result = false;
                }
            }
        }
        return result;
    }

    public static List<Method> getMethodsAnnotatedForValidation(Class<?> type) {
        List<Method> methods = new ArrayList<Method>();
        Class<?> klass = type;
        // The walk goes up the superclass chain and stops on reaching Object.class, which is not
        // itself scanned.
        while (klass != Object.class) {
            if (resolvedTypes.get(klass) == null) {
                addClassType(klass);
            }
            ResolvedTypeWithMembers resolvedTypeWithMembers = getResolvedType(klass);
            ResolvedMethod[] memberMethods = resolvedTypeWithMembers.getMemberMethods();
            for (ResolvedMethod m : memberMethods) {
                Method method = m.getRawMember();
                // Resolved members of a subclass already include inherited methods, so the same
                // method reappears at each superclass level; the duplicate check keeps only the
                // first copy, the one seen while scanning the lowest class.
                if (method.isAnnotationPresent(Validate.class) && !isMethodOnMethodList(method, methods)) {
                    methods.add(method);
                }
            }
            klass = klass.getSuperclass();
        }
        return methods;
    }

    private static boolean isMethodOnMethodList(Method method, List<Method> methods) {
        for (Method m : methods) {
            Method existingMethod = m;
            // Methods count as equal when name, return type and exact parameter classes all match;
            // the declaring class is ignored.
            if (method.getName().equals(existingMethod.getName()) && method.getReturnType().equals(existingMethod.getReturnType())) {
                Class<?>[] params1 = method.getParameterTypes();
                Class<?>[] params2 = existingMethod.getParameterTypes();
                if (params1.length == params2.length) {
                    boolean sameParams = true;
                    for (int i = 0; i < params1.length; i++) {
                        if (params1[i] != params2[i]) {
                            sameParams = false;
                            break;
                        }
                    }
                    if (sameParams) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * @param object
     * @param fieldName
     * @return Field or null
     */
    public static Field getField(Object object, String fieldName) {
        Class<? extends Object> objectClazz = object.getClass();
        ResolvedTypeWithMembers resolvedTypeWithMembers = getResolvedType(objectClazz);
        ResolvedField[] memberFields = resolvedTypeWithMembers.getMemberFields();
        for (ResolvedField field : memberFields) {
            if (field.getName().equals(fieldName)) {
                // Turns off access checks on the shared Field object itself, so every later user
                // of this Field also gets access.
                if (!field.getRawMember().isAccessible()) {
                    field.getRawMember().setAccessible(true);
                }

                return field.getRawMember();
            }
        }

        // Reached when no resolved member field has the name; only transient fields declared
        // directly on the object's class are tried next.
        return getFieldFromTransientCache(objectClazz, fieldName);
    }

    protected static Field getFieldFromTransientCache(Class<?> objectClazz, String fieldName) {
        Map<String, Field> transFields = transientFields.get(objectClazz);
        if (transFields == null) {
            // The map is filled before it is registered, so a concurrent caller sees it only when
            // complete. It is not changed after registration.
            transFields = new HashMap<String, Field>();
            Field[] fields = objectClazz.getDeclaredFields();
            for (Field f : fields) {
               // Only transient fields are kept, and a transient field whose type is the
               // WorkspaceClientImpl class is left out, so it is never returned by name.
               if (Modifier.isTransient(f.getModifiers()))
                    if (!f.getType().getName()
							.equals("com.brivelio.ta.persistence.resources.WorkspaceClientImpl")) {
						transFields.put(f.getName(), f);
					}
            }
            // Two threads may each build and register a map for the same class; the maps hold the
            // same fields, so whichever is stored last is equivalent.
            transientFields.put(objectClazz, transFields);
        }

        return transFields.get(fieldName);
    }

    public static Field getField(Class<?> clazz, String fieldName) {
        // Unlike getField(Object, String), this finds the field through findField and does not
        // make it accessible.
        return findField(clazz, fieldName) ;
    }

    public static Field findField(Class<?> declaringType, String fieldName) {
        if (declaringType == null || fieldName == null) {
            return null;
        }
        String cacheKey = declaringType.getName() + "_" + fieldName;
        Field field = fieldCache.get(cacheKey);
        if (field == null && ! missingFieldCache.containsKey(cacheKey)) {
            Class<?> currentClass = declaringType;
            // Example: for class B extending A with field x declared on A, B.getDeclaredField
            // throws, the loop moves to A and finds it, and B_x is cached pointing at A's field.
            while (field == null && currentClass != null) {
                try {
                    field = currentClass.getDeclaredField(fieldName);
                } catch (NoSuchFieldException | SecurityException e) {
                    // A SecurityException is treated like a missing field, so the search continues
                    // in the superclass.
                    currentClass = currentClass.getSuperclass();
                }
            }
            if (field != null) {
                fieldCache.put(cacheKey, field);
            } else {
                // A miss is remembered so the next call for the same key returns null at once.
                missingFieldCache.put(cacheKey, cacheKey);
            }
        }
        return field;
    }

    public static Field getField(Object obj, String fieldName, boolean throwExceptionIfFieldNotFound) throws NoSuchFieldException {
        return getField(obj.getClass(), fieldName, throwExceptionIfFieldNotFound);
    }

    public static Field getField(Class<?> clazz, String fieldName, boolean throwExceptionIfFieldNotFound) throws NoSuchFieldException {
        Field f = getField(clazz, fieldName);
        // The exception is thrown only on request; with the flag false a missing field yields
        // null.
        if (f == null && throwExceptionIfFieldNotFound) {
            throw new NoSuchFieldException("Field: " + fieldName + ", from: "
                    + clazz.getName() + " not found");
        }
        return f;

    }
    private static ResolvedTypeWithMembers getResolvedType(Class<?> clazz) {
        ResolvedTypeWithMembers resolvedTypeWithMembers = resolvedTypes.get(clazz);
        // Resolves and registers the class on first use so callers never see a missing entry.
        if (resolvedTypeWithMembers == null) {
            addClassType(clazz);
            resolvedTypeWithMembers = resolvedTypes.get(clazz);
        }
        return resolvedTypeWithMembers;
    }


    public static Field[] getDeclaredFields(Class<?> clazz) {
        // Every caller gets the same cached array instance, in whatever order getDeclaredFields
        // returned.
        if (declaredFieldsCache.get(clazz) == null) {
            declaredFieldsCache.put(clazz, clazz.getDeclaredFields());
        }
        return declaredFieldsCache.get(clazz);
    }

	/**
	 * @param clazz
	 * @param fieldName
	 * @param annotation
	 * @return null if annotation not found
	 */
	public static <T extends Annotation> T getAnnotation(Class<?> clazz, String fieldName, Class<T> annotation) {
		// Because lookup goes through findField, a field inherited from a superclass is checked
		// too.
		Field f = getField(clazz, fieldName);
		if (f != null) {
			return f.getAnnotation(annotation);
		}
		return null;
	}

    public static boolean isAnnotationPresentInTheField(Class<?> clazz,
            String fieldName, Class<? extends Annotation> annotation) {
        // A null fieldName also yields false, since findField returns null for it.
        if (clazz == null || annotation == null) {
            return false;
        }
        Field field = getField(clazz, fieldName);
        return (field != null && field.getAnnotation(annotation) != null);
    }

    public static Collection<Field> getAllFieldsFrom(Class<?> clazz) {
        Collection<Field> result = new ArrayList<>();
        Class<?> i = clazz;
        // Fields come from the class first and then from each superclass in turn; a null class
        // gives an empty collection, and nothing here is cached.
        while (i != null && i != Object.class) {
            result.addAll(Arrays.asList(i.getDeclaredFields()));
            i = i.getSuperclass();
        }
        return Collections.unmodifiableCollection(result);
    }

    public static Field[] getAllFieldsForAdaptiveDataClass(Class<?> clazz) {
        // The first call computes and stores the array; later calls for the same class return that
        // same array.
        if (allAdaptiveDataFieldsCache.get(clazz) == null) {
            Collection<Field> allFields = getAllADFieldsFrom(clazz);
            Field[] fields = allFields.toArray(new Field[allFields.size()]);
            allAdaptiveDataFieldsCache.put(clazz, fields);
        }
        return allAdaptiveDataFieldsCache.get(clazz);
    }

    private static Collection<Field> getAllADFieldsFrom(Class<?> clazz) {
        Collection<java.lang.reflect.Field> result = new ArrayList<java.lang.reflect.Field>();
        Class<?> i = clazz;
        while (i != null && i != Object.class) {
            Field[] fields = i.getDeclaredFields();
            for (java.lang.reflect.Field field : fields) {
                // Transient fields are kept here; only synthetic, static and final fields are left
                // out.
                if (doesFieldContributeToADState(field)) {
                    result.add(field);
                }
            }
            i = i.getSuperclass();
        }
        return Collections.unmodifiableCollection(result);
    }

    private static boolean doesFieldContributeToADState(Field field) {
        int modifiers = field.getModifiers();
        // A field counts as instance state unless it is compiler-generated, static or final.
        return !field.isSynthetic() && !java.lang.reflect.Modifier
                .isStatic(modifiers) && !java.lang.reflect.Modifier
                .isFinal(modifiers);
    }
}
