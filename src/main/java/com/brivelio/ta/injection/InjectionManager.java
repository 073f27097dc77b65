package com.brivelio.ta.injection;

import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.kernel.TaDependencyException;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.reflection.ClassResolver;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Fills annotated fields with instances from InstanceManager, checking each container class's
 * dependency tree once and caching the result.
 */
public class InjectionManager {

	private static final Logger LOG = Logger.getLogger(InjectionManager.class); 	

	
	/**
	 * Cache of the dependency information, keyed by the container class name.
	 */
	private static final Map<String,Map<String,Class<?>>> DEPENDENCY_CACHE = new ConcurrentHashMap<String,Map<String,Class<?>>>();
	
	private Map<String,Class<?>> dependencyInformation;


	protected InjectionManager(final Object container) {
		if (container == null) {
			throw new TaException("Cannot Inject fields to a null object.");
		}
		final Class<? extends Object> clazz = container.getClass();
		String className = clazz.getName();
		
		// No injection into entity class instance.
		if(clazz.getAnnotation(Entity.class) != null) {
			throw new TaException("Cannot inject Service Classes into Entity classes.");
		}
		
		// The check and the put are separate steps, so two threads can both load the same tree;
		// the later put wins with equal content.
		if (!DEPENDENCY_CACHE.containsKey(className)) {
			dependencyInformation = new HashMap<String,Class<?>>();
			// The field must be assigned before this call, because loadDependencyTree writes into
			// it through getDependencyInformation.
			loadDependencyTree(container,this);
			DEPENDENCY_CACHE.put(className,dependencyInformation);
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Getting class dependency information of: " + className + " from the cache.");
			}
			dependencyInformation = DEPENDENCY_CACHE.get(className);
		}
	}


	/**
	 * Overall method to decide if the field should be injection.
	 *
	 * @param field
	 * @return
	 */
	public static boolean useBrivelioLegacyFieldInjection(final Field field) {
		// Either annotation counts, so the deprecated Inject still triggers injection.
		return (field.getAnnotation(BrivelioLegacyInject.class) != null ||
				field.getAnnotation(Inject.class) != null);
	}


	/**
	 *
	 * @param container the object we want to inject the field declarations into
	 */
	public static void inject(final Object container) {
		inject(container, null);
	}


	/**
	 *
	 * @param container the object we want to inject the field declarations into
	 * @param mngr the injection manager we use to contain all the data required for doing the injection
	 */
	public static void inject(final Object container, final InjectionManager mngr) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Performing Injection on: " + container);
		}

		InjectionManager manager = mngr;
		if (mngr == null) {
			// A fresh manager reuses the cached dependency tree when the class was seen before.
			manager = new InjectionManager(container);
		}


		injectInternal(container,manager);
	}

	/**
	 * The Internal Logic for performing the injection into the fields
	 * @param container
	 * @param manager
	 */
	static void injectInternal(Object container, InjectionManager manager) {
		Class<?> clazz = container.getClass();
		// Walks superclasses so annotated fields declared in a parent class are injected too.
		while (clazz != null && clazz != Object.class) {
			Field[] fields = ClassResolver.getDeclaredFields(clazz);
			for (Field field : fields) {
				if (useBrivelioLegacyFieldInjection(field)) {

					final Class<?> type = field.getType();

					final String key = type.getName();

					/*
					 * Only inject types that were recorded when the dependency tree was loaded
					 */
					if (manager.getDependencyInformation().containsKey(key)) {
						try {
							/*
							 * Allowable external types are not instantiated here
							 */
							if (!manager.isAllowableExternalType(type)) {
								final Object newInstance = InstanceManager.getInstance().getInstance(type);
								// The new instance is filled before it is set into the field, so
								// the field never holds a half-injected object.
								injectInternal(newInstance, manager);
								injectInstanceIntoField(container, field, newInstance);
							}
						} catch (ClassNotFoundException e) {
							throw new TaException(e,"ClassNotFoundException: " + e.getMessage());
						} catch (IllegalAccessException e) {
							throw new TaException(e,"IllegalAccessException: " + e.getMessage());
						} catch (StackOverflowError e){
							throw new TaDependencyException(e,"Circular Dependency Detected. Check Type: " + type);
						}

					}
				}
			}
			/*
			 * Move up the inheritance hierarchy
			 */
			clazz = clazz.getSuperclass();
		}
	}


	/**
	 * Static method to perform the actual injection
	 * @param objectContainer
	 * @param field
	 * @param instance
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 */
	static synchronized void injectInstanceIntoField(Object objectContainer, Field field, Object instance) throws ClassNotFoundException, IllegalAccessException {
		final boolean currentAccessiblity = field.isAccessible();

		field.setAccessible(true);
		field.set(objectContainer, instance);
		// Restores the previous flag so this call leaves the Field's accessibility as it found it.
		field.setAccessible(currentAccessiblity);

	}

	/**
	 * Load the class and sub class information into the injector
	 * note that all this information is keyed by name, as we are also
	 * collecting information for external
	 *
	 * @param classContainer
	 * @param injectionManager
	 */
	void loadDependencyTree(Object classContainer,final InjectionManager injectionManager) {

		Class<?> clazz = classContainer instanceof Class ? (Class<?>) classContainer : classContainer.getClass();
		// The container's own class is recorded first, so a field of that type is reported as a
		// possible circular dependency.
		injectionManager.getDependencyInformation().put(clazz.getName(), clazz);
		while (clazz != null && clazz != Object.class) {

			final Field[] fields = clazz.getDeclaredFields();

			for (final Field field : fields) {

				if (useBrivelioLegacyFieldInjection(field)) {

					final Class<?> type = field.getType();

					// Rejects a type with no Service annotation, or with Specializes but no
					// Service.
					if (!isValidType(type)) {
						//Todo Internationalise?
						throw new TaException("Cannot inject type: " + type.getName());
					}

					if (type.equals(clazz)) {
						throw new TaException("Cannot Inject an instance by itself for class "+classContainer.getClass().getName());
					}


					if (!isAllowableExternalType(type)) {
						// A field type that is a supertype or subtype of the declaring class is
						// rejected to keep injection out of its own hierarchy.
						if (type.isAssignableFrom(clazz) || clazz.isAssignableFrom(type)) {
						throw new TaException("Invalid Class Hierarchy Type: " + type.getName()+" which is not allowable "+!isAllowableExternalType(type)+" is assignable from "+clazz.getName()+" "+type.isAssignableFrom(clazz)+ " or vice versa "+clazz.isAssignableFrom(type));
						}
					}

					/*
					 * If we reach this we have a potential circular dependency
					 */
					final String key = type.getName();
					// Only logged, not thrown; a type reached twice by two routes is not always a
					// cycle. Real cycles end in StackOverflowError below.
					if (injectionManager.getDependencyInformation().containsKey(key)) {
							LOG.error("Possible Circular Dependency Error found on field " + field.getName()
									  +" for class "+ classContainer.getClass().getName()+" [it can be direct/indirect circular dependency]");
					}

					try {
						// Passes the Class object itself as the container, so the recursion
						// inspects the field type; the stack-overflow guard stays in place.
						loadDependencyTree(type, injectionManager);
					} catch (StackOverflowError e) {
						throw new TaDependencyException(e,"Circular Dependency Detected. Check Type: " + type);
					}

					// Recorded after the recursion returns, so a type is only marked once its
					// subtree has been walked.
					injectionManager.getDependencyInformation().put(key,type);

				} 
			}

			//Move up the inheritance hierarchy
			clazz = clazz.getSuperclass();
		}
	}


	/**
	 * Is this a valid type to be allow for injection into the type declaration of the field
	 * @param type
	 * @return
	 */
	protected boolean isValidType(Class<?> type) {
		// With Specializes present, Service is also required; otherwise Service alone decides,
		// with external types as the only fallback.
		if (hasSpecializesAnnotation(type)) {
			return hasServiceAnnotation(type);
		} else if (!hasServiceAnnotation(type)) {
			return isAllowableExternalType(type);
		} else {
			return true;
		}
	}

	/**
	 * Are we allowing this external type to be used as a field injection type?
	 *
	 * @param type
	 * @return
	 */
	protected boolean isAllowableExternalType(Class<?> type) {
		// Always false here, so every type needs the Service annotation; subclasses can widen
		// this.
		return false;
	}


	/**
	 * Method to check for the presence of the specialise class annotation
	 * anywhere in the class hierarchy.
	 *
	 * @param type
	 * @return
	 */
	protected static boolean hasSpecializesAnnotation(Class<?> type) {
		Class<?> clazz = type;
		// Walks up to, but not including, Object, so an annotation anywhere in the superclass
		// chain counts.
		while (clazz != null && clazz != Object.class) {
			final Specializes annotation = clazz.getAnnotation(Specializes.class);
			if (annotation != null) {
				return true;
			}
			clazz = clazz.getSuperclass();
		}
		return false;
	}


	/**
	 * Method to check for the service annotation of a class, this can be in any part of the
	 * class hierarchy for legacy ta systems
	 * e.g. SomeBusinessobject class, derived from TaLongServiceRunnerBase derived from TaObject
	 *
	 * @param type
	 * @return
	 */
	protected static boolean hasServiceAnnotation(Class<?> type) {
		Class<?> clazz = type;
		while (clazz != null && clazz != Object.class) {
			Service annotation = clazz.getAnnotation(Service.class);
			if (annotation != null) {
				return true;
			}
			clazz = clazz.getSuperclass();
		}
		return false;
	}

	Map<String,Class<?>> getDependencyInformation() {
		return dependencyInformation;
	}
}
