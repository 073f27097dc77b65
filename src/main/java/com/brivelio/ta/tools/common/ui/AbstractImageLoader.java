package com.brivelio.ta.tools.common.ui;

import java.io.File;

import javax.swing.ImageIcon;

/**
 * This class provides a facility to load an image.
 * 
 * 
 */

public abstract class AbstractImageLoader {
	private String imageDir = null;

	public AbstractImageLoader(String imageDir) {

		// The constructor adds a separator only when neither the platform separator nor '/' ends
		// the path. A null imageDir throws NullPointerException here.
		if (!imageDir.endsWith(File.separator) && !imageDir.endsWith("/")) {
			imageDir += File.separator;
		}

		this.imageDir = imageDir;
	}

	public abstract ImageIcon getImage(String fileName);

	/**
	 * This method simply returns the supplied name, prefixed with the directory
	 * name for the images, e.g. 'images/'.
	 */
	protected String getFullLoc(String imageName) {
		return imageDir + imageName;
	}

}
