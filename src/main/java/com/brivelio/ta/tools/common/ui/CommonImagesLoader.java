package com.brivelio.ta.tools.common.ui;

import com.brivelio.ta.util.LogUtils;

import java.net.URL;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * This class provides a concrete implementation of an image loader. The
 * implementation in this class looks for an image as a class-path resource in
 * the 'images/' directory.
 * 
 * 
 */

public class CommonImagesLoader extends AbstractImageLoader {
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(CommonImagesLoader.class
			.getName()));

	public CommonImagesLoader() {
		super("images/");
	}

	public ImageIcon getImage(String name) {
		String path = getFullLoc(name);

		// The leading "images/" has no slash, so the lookup is relative to this class's package.
		URL url = CommonImagesLoader.class.getResource(path);

		ImageIcon icon = null;

		// A missing resource returns null and logs an error, so callers must handle a null icon.
		if (url != null) {
			icon = new ImageIcon(url);
		}

		if (icon == null) {
			logger.error(">>>CAT Error locating image " + name + " full name " + path);
		}

		return icon;
	}

}
