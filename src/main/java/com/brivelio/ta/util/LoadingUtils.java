/*
 * Finds classes that carry given annotations. It either scans the classpath through
 * ReflectionsHelper or, when ta.execution.profile resolves to the development profile, reads
 * plain-text files of class names kept in a configured folder. Each public entry point picks a
 * loader by profile, and in development it then writes the result back to those files, which later
 * calls read instead of scanning. The file loaders fall back to reflection when the folder
 * property is unset, a file is missing or unusable, or reading fails. Each file holds one class
 * name per line, and names that fail to load are logged and dropped.
 */
package com.brivelio.ta.util;

import com.brivelio.ta.application.ExecutionProfile;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.reflections.ReflectionsHelper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.reflections.Reflections;

public final class LoadingUtils {
	private static final Logger LOG = Logger
			.getLogger(LogUtils.loggerName(LoadingUtils.class.getName()));
	/**
	 * Read on every public call and mapped by ExecutionProfile.getModeFromString; only DEVELOPMENT
	 * switches on file-based loading and storing.
	 */
	private static final String EXECUTION_PROFILE_PROPERTY = "ta.execution.profile";
	/**
	 * Folder holding the cached name files: Entity-<statement> for entities, and one file per
	 * annotation named by its simple name.
	 */
	private static final String EXECUTION_PROFILE_FOLDER_PROPERTY = "ta.execution.profile.development.annotated.classes.folder";

	private LoadingUtils() {
	}

	/**
	 * Reads the list written by storeEntities. The file name strips every '*' from the statement,
	 * so "com.x.bo.*" maps to Entity-com.x.bo, the same name storeEntities writes.
	 */
	private static Collection<Class<?>> loadEntitiesFromLocalFolder(
			final String classStatement) {
		String entitiesFolder = TaProperties.getInstance().getProperty(
				EXECUTION_PROFILE_FOLDER_PROPERTY);
		if (entitiesFolder != null) {
			Path entitiesFile = Paths.get(entitiesFolder).resolve(
					Entity.class.getSimpleName() + "-"
							+ classStatement.replaceAll("\\*", ""));
			// A missing path or a directory leads to a full scan; loadEntities then rewrites the
			// file from that scan.
			if (Files.notExists(entitiesFile)) {
				LOG.warn(entitiesFile
						+ " does not exist in the file system. Loading classes info applying reflection");
				return loadEntitiesUsingReflection(classStatement);
			} else if (entitiesFile.toFile().isDirectory()) {
				LOG.warn(entitiesFolder
						+ " is not a file. Loading classes info applying reflection");
				return loadEntitiesUsingReflection(classStatement);
			}
			Collection<Class<?>> classInfo = Lists.newArrayList();
			try {
				List<String> lines = Files.readAllLines(entitiesFile,
						Charset.defaultCharset());
				for (String line : lines) {
					try {
						// Class.forName loads and initialises each named class; an unknown name is
						// logged and skipped, so the result can hold fewer classes than the file
						// has lines.
						classInfo.add(Class.forName(line));
					} catch (ClassNotFoundException cnfe) {
						LOG.warn("Impossible to locate class " + line, cnfe);
					}
				}
				return classInfo;
			} catch (IOException ioe) {
				String message = "I/O error file reading file " + entitiesFile
						+ ". Loading class info applying reflection";
				LOG.warn(message, ioe);
				return loadEntitiesUsingReflection(classStatement);
			}
		} else {
			LOG.warn(EXECUTION_PROFILE_FOLDER_PROPERTY
					+ " property has not been defined for development mode. Loading class info applying reflection");
			return loadEntitiesUsingReflection(classStatement);
		}
	}

	/**
	 * Passes the statement and fixed filter strings unchanged to ReflectionsHelper and keeps only
	 * types annotated with Entity. The assert only fires with assertions enabled, and the public
	 * caller already rejects null.
	 */
	private static Collection<Class<?>> loadEntitiesUsingReflection(
			final String classStatement) {
		assert (classStatement != null);
		Reflections reflections = ReflectionsHelper
				.getReflectionsFromClassStatement(classStatement,
						"\\..*\\.class", "\\..*\\..*\\.class", false);
		return reflections.getTypesAnnotatedWith(Entity.class);
	}

	/**
	 * Overwrites Entity-<suffix> with one class name per line, using the platform line separator.
	 * If the folder property is null, it only logs and writes nothing.
	 */
	private static void storeEntities(final String fileNameSuffix,
			final Collection<Class<?>> entities) {
		assert (fileNameSuffix != null) : "fileNameSuffix parameter cannot be null";
		String entitiesFolder = TaProperties.getInstance().getProperty(
				EXECUTION_PROFILE_FOLDER_PROPERTY);
		if (entitiesFolder == null) {
			LOG.error("It is mandatory to specify "
					+ EXECUTION_PROFILE_FOLDER_PROPERTY
					+ " property when application is in development mode. Entities names will not be stored");
			return;
		}
		File file = Paths.get(entitiesFolder)
				.resolve(Entity.class.getSimpleName() + "-" + fileNameSuffix)
				.toFile();
		// FileWriter uses the default charset, which matches the Charset.defaultCharset() used
		// when the file is read back.
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
			for (Class<?> entity : entities) {
				bw.write(entity.getName());
				bw.write(System.lineSeparator());
			}
		} catch (IOException ioe) {
			LOG.error("Error writing stream header for file " + file
					+ ". Entities names will not be stored", ioe);
			// The partly written file is deleted, so the next load finds no file and falls back to
			// reflection instead of reading a truncated list.
			removeFile(file.toPath());
			return;
		}
	}

	/**
	 * Scans packageFilter once for all requested annotations. Then, for each annotation in that
	 * result, it scans that annotation's own customiser packages and merges the hits into the same
	 * set.
	 */
	private static Map<Class<? extends Annotation>, Set<Class<?>>> loadClassesWithAnnotationUsingReflection(
			final Map<Class<? extends Annotation>, Set<String>> annotationsAndCustomiserPackages,
			final Set<String> packageFilter) {
		assert (annotationsAndCustomiserPackages != null);
		Map<Class<? extends Annotation>, Set<Class<?>>> annotatedClasses = ReflectionsHelper
				.getClassTypesWithAnnotation(packageFilter, null, null,
						Lists.newArrayList(annotationsAndCustomiserPackages
								.keySet()));
		// Only annotations that appear as keys in the first result get their customiser packages
		// scanned. The put below reuses an existing key, so the map's structure does not change
		// while it is being iterated.
		for (Map.Entry<Class<? extends Annotation>, Set<Class<?>>> entry : annotatedClasses
				.entrySet()) {
			Set<Class<?>> classesByAnnotation = annotatedClasses
					.get(entry.getKey());
			Set<Class<?>> typesWithAnnotation = ReflectionsHelper
					.getClassTypesWithAnnotation(
							annotationsAndCustomiserPackages.get(entry.getKey()),
							null, null, entry.getKey());
			// A null result from the customiser scan leaves the first-pass set unchanged.
			if (typesWithAnnotation != null) {
				classesByAnnotation.addAll(typesWithAnnotation);
				annotatedClasses.put(entry.getKey(), classesByAnnotation);
			}
		}
		return annotatedClasses;
	}

	/**
	 * Reads one file per annotation, named by the annotation's simple name; for an annotation
	 * called Handler, the file is <folder>/Handler. packageFilter and the customiser packages are
	 * used only on fallback, because the files do not record which packages produced them.
	 */
	private static Map<Class<? extends Annotation>, Set<Class<?>>> loadClassesWithAnnotationFromLocalFiles(
			final Map<Class<? extends Annotation>, Set<String>> annotationsAndCustomiserPackages,
			final Set<String> packageFilter) {
		String classesFolder = TaProperties.getInstance().getProperty(
				EXECUTION_PROFILE_FOLDER_PROPERTY);
		if (classesFolder != null) {
			Map<Class<? extends Annotation>, Set<Class<?>>> annotatedClasses = Maps
					.newHashMap();
			for (Map.Entry<Class<? extends Annotation>, Set<String>> entry : annotationsAndCustomiserPackages
					.entrySet()) {
				Path file = Paths.get(classesFolder).resolve(
						entry.getKey().getSimpleName());
				// A problem with any single annotation's file throws away the files already read
				// and rescans every annotation by reflection.
				if (Files.notExists(file)) {
					LOG.warn(classesFolder
							+ " path does not exist in the file system. Loading classes annotated with "
							+ entry.getKey().getSimpleName()
							+ " using reflection");
					return loadClassesWithAnnotationUsingReflection(
							annotationsAndCustomiserPackages, packageFilter);
				} else if (!file.toFile().isFile()) {
					LOG.warn(classesFolder
							+ " is not a file. Loading classes annotated with "
							+ entry.getKey().getSimpleName()
							+ " using reflection");
					return loadClassesWithAnnotationUsingReflection(
							annotationsAndCustomiserPackages, packageFilter);
				}
				Set<Class<?>> classInfo = Sets.newHashSet();
				try {
					List<String> lines = Files.readAllLines(file,
							Charset.defaultCharset());
					for (String line : lines) {
						try {
							// Entries go into a HashSet, so duplicate lines collapse into one, and
							// unknown names are logged and skipped.
							classInfo.add(Class.forName(line));
						} catch (ClassNotFoundException cnfe) {
							LOG.warn("Impossible to locate class " + line, cnfe);
						}
					}
					annotatedClasses.put(entry.getKey(), classInfo);
				} catch (IOException ioe) {
					String message = "I/O error file reading file " + file
							+ ". Loading classes info applying reflection";
					LOG.warn(message, ioe);
					return loadClassesWithAnnotationUsingReflection(
							annotationsAndCustomiserPackages, packageFilter);
				}
			}
			return annotatedClasses;
		} else {
			LOG.warn(EXECUTION_PROFILE_FOLDER_PROPERTY
					+ " property has not been defined for development mode. Loading class info applying reflection");
			return loadClassesWithAnnotationUsingReflection(
					annotationsAndCustomiserPackages, packageFilter);
		}
	}

	/**
	 * Writes one file per annotation, overwriting earlier content, with one class name per line in
	 * the default charset.
	 */
	private static void storeClassesWithAnnotationIntoLocalFiles(
			final Map<Class<? extends Annotation>, Set<Class<?>>> classesByAnnotation) {
		assert (classesByAnnotation != null);
		String classesFolder = TaProperties.getInstance().getProperty(
				EXECUTION_PROFILE_FOLDER_PROPERTY);
		if (classesFolder == null) {
			LOG.error("It is mandatory to specify "
					+ EXECUTION_PROFILE_FOLDER_PROPERTY
					+ " property when application is in development mode. Entities names will not be stored");
			return;
		}
		for (Map.Entry<Class<? extends Annotation>, Set<Class<?>>> entry : classesByAnnotation
				.entrySet()) {
			File file = Paths.get(classesFolder)
					.resolve(entry.getKey().getSimpleName()).toFile();
			try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
				for (Class<?> c : entry.getValue()) {
					bw.write(c.getName());
					bw.write(System.lineSeparator());
				}
			} catch (IOException ioe) {
				// On a write failure, only the current file is deleted and the loop stops. Files
				// for entries already written stay, and entries not yet reached keep their old
				// file or have none.
				LOG.error("Error writing stream header for file "
						+ classesFolder + ". Entities names will not be stored",
						ioe);
				removeFile(file.toPath());
				return;
			}
		}
	}

	/**
	 * Deletes only an existing regular file. A delete failure is logged without its exception and
	 * otherwise ignored.
	 */
	private static void removeFile(final Path file) {
		assert (file != null);
		try {
			if (Files.exists(file) && Files.isRegularFile(file)) {
				Files.delete(file);
			}
		} catch (IOException ioe) {
			LOG.error("Error deleting file " + file);
		}
	}

	/**
	 * Retrieves all classes annotated with {@link Entity} that are contained in
	 * the package indicated by <code>classStatement</code>, which may end with
	 * a * wildcard. <br>
	 * In development execution profile the class names are read from and
	 * stored into the annotated classes folder; otherwise reflection is used.
	 * 
	 * @param classStatement
	 *            Package statement containing classes that are to be looked up for
	 *            {@link Entity} annotation. <b>It is not allowed to be <code>null</code>
	 *            </b>.
	 * @throws NullPointerException
	 *             If <code>classStatement</code> is <code>null</code>.
	 * @return a Collection<Class<?>> with the {@link Entity} annotated classes
	 *         found.
	 */
	public static Collection<Class<?>> loadEntities(final String classStatement) {
		if (classStatement == null) {
			throw new NullPointerException("classStatement can not be null");
		}
		Collection<Class<?>> entities = Lists.newArrayList();
		// The profile is read once per call, and the same string decides both the loading branch
		// and the storing step below.
		String modeS = TaProperties.getInstance().getProperty(EXECUTION_PROFILE_PROPERTY);
		if (ExecutionProfile.DEVELOPMENT.equals(ExecutionProfile
				.getModeFromString(modeS))) {
			entities = loadEntitiesFromLocalFolder(classStatement);
		} else {
			entities = loadEntitiesUsingReflection(classStatement);
		}
		// Storing runs after either loader, so in development the file is rewritten even when it
		// was just read or refreshed by a reflection fallback.
		if (ExecutionProfile.DEVELOPMENT.equals(ExecutionProfile
				.getModeFromString(modeS))) {
			// Uses the same '*' stripping as loadEntitiesFromLocalFolder, so reads and writes hit
			// the same file name.
			storeEntities(classStatement.replaceAll("\\*", ""), entities);
		}
		return entities;
	}

	/**
	 * Retrieves all classes annotated with <code>annotation</code> found in
	 * <code>packageFilter</code> and <code>customiserPackages</code>.
	 *
	 * @param annotation
	 *            annotation to look up. {@link Entity} is not supported, use
	 *            loadEntities instead.
	 * @param packageFilter
	 *            packages scanned looking for <code>annotation</code>
	 *            annotated classes.
	 * @param customiserPackages
	 *            additional packages scanned for <code>annotation</code>.
	 * @throws NullPointerException
	 *             If any parameter is <code>null</code>.
	 * @return A collection of Class<?> objects containing classes annotated
	 *         with <tt>annotation</tt>. An empty collection is returned if no
	 *         classes are found for the specified annotation.
	 */
	public static Collection<Class<?>> loadAnnotatedClasses(
			final Class<? extends Annotation> annotation,
			final Set<String> packageFilter,
			final Set<String> customiserPackages) {
		if (annotation == null) {
			throw new NullPointerException("annotation parameter can not be null");
		}
		if (packageFilter == null) {
			throw new NullPointerException("packageFilter parameter can not be null");
		}
		if (customiserPackages == null) {
			throw new NullPointerException("customiserPackages parameter can not be null");
		}
		if (!annotation.getClass().equals(Entity.class)) {
			Map<Class<? extends Annotation>, Set<String>> map = Maps
					.newHashMap();
			// Wraps the single annotation in the map form and delegates, so the map overload's
			// profile choice and file caching apply.
			map.put(annotation, customiserPackages);
			Map<Class<? extends Annotation>, Set<Class<?>>> annotatedClasses = loadAnnotatedClasses(
					map, packageFilter);
			// A missing key, such as when the delegate returned an empty map, becomes an empty
			// list instead of null.
			if (annotatedClasses.get(annotation) != null) {
				return annotatedClasses.get(annotation);
			} else {
				return Collections.emptyList();
			}
		} else {
			LOG.warn("This method does not support "
					+ Entity.class.getSimpleName()
					+ " annotated classes, use loadEntities instead");
			return Collections.emptyList();
		}
	}

	/**
	 * Retrieves all classes annotated with each annotation used as key of
	 * <code>annotationsAndCustomiserPackages</code>.
	 *
	 * @param annotationsAndCustomiserPackages
	 *            A map where a set of additional packages is specified as
	 *            value for every annotation to be looked up. {@link Entity} is
	 *            not supported, use loadEntities instead.
	 * @param packageFilter
	 *            packages scanned looking for the annotated classes.
	 * @throws NullPointerException
	 *             If any parameter is <code>null</code>.
	 * @return A map of the annotated classes found, keyed by annotation. An
	 *         empty map if the map contains {@link Entity}.
	 */
	public static Map<Class<? extends Annotation>, Set<Class<?>>> loadAnnotatedClasses(
			final Map<Class<? extends Annotation>, Set<String>> annotationsAndCustomiserPackages,
			final Set<String> packageFilter) {
		if (annotationsAndCustomiserPackages == null) {
			throw new NullPointerException("annotationsAndcustomiserPackages parameter can not be null");
		}
		if (packageFilter == null) {
			throw new NullPointerException("packageFilter parameter can not be null");
		}
		// Entity is rejected before any scan or file access, and the empty map returned cannot be
		// modified.
		if (annotationsAndCustomiserPackages.containsKey(Entity.class)) {
			LOG.warn("This method does not support "
					+ Entity.class.getSimpleName()
					+ " annotated classes, use loadEntities instead");
			return Collections.emptyMap();
		}
		Map<Class<? extends Annotation>, Set<Class<?>>> classesByAnnotation = Maps
				.newHashMap();
		String modeS = TaProperties.getInstance().getProperty(EXECUTION_PROFILE_PROPERTY);
		if (ExecutionProfile.DEVELOPMENT.equals(ExecutionProfile
				.getModeFromString(modeS))) {
			classesByAnnotation = loadClassesWithAnnotationFromLocalFiles(
					annotationsAndCustomiserPackages, packageFilter);
		} else {
			classesByAnnotation = loadClassesWithAnnotationUsingReflection(
					annotationsAndCustomiserPackages, packageFilter);
		}
		// As in loadEntities, development mode writes the result back even when it was just read
		// from the files.
		if (ExecutionProfile.DEVELOPMENT.equals(ExecutionProfile
				.getModeFromString(modeS))) {
			storeClassesWithAnnotationIntoLocalFiles(classesByAnnotation);
		}
		return classesByAnnotation;
	}
}
