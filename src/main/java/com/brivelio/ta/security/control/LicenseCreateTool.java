package com.brivelio.ta.security.control;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.util.LogUtils;

import java.io.File;
import java.util.List;

import org.apache.avalon.excalibur.cli.CLArgsParser;
import org.apache.avalon.excalibur.cli.CLOption;
import org.apache.avalon.excalibur.cli.CLOptionDescriptor;
import org.apache.avalon.excalibur.cli.CLUtil;
import org.apache.log4j.Logger;

/**
 * Command line tool for signing and verifying license files.
 */
public final class LicenseCreateTool {
	/**
	 * Two loggers are kept so tool output reaches both the normal log and the start-up log; every
	 * message below is sent to both.
	 */
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(LicenseCreateTool.class.getName()));
	static final Logger loggerStartUp = Logger.getLogger(LogUtils.loggerNameStartUp(LicenseCreateTool.class.getName()));

	/**
	 * Inserted before the extension, so "lic.xml" is signed to "licSigned.xml".
	 */
	private static final String SIGNED_FILE_EXTENSION = "Signed";

	//command line options to the tool
	private static final char FILE_OPTION_ID = 'f';
	private static final char SIGN_OPTION_ID = 's';
	private static final char VERIFY_OPTION_ID = 'v';
	private static final char HELP_OPTION_ID = 'h';

	/**
	 * Options parsed in main; with neither -s nor -v given, main falls back to verify.
	 */
	static final CLOptionDescriptor[] OPTIONS = {
		new CLOptionDescriptor("help",CLOptionDescriptor.ARGUMENT_DISALLOWED,
				HELP_OPTION_ID,"Prints Usage and Exits"),
		new CLOptionDescriptor("file", CLOptionDescriptor.ARGUMENT_REQUIRED,
				FILE_OPTION_ID, "License File"),
		new CLOptionDescriptor("sign",CLOptionDescriptor.ARGUMENT_DISALLOWED,
				SIGN_OPTION_ID,"Digitally sign license file (-f). Signed license file is named < file>"+SIGNED_FILE_EXTENSION+".xml"),
		new CLOptionDescriptor("verify",CLOptionDescriptor.ARGUMENT_DISALLOWED,
								VERIFY_OPTION_ID,"Verify license. Outputs details of license and if invalid or expired")
	};

	/** Private constructor. Only access methods are exposed */
	private LicenseCreateTool() {
	}

	/** Displays the proper usage of this class and exits. */
	private static void printUsage() {
		// Options are described via CLUtil from OPTIONS, so a new descriptor shows up in the usage
		// text without changes here.
		String lineSeparator = System.getProperty("line.separator");

		StringBuffer msg = new StringBuffer();
		msg.append(lineSeparator);
		msg.append("BRIVELIO License Create Tool");
		msg.append(lineSeparator);
		msg.append("Usage: java " + LicenseCreateTool.class.getName() + " [options]");
		msg.append(lineSeparator);
		msg.append(lineSeparator);
		msg.append("Options: ");
		msg.append(lineSeparator);
		msg.append(CLUtil.describeOptions(OPTIONS).toString());

		loggerStartUp.info(msg.toString());
		logger.info(msg.toString());

		// Always ends the JVM with status 0, even when called because of a bad or missing file, so
		// callers never return from this method.
		System.exit(0);
	}

	/**
	 * Signing takes precedence: if both -s and -v are given only the sign branch runs.
	 */
	public static void main(String[] args) {
		String licenseFileName = null;
		boolean signLicense = false;
		boolean verify = false;

		/* Parse the cmdline args. */
		CLArgsParser parser = new CLArgsParser(args, OPTIONS);

		// SET FIELDS FROM THE USER SELECTED CMDLINE ARGS
		List clOptions = parser.getArguments();
		int size = clOptions.size();
		for (int i = 0; i < size; i++) {

			CLOption option = (CLOption) clOptions.get(i);
			String msg = null;

			// Ids not listed here fall through the switch and are ignored.
			switch (option.getId()) {

				case FILE_OPTION_ID :
					licenseFileName = option.getArgument();
					msg = "file : " + licenseFileName;
					if (logger.isInfoEnabled()) {
						logger.info(msg);
					}
					if (loggerStartUp.isInfoEnabled()) {
						loggerStartUp.info(msg);
					}
					break;
				case SIGN_OPTION_ID :
					signLicense = true;
					msg = "sign : " + true;
					if (logger.isInfoEnabled()) {
						logger.info(msg);
					}
					if (loggerStartUp.isInfoEnabled()) {
						loggerStartUp.info(msg);
					}
					break;
				case VERIFY_OPTION_ID :
					verify = true;
					msg = "verify : " + true;
					if (logger.isInfoEnabled()) {
						logger.info(msg);
					}
					if (loggerStartUp.isInfoEnabled()) {
					    loggerStartUp.info(msg);
					}
					break;
				case HELP_OPTION_ID :
					/* Print usage and arguments. */
					printUsage();
					break; /* Unreachable */
			}

		}//finished setting config arg values based on command line input

		//validate important arguments
		if (licenseFileName==null) {
			// printUsage exits, so licenseFileName is never null past this point.
			printUsage();
		}
		if (!signLicense && !verify) {
			verify = true; //verify the file if no action was given
		}

		//check the specified file exists
		File licenseFile = null;
		licenseFile = new File(licenseFileName);
		// Rejects missing, unreadable and directory paths before any sign or verify work.
		if (!licenseFile.exists() || !licenseFile.canRead() || !licenseFile.isFile()) {
			//can't read specified file name or doesn't exist or it's a directory!
			String msg = "**Specified invalid file name: "+licenseFileName;
			loggerStartUp.error(msg);
			logger.error(msg);
			printUsage();
		}

		//work out signed version of the specified license file name
		String licenseFileAbsolute = licenseFile.getAbsolutePath();
		// Dot searched in the whole absolute path, so "dir.v2/lic" gives root "dir" and ext
		// ".v2/lic", producing "dirSigned.v2/lic".
		int lastIndex = licenseFileAbsolute.lastIndexOf(".");
		String licenseFileAbsoluteRoot = licenseFileAbsolute;
		String licenseFileExt="";
		// Greater than zero, not -1: a dot at index 0 is left as part of the root.
		if (lastIndex>0) {
			licenseFileAbsoluteRoot = licenseFileAbsolute.substring(0,lastIndex); // '.' at lastIndex is not included in substring result
			licenseFileExt = licenseFileAbsolute.substring(lastIndex);
		}
		String licenseFileSignedName = licenseFileAbsoluteRoot+SIGNED_FILE_EXTENSION+licenseFileExt;


		if (signLicense) {
			/* SIGN THIS LICENSE FILE (and write to the ...Signed file) */
			String msg = Ta.LS+"About to sign license file ["+licenseFileAbsolute+"] . . .";
			loggerStartUp.info(msg);
			logger.info(msg);
			try {
				// Failure exits with status 1; the success message below is reached only when
				// signing returned normally.
				LicenseUtils.signLicenseFile(licenseFileAbsolute, licenseFileSignedName);
			}
			catch (Exception ex) {
				msg = Ta.LS+"Unable to sign license file ["+licenseFileAbsolute+"]";
				logger.error(msg,ex);
				loggerStartUp.error(msg,ex);
				logger.error(msg,ex);
				System.exit(1);
			}
			loggerStartUp.info("Successfully signed license to file: "+licenseFileSignedName);
		}
		else if (verify) {
			/* READ AND VERIFY THIS LICENSE */
			String msg = Ta.LS+"About to verify license file ["+licenseFileAbsolute+"] . . .";
						loggerStartUp.info(msg);
						logger.info(msg);

			LicenseInfo licenseInfo = null;
			try {
				licenseInfo = LicenseUtils.readLicenseFile(licenseFileAbsolute);
			}
			catch (Exception ex) {
				String msg1 = Ta.LS+"Unable to read license file ["+licenseFileAbsolute+"]";
				logger.error(msg1,ex);
				loggerStartUp.error(msg1,ex);
				logger.info(msg1,ex);
				System.exit(1);
			}
			// licenseInfo is non-null here because a read failure exits above.
			if (licenseInfo.isLicenseValid()) {
				String msg2 = Ta.LS+"License is valid";
				loggerStartUp.info(msg2);
				logger.info(msg2);
			} else {
				// Invalid licenses print full details, which state whether expiry or the signature
				// was the cause.
				loggerStartUp.info(Ta.LS+licenseInfo.getLicenseDetails());
				logger.info(Ta.LS+licenseInfo.getLicenseDetails());
			}
		}

	}

}
