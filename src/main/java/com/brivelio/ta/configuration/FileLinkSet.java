package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Contains a set of file link lines.
 */

public class FileLinkSet extends ConfigurationElement {

    /**
     * Initialize Logging.
     */
    private static final Logger LOGGER = Logger.getLogger(
            LogUtils.loggerName(FileLinkSet.class.getName()));

    /**
     * Initialize Logging.
     */
    private static final Logger LOGGER_STARTUP = Logger.getLogger(
            LogUtils.loggerNameStartUp(FileLinkSet.class.getName()));

    /**
     * Holds the file link lines in insertion order, without duplicates (see addFileLink).
     */
    private ArrayList fileLinks = new ArrayList();

    /**
     * @param name The name of this <code>ConfigurationElement</code>.
     */
    public FileLinkSet(final String name) {
        super(name);
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<FileLinkSet(String name = " + name + "), value = "
                    + this + ")");
        }
    }
    /**
     * Creates the file link set.
     * @param name name of the file link set
     * @param shortName the shortname
     */
    public FileLinkSet(final String name, final String shortName) {
        // Only this constructor passes a short name on to the superclass.
        super(name, shortName);
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<FileLinkSet(String name = " + name
                    + ", String shortName = " + shortName + "), value = "
                            + this + ")");
        }
    }
    /**
     * Creates the Filelinkset.
     */
    public FileLinkSet() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<FileLinkSet(), value = " + this + ")");
        }
    }

   
    /**
     * Removes all file links.
     */
    protected void clear() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<clear()");
        }
        this.fileLinks.clear();
    }


    /**
     *
     * Add a file link-line to this configuration element.
     * @param fileLink the string-line to add
     * @throws ConfigurationException not thrown, see implementation.
     */
    public final void addFileLink(final String fileLink)
        throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<addFileLink("
                + "String fileLink = " + fileLink + ")");
        }
        //a file link that is already present is ignored with a warning.
        if (!this.fileLinks.contains(fileLink)) {
            // Equal strings are kept only once, so adding "a" twice leaves a single entry.
            this.fileLinks.add(fileLink);
        } else {
            // A repeated link is not an error: it is reported on the startup logger, and only when
            // INFO is enabled there.
            if (LOGGER_STARTUP.isInfoEnabled()) {
                LOGGER_STARTUP.info("< *** Warning : Ignoring "
                    + fileLink + " as it is already part of Partition");
            } 
        }
    }

    /**
     * Returns the file link-line at the given position.
     * @param position the position
     * @return the String-line requested
     * @throws ConfigurationException not thrown, see implementation
     */
    public final String getFileLink(final int position)
        throws ConfigurationException {
        // An out-of-range position throws IndexOutOfBoundsException, despite the declared
        // ConfigurationException.
        String fileLink = (String) fileLinks.get(position);
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getFileLink("
                + "int position = " + position + "), return = "
                + fileLink); 
        }
        return fileLink;
    }

    /**
     * Returns the size of the internal arraylist.
     * @return the size of the internal arraylist
     **/
    public final int getFileLinksSize() {
        int size = this.fileLinks.size();
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getFileLinkSize(), return = "
                + size); 
        }
        return size;
    }
     

    /**
     * @return the Arraylist.
     */
    public final ArrayList getFileLinks() {
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer sb = new StringBuffer("");
            PrintArrayList.print(sb, fileLinks);
            LOGGER.debug("<<getFileLinks(), returning = " + sb.toString());
        }
        // This is the live list; entries added through it skip the duplicate check.
        return fileLinks;
    }
    



    /** 
     * {@inheritDoc}.
     * @return {@inheritDoc}.
     **/
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        String sep = System.getProperty("line.separator");
        sb.append("fileLinks=");
        PrintArrayList.print(sb, fileLinks);
        // The output ends with a line separator, so concatenated outputs each start on their own
        // line.
        sb.append(sep);
        return sb.toString();
    }

}
