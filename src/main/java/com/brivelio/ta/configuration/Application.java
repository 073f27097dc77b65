package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *	This class is used to represent an Application.
 *	Each application may have associations to many model associations.
 *	
 */
public class Application extends ConfigurationElement implements
        IGroupMember, ICategoryContainer {
    /** Used to write logs. */
    private static final Logger LOGGER = Logger.getLogger(LogUtils
            .loggerName(Application.class.getName()));
    /**
     *The categories that are added to this application,
     */
    private CategoryContainerAdapter categories = new CategoryContainerAdapter(this);

    /**
	 * The list of model associations defined for this application. This list
	 * includes the directly defined associations (see
	 * <code>directModelAssociations</code>).
	 */
    private List modelAssociations;

    /**
	 * The list of the directly defined model associations for this application.
	 */
    private List directModelAssociations;

    /**
	 *	The group of elements which contained in this application.
	 */
    public List elementList;

    /**
     * This is the default constructor.
     *
     */
    public Application() {
        // Logs on entry only; the lists are created after this, so this line must not print the
        // object itself.
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<Application()");
        }

        elementList = new ArrayList();
        modelAssociations = new ArrayList();
        directModelAssociations = new ArrayList();
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<Application(), value = " + this + ")");
        }
    }

    /**
     * Sets the name before the lists exist, so a setName override that touches the lists would
     * meet null fields.
     */
    public Application(String name) {
        setName(name);
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<Application(String name = " + name);
        }

        elementList = new ArrayList();
        modelAssociations = new ArrayList();
        directModelAssociations = new ArrayList();
        if (LOGGER.isEnabledFor(Level.INFO)) {
            // Logging "this" calls toString, which prints all three lists, so they have to be
            // created before this line.
            LOGGER.info("<<Application(String name = " + name + "), value = "
                    + this);
        }
    }
    /*
      *  Implements the ICategoryContainer interface,
      *  forwards to categories object.
      *   
      */
    public void addCategory(Category c) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<addCategory(Category c = " + c + ")");
        }

        // The adapter throws ConfigurationException when the same category is added twice to this
        // application.
        categories.addCategory(c);
    }
    public void removeCategory(Category c) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<removeCategory(Category c = " + c + ")");
        }

        categories.removeCategory(c);
    }

    public boolean containsCategory(Category c) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            // The container is queried twice when INFO is enabled, once for the log and once for
            // the result.
            LOGGER.info("<<containsCategory(Category c  = " + c
                    + "), return = " + categories.containsCategory(c));
        }

        return categories.containsCategory(c);
    }

    public int numberOfCategories() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<numberOfCategories(), return = "
                    + categories.numberOfCategories());
        }

        return categories.numberOfCategories();
    }

    public Category getCategory(int i) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            // An index at or past the count throws before the log line finishes, so nothing is
            // logged for it.
            LOGGER.info("<<getCategory(int i  = " + i + "), return = "
                    + categories.getCategory(i));
        }

        return categories.getCategory(i);
    }

    public Category getCategory(String name) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            // Returns null when no category has this name; the adapter does not throw for that
            // case.
            LOGGER.info("<<getCategory(String name  = " + name + "), return = "
                    + categories.getCategory(name));
        }

        return categories.getCategory(name);
    }

    /**
	 * Adds a new model association to this application.
	 * 
	 */
    public void addModelAssociation(ModelAssociation ma)
        throws ClassInformationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<addModelAssociation(ModelAssociation ma = " + ma
                    + ")");
        }

        // Uses equals on the full list, so an association that is already held only directly is
        // refused here as well.
        if (!modelAssociations.contains(ma)) {
            //ModelAssociation are not allowed to be duplicate.
            modelAssociations.add(ma);
        } else {
            String extraInfo = "Exception when trying to add model association to application";
            // The message arguments are the association name, the application name and the context
            // text, in that order.
            Object[] args = { ma.getName(), this.name, extraInfo };
            LocalizedMessage lm = new LocalizedMessage(
                    "CFG_MODEL_ASSOC_ALREADY_IN_APP", args);

            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(lm.getMessage());
            }

            throw new ClassInformationException(lm);
        }
    }

    /**
	 * Adds a new model association to this application as a directly defined
	 * association.
	 * 
	 * @param ma - a new model association for the application
	 * @throws ClassInformationException - if the model association is already
	 *         in the application
	 */
    public void addDirectModelAssociation(ModelAssociation ma)
        throws ClassInformationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<addDirectModelAssociation(ModelAssociation ma = "
                    + ma + ")");
        }

        // Checks the full list, not the direct one, so one association can never be added as both
        // plain and direct.
        if (!modelAssociations.contains(ma)) {
            //checks if modelAss already in application, if not, adds to application
            modelAssociations.add(ma);
            //adds to directly defined modelAssociations
            directModelAssociations.add(ma);
        } else {
            // checks that a modelAss has not been added more than once to an application
            String extraInfo = "Exception when trying to add Direct model association to application";
            Object[] args = { ma.getName(), this.name, extraInfo };
            LocalizedMessage lm = new LocalizedMessage(
                    "CFG_MODEL_ASSOC_ALREADY_IN_APP", args);

            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(lm.getMessage());
            }

            throw new ClassInformationException(lm);
        }
    }
    /**
    * Removes a model association from the application. 
    */
    public void removeModelAssociation(ModelAssociation ma)
        throws ClassInformationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<removeModelAssociation(ModelAssociation ma = " + ma
                    + ")");
        }

        // Removes from the full list and, if it was added as direct, from the direct list as well.
        if (modelAssociations.contains(ma)) {
            modelAssociations.remove(ma);
            directModelAssociations.remove(ma);
        } else {
            String extraInfo = "Exception while trying to remove model association from application";
            // A null association throws NullPointerException here rather than giving the localized
            // message.
            Object[] args = { ma.getName(), this.name, extraInfo };
            LocalizedMessage lm = new LocalizedMessage(
                    "CFG_REMOVE_MODEL_ASSOC_NOT_IN_APP", args);

            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(lm.getMessage());
            }

            throw new ClassInformationException(lm);
        }
    }

    /**
	 * Returns the full list of model associations defined for this application.
	 * This list includes the directly defined associations (see
	 * getDirectModelAssociations).
	 * @return a list of model associations defined for this application
	 */
    public List getModelAssociations() {
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer sb = new StringBuffer("");
            com.brivelio.ta.util.PrintArrayList.print(sb, modelAssociations);
            LOGGER.debug("<<getModelAssociations(), returning = "
                    + sb.toString());
        }

        // Returns the live list, so a caller's changes go straight into this application without
        // the duplicate check.
        return (modelAssociations);
    }

    /**
	 * Returns the directly defined model associations for this application.
	 * @return a list of directly defined model associations for this
	 *         application
	 */
    public List getDirectModelAssociations() {
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer sb = new StringBuffer("");
            com.brivelio.ta.util.PrintArrayList.print(sb, directModelAssociations);
            LOGGER.debug("<<getDirectModelAssociations(), returning = "
                    + sb.toString());
        }

        // Also the live list; editing it can make it hold entries the full list lacks.
        return (directModelAssociations);
    }

    /** 
     * Returns a string description of this object.
     * @return a string describing the object.
     */
    public String toString() {
        // Each section ends with the platform line separator so log output splits into one line
        // per list.
        StringBuffer sb = new StringBuffer(super.toString());
        String sep = System.getProperty("line.separator");

        sb.append("categories = " + this.categories + sep);
        sb.append("modelAssociations = ");
        com.brivelio.ta.util.PrintArrayList.print(sb, this.modelAssociations);
        sb.append(sep);
        sb.append("directModelAssociations = ");
        com.brivelio.ta.util.PrintArrayList.print(sb, this.directModelAssociations);
        sb.append(sep);
        sb.append("elementList = ");
        com.brivelio.ta.util.PrintArrayList.print(sb, this.elementList);
        sb.append(sep);

        return sb.toString();
    }
}
