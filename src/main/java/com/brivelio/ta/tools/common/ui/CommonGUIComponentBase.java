package com.brivelio.ta.tools.common.ui;

import java.awt.Font;

/**
 * This class holds the common UI component basic facilities. e.g. The basic UI
 * is expected to extend this class
 * 
 * 
 */

public interface CommonGUIComponentBase {

	/**
	 * A null font name gives the default logical font. This is an interface field, so it is
	 * implicitly public static final.
	 */
	public Font BOLD_FONT = new Font(null, Font.BOLD, 12);

	/**
	 * These are bare file names resolved through an image loader's directory prefix.
	 */
	public String ERROR_GIF = "error.gif";

	public String OK_GIF = "ok.gif";

	public String GREEN_GIF = "green.gif";

	public String RED_GIF = "red.gif";

}
