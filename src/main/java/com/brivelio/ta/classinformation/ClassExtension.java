package com.brivelio.ta.classinformation;

import com.brivelio.ta.configuration.ConfigurationElement;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Used in order to allow Extensions to be in place for TA before Extensions are in place for use by TA.
 */
public class ClassExtension extends ConfigurationElement implements Serializable {
    /** Logger for this class. */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ClassExtension.class.getName()));

    /** Interger ID which tell us who we are extending to. */
    private int classId;

    /** A map from class id to the list of its Extensions. */
    private final Map extensions;

    /**
     * Constructor
     */
    public ClassExtension() {
        // The map is keyed by an Integer class id and holds one list of extensions per id; it is
        // never replaced after construction.
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<ClassExtension()");
        }

        // Raw HashMap, so getExtensions and populateClassExtensions cast values to ArrayList; any
        // other List implementation stored here fails there with ClassCastException.
        extensions = new HashMap();

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<ClassExtension(), value = " + this);
        }

    }

    /**
     * Getter for ClassId.
     * @return classId This will help us determine who we are extending.
     */
    public int getExtensionClassId() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getExtensionClassId(), returning " + classId + ")");
        }
        return classId;
    }

    /**
     * Setter for ClassId.
     * @param newClassId This will help us determine who we are extending.
     */
    public void setExtensionClassId(final int newClassId) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<setExtensionClassId(int id = " + newClassId + ")");
        }
        classId = newClassId;
    }

    /**
     * Getter for the Extenssion list.
     * @return a list of all our Extensions. To be used to link to ClassInformation and persist.
     * @param theClassId id to base the call on
     */
    public List getExtensions(final int theClassId) {
        // Lookup needs a boxed Integer because the map keys were boxed the same way in
        // addExtension.
        final Integer intVal = new Integer(theClassId);
        if (extensions.containsKey(intVal)) {
            if (LOGGER.isEnabledFor(Level.DEBUG)) {
                LOGGER.debug("<<getExtensions(int classId = " + theClassId + "), returning "
                        + extensions.get(intVal) + ")");
            }
            // Returns the stored list itself, so callers that modify it change what
            // populateClassExtensions later links.
            return (ArrayList) extensions.get(intVal);
        }
        // An unknown class id gives null, not an empty list.
        return null;

    }

    /**
     * Adder for Extension list.
     * @param theCassId id of BO which children are extended
     * @param classExtensions this will hold a list of extensions for a business object
     * @throws SAXException when cannot handle XML
     */
    public void addExtension(final int theCassId, final List classExtensions) throws SAXException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<addExtension(int classId = " + theCassId + " ArrayList classExtenssions)");
        }
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            // classExtensions.toString() runs only when DEBUG is on, so a null list throws here
            // only under DEBUG logging.
            LOGGER.debug("<<addExtension(int classId = " + theCassId + " ArrayList classExtenssions = "
                    + classExtensions.toString() + ")");
        }

        final Integer intVal = new Integer(theCassId);
        // First registration wins: a second list for the same class id is dropped without notice
        // rather than merged or replacing the first.
        if (!extensions.containsKey(intVal)) {
            extensions.put(intVal, classExtensions);
        }
    }

    /**
     * Populate class extensions.
     * @throws ClassInformationException cannot link extension to ClassInformation
     */
    public void populateClassExtensions() throws ClassInformationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>populateClassExtensions()");
        }
        String appName = null;

        // Keys are copied into a list so the loop indexes a snapshot instead of iterating the live
        // key set.
        final ArrayList extensionSet = new ArrayList(extensions.keySet());
        final int size = extensionSet.size();
        for (int i = 0; i < size; i++) {
            final Integer classIdValue = (Integer) extensionSet.get(i);
            final int newClassId = classIdValue.intValue();
            ClassInformationManagerImpl classInfoMgr = ClassInformationManagerImpl.instance();
            try {
                // The application name is used only in the warning below; if it cannot be read,
                // appName stays null (or keeps the previous iteration's value) and linking still
                // goes ahead.
                appName = classInfoMgr.getConfiguration().getApplicationName();

            } catch (TaException e) {
                if (LOGGER.isEnabledFor(Level.ERROR)) {
                    LOGGER
                            .error(">>populateClassExtensions() :: classInfoMgr.getConfiguration().getApplicationName(); ");
                }
            }

            // Extensions are linked only to class ids already known to the manager; unknown ids
            // are skipped with a warning, not an exception.
            if (classInfoMgr.checkClassInformationExists(newClassId)) {
                final ArrayList extensionValues = (ArrayList) extensions.get(classIdValue);
                final int extensionSize = extensionValues.size();
                for (int j = 0; j < extensionSize; j++) {

                    // Every element must be a CommonAttributeInformation or the cast throws
                    // ClassCastException part way, leaving earlier extensions already linked.
                    classInfoMgr.getClassInformation(newClassId).addExtensionInformation(
                            (CommonAttributeInformation) (extensionValues.get(j)));

                }
            } else {
                if (LOGGER.isEnabledFor(Level.WARN)) {
                    LOGGER.warn("Warning!");
                    LOGGER.warn("The ClassInformation needed to link to ClassExtension, "
                            + "but ClassInformation [" + newClassId + "] is not linked to Application [" + appName
                            + "]");
                }
            }
        }
    }

    /**
     * Returns this XML element information in a form of string.
     * @return string containing information about this XML
     */
    public String toString() {
        final StringBuffer strb = new StringBuffer(super.toString());
        final String sep = System.getProperty("line.separator");
        strb.append("classId = ").append(classId).append(sep);

        strb.append("classExtensions: ").append(sep);

        // Dumps the whole id-to-list map, so output grows with every registered extension.
        PrintArrayList.print(strb, extensions);

        return strb.toString();

    }

}
