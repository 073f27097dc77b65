package com.brivelio.ta.config.repository;

import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.StringUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 
 * This class provides utility methods will be used across the config-repository
 * package.
 * 
 * 
 */
public class ConfigUtils {
	static final Logger logger = Logger.getLogger(LogUtils
			.loggerName(ConfigUtils.class.getName()));
	static final Logger loggerStartUp = Logger.getLogger(LogUtils
			.loggerNameStartUp(ConfigUtils.class.getName()));

	/**
	 * Method to check for environment variables in the passed in String and
	 * attempt to perform substitution.
	 * 
	 * Will throw a ConfigurationException if no value can be found for a
	 * requested variable.
	 * 
	 * @param contentsString String containing expressions that represent an
	 *            environment variable name, in the format %variable_name%
	 *
	 * @return String containing the input string with any environment variables
	 *         staring/ending with a % symbol, substituted. A double % symbol
	 *         is removed before substitution.
	 * 
	 * @throws ConfigurationException if no value for the requested environment
	 *             variable could be found.
	 * 
	 */
	public static final String performEnvVarSubstitution(
			String contentsString) {
		if (logger.isInfoEnabled())
			logger.info(" >> performEnvVarSubstitution() ");
		// Prepare the pattern to capture any environment variables
		// and loop through the result until all matches found are replaced
		// First off, split the string based on comma separated values
		// If comma separated string has no commas in it, then the string array
		// will contain one element, the original input string
		// If comma separated string has commas in it, then the comma separated
		// elements are sepeared into string array elements, separated by a
		// comma in-between

		// default regular expression
		String regex = "(%[^%]+%)+";
		String preEscapedPercentageSymbol = "%%";
		String postEscapedPercentageSymbol = "";

		// Inputs shorter than two characters cannot hold a %name% expression and are returned
		// unchanged; a null input fails here with a NullPointerException.
		if (contentsString.length() >= 2) {

			// Each comma-separated element is substituted on its own and the commas are put back
			// afterwards. split drops trailing empty elements, so "a,b,," comes back as "a,b".
			String[] contentsStringArray = contentsString.split(",");

			StringBuilder stringBuilder = new StringBuilder();

			for (int i = 0; i < contentsStringArray.length; i++) {
				String replacedString = contentsStringArray[i];
				// Every "%%" is deleted before matching, so "50%%" becomes "50". The escape does
				// not yield a literal "%"; it only stops the pair from being read as a variable
				// delimiter.
				if (replacedString.contains(preEscapedPercentageSymbol)) {
					replacedString = replacedString.replace(
							preEscapedPercentageSymbol,
							postEscapedPercentageSymbol);
				}

				// The greedy "+" lets adjacent expressions such as "%A%%B%" match as one group.
				// Stripping all "%" from that group then looks up the single key "AB".
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(replacedString);
				String envVar = null;
				StringBuffer sb = new StringBuffer();
				boolean entered = false;
				while (m.find()) {
					// strip % if a % is found
					String cleanedString = m.group().replace("%", "");

					// Values come from TaProperties, not from System.getenv, so only names known
					// to that property set resolve.
					envVar = TaProperties.getInstance().getProperty(
							cleanedString);

					// An unknown name aborts the whole call; no partial result is returned.
					if (envVar == null) {
						throw new ConfigurationException(
								new LocalizedMessage("CFG_NO_ENV_VARIABLE", m
										.group().toString()), true);
					} else {
						// quoteReplacement keeps "$" and "\" in a value literal, where
						// appendReplacement would otherwise read them as group references.
						m.appendReplacement(sb, Matcher.quoteReplacement(envVar));
						entered = true;
					}
				}

				// appendTail is needed only when at least one match was replaced; otherwise sb is
				// empty and the element is kept as is.
				if (entered) {
					replacedString = m.appendTail(sb).toString();
				}

				stringBuilder.append(replacedString);
				if (i < (contentsStringArray.length - 1)) {
					stringBuilder.append(",");
				}
			}

			return stringBuilder.toString();
		} else {
			return contentsString;
		}
	}

	/**
	 * Method to extract xml file path into location name. File path is
	 * something application://conf/sps/events/default.xml or
	 * /application/conf/sps/events/default.xml, location name is default.
	 * 
	 * <pre>
	 * Supported Path Pattern:
	 * 1. ends with /application/*.xml (without profile)
	 * 2. containing profile folder like /application/profiles/*.xml (with profile)
	 * </pre>
	 * 
	 * @param pathToXmlFile  Location path.
	 * 
	 * @return String containing extracted location name.
	 * 
	 */
	public static String getLocationName(String pathToXmlFile) {
		// A path under a profiles folder takes precedence over the plain file-name check.
		String locationName = getProfileName(pathToXmlFile);
		boolean isProfile = !StringUtils.isEmpty(locationName);
		if (isProfile) {
			// The file name minus its last four characters (".xml") is the name, so
			// "profiles/default.xml" gives "default".
			locationName = pathToXmlFile
					.substring(pathToXmlFile.lastIndexOf('/') + 1,
							pathToXmlFile.length() - 4);
		} else {
			String appLoc = Config.getInstance().getApplicationFileLocation()
					.getPath();
			// Only the last path segment is kept. Prefixing the application location does not
			// change which segment that is.
			String configFileName = new File(appLoc + File.separatorChar
					+ pathToXmlFile).getName();
			// The check runs on a lower-cased copy, but the name is cut from the original, so case
			// is preserved.
			if (LocationPattern.path.matches(configFileName.toLowerCase())) {
				locationName = configFileName.substring(0,
						configFileName.length() - 4);
			}
		}

		// A non-profile path whose file name does not match LocationPattern.path, for example
		// "a.txt", leaves the name null and is rejected.
		if (locationName == null) {
			throw new ConfigurationException(new LocalizedMessage(
					"CFG_INVALID_CONFIGFILE_PATH", new Object[] { pathToXmlFile }));
		}

		return locationName;
	}

	/**
	 * Method to extract profile path into location name. File path is
	 * /application/profiles/default.xml, location name is default.
	 * 
	 * @param pathToXmlFile
	 *            Location path
	 * @return String containing extracted profile location name.
	 */
	private static String getProfileName(String pathToXmlFile) {
		// A null path becomes "" so it simply fails the pattern; it is never dereferenced.
		String value = (pathToXmlFile != null) ? pathToXmlFile.toLowerCase()
				: "";

		// Matching is on the lower-cased path, so "Profiles/X.XML" qualifies. The substring is
		// taken from the original casing.
		if (LocationPattern.profilePath.matches(value)) {
			return pathToXmlFile.substring(pathToXmlFile.lastIndexOf('/') + 1,
					pathToXmlFile.length() - 4);
		}

		return null;
	}
}
