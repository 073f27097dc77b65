package com.brivelio.ta.common.configuration;

import com.brivelio.ta.common.util.Action2;
import com.brivelio.ta.common.util.CommonLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * <p>
 * Builder for {@link Properties} instances TA. Is used to create properties
 * from property files related to TA (not for build or GUICE).
 * </p>
 * <p>
 * The builder needs the information which properties files to process. Such
 * information can be retrieved from various sources, like JVM properties,
 * environment properties, servlet configuration properties. By default,
 * {@link TaPropertiesBuilder}
 * 
 * <pre>
 * {@code
 * TaPropertiesBuilder builder = TaPropertiesBuilder.builder();
 * Properties prop = builder.fromJvm().fromEnvironment().fromDefaultFile().build();
 * }
 * </pre>
 * 
 * will create a properties instance which will contain all loaded properties.
 * Important part is that the order of loading properties is important because
 * latter properties override the former.
 * </p>
 * <p>
 * The below example will load properties from a comma ',' separated
 * list of files or a single file.
 * 
 * <pre>
 * {@code
 * properties = TaPropertiesBuilder.builder().from(new SystemPropertiesCollector()).build();
 * }
 * </pre>
 * 
 * <em>SystemPropertiesCollector</em> is just collection of files retrieved from
 * <em>tapropertyfile</em>. 
 * The function above defines a promise to load properties
 * but it is equivalent to call:
 * <pre>
 * {@code
 * properties = TaPropertiesBuilder.builder().fromJvm().build();
 * }
 * </pre>
 * </p>
 * <p>
 * The list of property files can also be taken from the servlet context.
 * 
 * <pre>
 * properties = TaPropertiesBuilder.builder().from(new ServletContextPropertiesCollector(servletContext)).build();
 * </pre>
 * 
 * </p>
 * <p>
 * Instances of this builder are not thread-safe.
 * </p>
 */
public class TaPropertiesBuilder {
    /**
     * Logger.
     */
    private static final Logger logger =
        Logger.getLogger(CommonLogUtils.loggerName(
            TaPropertiesBuilder.class.getName()));

    /**
     * Default system key name that contains comma separated list of property
     * files to be loaded into properties. Environment, servlet config file and
     * other properties sources also can provide such parameter.
     */
    public static final String PROPERTY_FILE_KEY = "tapropertyfile";

    /**
     * Default property file. This property file doesn't have to exist.
     */
    public static final String PROPERTY_FILE_DEFAULT = "ta.properties";

    /**
     * One of the properties files that are used to configure TA. It can be used
     * for development.
     */
    public static final String PROPERTY_FILE_DEV = "dev.properties";

    /**
     * One of the properties files that are used to configure TA. It can be used
     * when run in test environment (mocked).
     */
    public static final String PROPERTY_FILE_TEST = "test.properties";

    /**
     * Collection of property files to be loaded.
     */
    private final Set<PropertyFile> propertyFiles =
        new LinkedHashSet<PropertyFile>();

    /**
     * Container with property file providers. The order is important. First in,
     * first retrieved.
     */
    private final LinkedList<PropertiesFileSource> propertyFileSources =
        new LinkedList<PropertiesFileSource>();

    /**
     * This container holds registered event listeners that are triggered after
     * loading a property file.
     */
    private final LinkedList<Action2<PropertyFile, Properties>> eventsOnLoad =
        new LinkedList<Action2<PropertyFile, Properties>>();

    /**
     * This container holds registered event listeners that are triggered after
     * loading property file has thrown exception of some sort.
     */
    private final LinkedList<Action2<PropertyFile, Exception>> eventsOnError =
        new LinkedList<Action2<PropertyFile, Exception>>();

    /**
     * Constructor with initialized default property file sources.
     */
    protected TaPropertiesBuilder() {
        // we add first classpath properties then file system ones
        propertyFileSources.add(new JavaResourcePropertiesFileSource(
            getClass().getClassLoader()));
        propertyFileSources.add(new FileSystemPropertiesFileSource());
    }

    /**
     * Method loads properties from specified stream and injects into specified
     * properties. Values from property files loaded previously are overwritten
     * by the same keys.
     * 
     * @param properties properties to be updated, shall not be <code>null</code>
     * @param propertyFileStream input stream for property file, may not be
     *            <code>null</code>
     * @throws IOException if error happens while reading stream
     */
    protected void updateProperties(Properties properties,
        InputStream propertyFileStream) throws IOException {
        // Properties.load overwrites existing keys, which is what makes later files take
        // precedence over earlier ones.
        properties.load(propertyFileStream);
    }

    /**
     * Method that returns input stream for specified property file. The
     * function is run against collection of providers and returns the stream
     * of the first one that can provide the file.
     * 
     * @param propertyFile property file descriptor, shall not be
     *            <code>null</code>
     * @return stream with file content, may not be <code>null</code>
     * @throws FileNotFoundException if the property file cannot be found or is
     *             not available (not readable, usually)
     */
    protected InputStream getPropertyFileAsStream(PropertyFile propertyFile)
        throws FileNotFoundException {
        // Sources are tried in list order and the first non-null stream wins; by default the
        // classpath is checked before the file system.
        for (PropertiesFileSource propertyFileSource:propertyFileSources) {
            InputStream propertyFileStream =
                propertyFileSource.tryLoadPropertyFile(propertyFile.getName());
            if (propertyFileStream != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format(
                        "Property file %s loaded from %s",
                        propertyFile.getName(), propertyFileSource));
                }
                return propertyFileStream;
            }
        }

        // A not-found file reaches handleProcessingError as FileNotFoundException, which is the
        // only case it may skip.
        throw new FileNotFoundException("File not found: "
            + propertyFile.getName());
    }

    /**
     * Method triggered by loading each property file.
     *
     * @param propertyFile property file to be loaded
     * @param properties properties that are already loaded
     */
    protected void notifyOnLoad(PropertyFile propertyFile, Properties properties) {
        for (Action2<PropertyFile, Properties> callable:eventsOnLoad) {
            callable.apply(propertyFile, properties);
        }
    }

    /**
     * Method triggered when {@link #handleProcessingError(PropertyFile, Exception)}
     * rethrows error that occurred during processing property files.
     * 
     * @param propertyFile property file that is being processed
     * @param exception error that occurred during processing the property file
     */
    protected void notifyOnError(PropertyFile propertyFile, Exception exception) {
        for (Action2<PropertyFile, Exception> callable:eventsOnError) {
            callable.apply(propertyFile, exception);
        }
    }

    /**
     * Method that is called when an error occurs during processing property
     * file. The property file is skipped if it's not required and
     * {@link FileNotFoundException} was thrown.
     * 
     * @param propertyFile property file that was processed (or tried to be)
     * @param exception occurred exception
     * @throws TaPropertiesException instead of original exception
     */
    protected void handleProcessingError(PropertyFile propertyFile,
        Exception exception) {
        // Only a missing optional file is skipped silently; any other failure, including a parse
        // error in an optional file, is rethrown.
        if (exception instanceof FileNotFoundException
            && !propertyFile.isRequired()) {
            // we may skip non required property file
            if (logger.isInfoEnabled()) {
                logger.info("Ignoring TA property file (not found): "
                    + propertyFile);
            }
            return;
        }

        // Error listeners run before the throw, and never for a skipped optional file.
        notifyOnError(propertyFile, exception);
        throw new TaPropertiesException("Error while processing property file: "
            + propertyFile, exception);
    }

    /**
     * Method that builds and returns properties instance based on specified
     * property files. The properties are loaded in the order as files are
     * specified. The value for key will be overwritten if specified in
     * subsequent property files.
     * 
     * @return properties instance with loaded values
     * @throws TaPropertiesException if error occur during loading properties
     */
    public Properties build() throws TaPropertiesException {
        Properties properties = new Properties();
        // Files are loaded in insertion order of the LinkedHashSet, so a file added twice keeps
        // its first position and is loaded only once.
        for (PropertyFile propertyFile:propertyFiles) {
            try {
                // input stream is never null
                try (InputStream propertyFileStream =
                    getPropertyFileAsStream(propertyFile);) {
                    // Listeners see the cumulative properties after this file, not only the keys
                    // this file contributed.
                    updateProperties(properties, propertyFileStream);
                    notifyOnLoad(propertyFile, properties);
                }
            } catch (Exception e) {
                // This also catches exceptions thrown by onLoad listeners, so they go through the
                // same required/optional handling.
                handleProcessingError(propertyFile, e);
            }
        }
        return properties;
    }

    /**
     * Adds simple collector that loads default property file. It will not fail
     * if missing. Please look at {@link PropertyFile} and
     * {@link PropertyFile#required}.
     * 
     * @return this instance
     */
    public TaPropertiesBuilder fromDefaultFile() {
        // Optional, unlike fromFiles and the JVM, environment and servlet collectors, which mark
        // every listed file as required.
        boolean require = false;
        return from(new ConstantPropertiesCollector(getPropertyFileDefault(),
            require));
    }

    /**
     * Adds simple collector that loads default development property file. It
     * will not fail if missing. Please look at {@link PropertyFile} and
     * {@link PropertyFile#required}.
     * 
     * @return this instance
     */
    public TaPropertiesBuilder fromDevFile() {
        boolean require = false;
        return from(new ConstantPropertiesCollector(getPropertyFileDev(),
            require));
    }

    /**
     * Adds simple collector that loads default test property file. It will not
     * fail if missing. Please look at {@link PropertyFile} and
     * {@link PropertyFile#required}.
     * 
     * @return this instance
     */
    public TaPropertiesBuilder fromTestFile() {
        boolean require = false;
        return from(new ConstantPropertiesCollector(getPropertyFileTest(),
            require));
    }

    /**
     * Adds {@link ConstantPropertiesCollector} with specified property files.
     * Please look at {@link PropertyFile} and {@link PropertyFile#required}
     * because used parameter for collector is <code>true</code>.
     * 
     * @param propertyFiles property files separated by ','
     * @return this instance
     */
    public TaPropertiesBuilder fromFiles(String propertyFiles) {
        // Every name in the comma-separated list must then be found, or build throws.
        boolean require = true;
        return from(new ConstantPropertiesCollector(propertyFiles, require));
    }

    /**
     * <p>
     * Delegates creation of collector to {@link SystemPropertiesCollector}.
     * </p>
     * <p>
     * Please note the required flag set to true in this API call, so files must
     * exist (if any specified).
     * </p>
     * 
     * @return this instance
     */
    public TaPropertiesBuilder fromJvm() {
        return from(new SystemPropertiesCollector());
    }

    /**
     * <p>
     * Delegates creation of collector to {@link EnvironmentPropertiesCollector}.
     * </p>
     * <p>
     * Please note the required flag set to true in this API call, so files must
     * exist (if any specified).
     * </p>
     * 
     * @return this instance
     */
    public TaPropertiesBuilder fromEnvironment() {
        return from(new EnvironmentPropertiesCollector());
    }

    /**
     * <p>
     * Delegates creation of collector to
     * {@link ServletContextPropertiesCollector}.
     * </p>
     * <p>
     * Please note the required flag set to true in this API call, so files must
     * exist (if any specified).
     * </p>
     * 
     * @param context servlet context, shall not be <code>null</code>
     * @return this instance
     */
    public TaPropertiesBuilder fromServletContext(ServletContext context) {
        // Checked here so a null context fails at registration rather than inside the collector.
        Objects.requireNonNull(context);
        return from(new ServletContextPropertiesCollector(context));
    }

    /**
     * <p>
     * Adds collector to the list of collectors. The source object shall not be
     * <code>null</code>. The order is important. The properties from sources
     * that are added earlier can be overridden by the same properties from
     * latter sources.
     * </p>
     * <p>
     * The collector will be surrounded by {@link PlaceholderPropertiesCollector}
     * so property files may have placeholders defined.
     * </p>
     * 
     * @param propertiesCollector collector to be added, shall not be
     *            <code>null</code>
     * @return this instance
     */
    public TaPropertiesBuilder from(PropertiesCollector propertiesCollector) {
        Objects.requireNonNull(propertiesCollector);
        // Placeholders are resolved now, when the collector is added, not at build time, so system
        // properties changed afterwards do not affect these names.
        propertyFiles.addAll(new PlaceholderPropertiesCollector(
            propertiesCollector).collect());
        return this;
    }

    /**
     * Adds specified listener to be triggered after loading each property file.
     * 
     * @param callable listener to be registered, shall not be
     *            <code>null</code>
     * @return this instance
     */
    public TaPropertiesBuilder onLoad(
        Action2<PropertyFile, Properties> callable) {
        eventsOnLoad.add(Objects.requireNonNull(callable));
        return this;
    }

    /**
     * Adds specified listener to be triggered when exception occur during
     * processing property files. Such handler is not run when a
     * {@link FileNotFoundException} is ignored because the file is not
     * required.
     * 
     * @param callable listener to be registered, shall not be
     *            <code>null</code>
     * @return this instance
     */
    public TaPropertiesBuilder onError(
        Action2<PropertyFile, Exception> callable) {
        eventsOnError.add(Objects.requireNonNull(callable));
        return this;
    }

    /**
     * <p>
     * Adds specified property file source into the beginning of the list of
     * files in order to be loaded firstly.
     * </p>
     * <p>
     * Please note that sources that were already added will be used if this new
     * source  cannot provide specified file.
     * </p>
     * 
     * @param propertyFileSource property file source to be added, shall not be
     *            <code>null</code>
     * @return this instance
     */
    public TaPropertiesBuilder installPropertyFileSource(
        PropertiesFileSource propertyFileSource) {
        // Added at the front, so the newest installed source is consulted first.
        propertyFileSources.addFirst(Objects.requireNonNull(propertyFileSource));
        return this;
    }

    /**
     * Method that returns name of default property file. By default takes the
     * {@link #PROPERTY_FILE_DEFAULT} value.
     * 
     * @return default property file name
     */
    public String getPropertyFileDefault() {
        return PROPERTY_FILE_DEFAULT;
    }

    /**
     * Method that returns name of default development property file. By default
     * takes the {@link #PROPERTY_FILE_DEV} value.
     *
     * @return default property file name
     */
    public String getPropertyFileDev() {
        return PROPERTY_FILE_DEV;
    }

    /**
     * Method that returns name of default test property file. By default takes
     * the {@link #PROPERTY_FILE_TEST} value.
     *
     * @return default property file name
     */
    public String getPropertyFileTest() {
        return PROPERTY_FILE_TEST;
    }

    /**
     * Method returns collection of resolved property files that will be used to
     * retrieve all properties
     * 
     * @return resolved property files, never <code>null</code>
     */
    public Collection<PropertyFile> getResolvedPropertyFiles() {
        return Collections.unmodifiableCollection(propertyFiles);
    }

    /**
     * Method that returns instance of properties builder.
     * 
     * @return properties builder instance that may be used to run against
     *         property files
     */
    public static final TaPropertiesBuilder builder() {
        return new TaPropertiesBuilder();
    }

    /**
     * <p>
     * POJO class that represents property file.
     * </p>
     * <p>
     * Property has two modes. First one is 'required'. If flag is set to 'true'
     * and the file cannot be provided by any of the property file sources then
     * an exception is thrown. If flag is set to
     * <code>false</code> and file cannot be found, it is just skipped.
     * </p>
     * <p>
     * Second flag is the placeholder. By default the name of property file is
     * the same as original one. When placeholders are used, the file name is
     * replaced with placeholder content.
     * </p>
     * 
     * <p>
     * Property file object is not thread-safe because it has mutable state.
     * </p>
     */
    public static final class PropertyFile {
        /**
         * Property file name (without placeholders).
         */
        private final String propertyFileName;

        /**
         * Flag that indicates whether the property file is required.
         */
        private final boolean required;

        /**
         * Resolved property file name (with placeholders).
         */
        private String resolvedPropertyFileName;

        /**
         * Constructor with mandatory and optional attributes set.
         * 
         * @param propertyFileName property file name, may not be
         *            <code>null</code>
         * @param required flag that indicates whether property file is required
         */
        public PropertyFile(String propertyFileName, boolean required) {
            this.propertyFileName = Objects.requireNonNull(propertyFileName);
            this.required = required;
            // Starts unresolved; resolvePlaceholders replaces this value in place.
            resolvedPropertyFileName = this.propertyFileName;
        }

        /**
         * Method returns resolved property file name.
         * 
         * @return file name, never <code>null</code>
         * @see {@link #resolvePlaceholders(Map)} for more information
         */
        public String getName() {
            return resolvedPropertyFileName;
        }

        /**
         * Method returns information if the file is required (throws exception
         * if not found) or optional (ignored if not found).
         * 
         * @return <code>true</code> if file is required
         */
        public boolean isRequired() {
            return required;
        }

        /**
         * Method returns original property file name (but with placeholders, if
         * any).
         * 
         * @return original file name, never <code>null</code>
         */
        public String getOriginalPropertyFileName() {
            return propertyFileName;
        }

        /**
         * <p>
         * Method that tries to resolve all placeholders defined in the current
         * (resolved) property file name. Underneath the method looks for
         * entries like <em>${var}</em> and looks them up in the placeholder
         * map. If entry is not found the placeholder is not replaced. All
         * placeholders are updated in single iteration (they are not reused
         * after replace).
         * </p>
         * <p>
         * Let's take an example. Below property file name is used:
         * pfile-${dependencies}.properties
         * </p>
         * <p>
         * After calling this function the inner property file name is
         * resolved against specified placeholder map:
         * 
         * <pre>
         * <code>
         * Map&lt;Object,Object&gt; replacements = new HashMap<Object, Object>();
         * <b>replacements.put("dependencies", "production");</b>
         * propertyFile.resolvePlaceholders(replacements);
         * on return: propertyFile.getName() = <b>pfile-production.properties</b> 
         * </code>
         * </pre>
         * </p>
         * <p>
         * The parameter for this function is Map what means properties are also
         * supported.
         * </p>
         * 
         * @param placeholderMap placeholder map to be used in replace (key -
         *            placeholder name, value - replace value), may not be
         *            <code>null</code>
         */
        public synchronized void resolvePlaceholders(Map<?, ?> placeholderMap) {
            // StringBuffer is used because Matcher.appendReplacement accepts it on all supported
            // Java versions.
            StringBuffer resolvedValue = new StringBuffer();
            // we take only simple ${param} values
            Matcher placeholderMatcher =
                Pattern.compile("\\$\\{.*?\\}").matcher(resolvedPropertyFileName);
            while (placeholderMatcher.find()) {
                String placeholderValue = placeholderMatcher.group();
                assert placeholderValue.startsWith("${")
                    && placeholderValue.endsWith("}");
                String placeholderKey =
                    placeholderValue.substring(2, placeholderValue.length() - 1);
                Object replacement = placeholderMap.get(placeholderKey);
                // An unmatched placeholder is left as-is in the text, so a later call with another
                // map can still resolve it.
                if (replacement != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format(
                            "Replacing placeholder %s with %s",
                            placeholderValue, replacement));
                    }
                    // placeholder value found, replace
                    placeholderMatcher.appendReplacement(resolvedValue,
                        Matcher.quoteReplacement(replacement.toString()));
                }
            }
            placeholderMatcher.appendTail(resolvedValue);
            resolvedPropertyFileName = resolvedValue.toString();
        }

        @Override
        public String toString() {
            return String.format(
                "{ name: %s, resolvedName: %s, required: %s }",
                propertyFileName, resolvedPropertyFileName, required);
        }

        @Override
        public int hashCode() {
            // Hash and equality use only the original name, so resolution and the required flag do
            // not change set membership.
            return propertyFileName.hashCode();
        }

        /**
         * Object is equal to another one if the other one is instance of
         * {@link PropertyFile} and the original full path name of property file
         * is exact the same for both objects.
         * 
         * @return true if objects represent the same property file
         */
        @Override
        public boolean equals(Object obj) {
            return (obj instanceof PropertyFile)
                && propertyFileName.equals(((PropertyFile) obj).propertyFileName);
        }
    }

    /**
     * <p>
     * Interface that is a definition for class that may "collect" property file
     * names to be loaded into properties.
     * </p>
     * <p>
     * The client defines source (like JVM) and the property file name (or file
     * names).
     * </p>
     */
    public static interface PropertiesCollector {
        /**
         * Method returns list of property files retrieved by inner source. Each
         * of returned value is <code>non-empty</code> string.
         * 
         * @return list of property files, never <code>null</code>
         */
        List<PropertyFile> collect();
    }

    /**
     * Interface definition of objects that are responsible for providing
     * properties files. Underlying implementation may use e.g.
     * {@link ClassLoader#getResourceAsStream(String)} or
     * {@link ServletContext#getResourceAsStream(String)} or
     * {@link FileInputStream}.
     */
    public static interface PropertiesFileSource {
        /**
         * Method that returns input stream connected to property file. Multiple
         * calls should return <em>new</em> input stream for particular property
         * file.
         * 
         * @param propertyFileName property file name, may not be
         *            <code>null</code>
         * @return input stream with file content, null if file must be
         *         skipped/ignored.
         * @throws FileNotFoundException if the property file cannot be found or
         *             is not available (not readable, usually)
         */
        InputStream tryLoadPropertyFile(String propertyFileName)
            throws FileNotFoundException;
    }

    /**
     * Provider that loads properties files from classpath resources using
     * {@link ClassLoader#getResourceAsStream(String)}.
     */
    private static class JavaResourcePropertiesFileSource
        implements
            PropertiesFileSource {
        /**
         * Class loader, may not be <code>null</code>.
         */
        private final ClassLoader classLoader;

        /**
         * Property file source constructor.
         *
         * @param classLoader class loader, shall not be <code>null</code>
         */
        public JavaResourcePropertiesFileSource(ClassLoader classLoader) {
            this.classLoader = Objects.requireNonNull(classLoader);
        }

        @Override
        public InputStream tryLoadPropertyFile(String propertyFileName) {
            // Returns null when the resource is absent, which makes the next source be tried.
            return classLoader.getResourceAsStream(propertyFileName);
        }
    }

    /**
     * Property file source that tries to load property file from file system
     * using {@link FileInputStream}.
     */
    private static class FileSystemPropertiesFileSource
        implements
            PropertiesFileSource {
        @Override
        public InputStream tryLoadPropertyFile(String propertyFileName)
            throws FileNotFoundException {
            File propertyFile = new File(propertyFileName);
            // Returning null rather than throwing lets later sources try; a file that exists but
            // cannot be opened throws FileNotFoundException and ends the search.
            if (propertyFile.exists()) {
                return new FileInputStream(propertyFile);
            }
            return null;
        }
    }

    /**
     * A properties collector that comes with defined <em>source</em> set. In
     * practice this one parses source containing comma separated list of
     * property files, as it is for JVM.
     */
    private static class ConstantPropertiesCollector
        implements
            PropertiesCollector {
        /**
         * String with comma separated list of property files.
         */
        private final String propertyFilesAsString;

        /**
         * Flag that indicates whether the file is required.
         */
        private final boolean required;

        /**
         * Constructor that has defined raw string source and required flag.
         * 
         * @param value raw string containing list of property files name
         * @param required property file required flag
         */
        public ConstantPropertiesCollector(String value, boolean required) {
            this.propertyFilesAsString = value;
            this.required = required;
        }

        /**
         * Collect is responsible for parsing the raw string into list of
         * property files to be loaded. It returns as list as the string
         * contains.
         */
        @Override
        public List<PropertyFile> collect() {
            List<PropertyFile> propertyFiles = new LinkedList<PropertyFile>();
            // A null source, e.g. an unset key, yields an empty list rather than an error.
            if (propertyFilesAsString != null) {
                // if property files were specified we check each element,
                // blank entries are skipped
                for (String propertyFile:propertyFilesAsString.split(",")) {
                    propertyFile = propertyFile.trim();
                    if (!propertyFile.isEmpty()) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(String.format(
                                "Collecting property file %s from %s",
                                propertyFile, this));
                        }
                        propertyFiles.add(new PropertyFile(propertyFile,
                            required));
                    }
                }
            }
            return propertyFiles;
        }
    }

    /**
     * Properties collector that is responsible for retrieving property files
     * specification from JVM properties.
     */
    private static class SystemPropertiesCollector
        extends
            ConstantPropertiesCollector {
        /**
         * Default constructor that retrieves <code>PROPERTY_FILE_KEY</code>
         * from system properties. Underlying property file list is set to always
         * required.
         */
        public SystemPropertiesCollector() {
            // Reads only the JVM property present when this collector is created.
            super(System.getProperty(PROPERTY_FILE_KEY), true);
        }
    }

    /**
     * Collector that retrieves list of property files based on environment
     * properties.
     */
    private static class EnvironmentPropertiesCollector
        extends
            ConstantPropertiesCollector {
        /**
         * Default constructor that retrieves <code>PROPERTY_FILE_KEY</code>
         * from environment properties. Underlying property file list is set to
         * always required.
         */
        public EnvironmentPropertiesCollector() {
            // Environment variable names are case-sensitive on most platforms, so the key must be
            // exactly "tapropertyfile".
            super(System.getenv(PROPERTY_FILE_KEY), true);
        }
    }

    /**
     * Collector that retrieves list of property files based on servlet context.
     */
    private static class ServletContextPropertiesCollector
        extends
            ConstantPropertiesCollector {
        /**
         * Default constructor that retrieves <code>PROPERTY_FILE_KEY</code>
         * from servlet config. Underlying property file list is set to always
         * required.
         */
        public ServletContextPropertiesCollector(ServletContext context) {
            super(context.getInitParameter(PROPERTY_FILE_KEY), true);
        }
    }

    /**
     * Properties collector that is responsible retrieving content of decorated
     * collector and updating it to contain concrete values for placeholders
     * resolved using {@link System#getenv()} and {@link System#getProperties()}.
     */
    private static class PlaceholderPropertiesCollector
        implements
            PropertiesCollector {
        /**
         * Collector being decorated.
         */
        private final PropertiesCollector decoratedPropertiesCollector;

        /**
         * Constructor with defined collector to be decorated.
         * 
         * @param propertiesCollector collector being decorated
         */
        public PlaceholderPropertiesCollector(
            PropertiesCollector propertiesCollector) {
            decoratedPropertiesCollector = propertiesCollector;
        }

        @Override
        public List<PropertyFile> collect() {
            List<PropertyFile> propertyFiles =
                decoratedPropertiesCollector.collect();
            for (PropertyFile propertyFile:propertyFiles) {
                // resolve against system properties (doesn't override already
                // resolved ones)
                propertyFile.resolvePlaceholders(System.getProperties());
                // then also resolve against environment ones (doesn't override
                // already resolved)
                propertyFile.resolvePlaceholders(System.getenv());
            }
            return propertyFiles;
        }
    }
}
