package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An environment made up of neighbourhoods and neighbourhood links.
 */
class Environment extends ConfigurationElement {

  /**
   * Initialize Logging.
   */
  private static final Logger LOGGER = Logger.getLogger(
            LogUtils.loggerName(Environment.class.getName()));

  /*defaults to an empty list of the neighbourhoods
   * added to this environment.
   */
    private ArrayList neighbourhoods = new ArrayList();

    /*names that refer to neighbourhoods of this environment.
    */
    private ArrayList neighbourhoodLinks = new ArrayList();
   
    /**
     * Creates an environment with the given name.
     * @param name the name of the environment
     */
    public Environment(final String name) {
        // The log line calls toString(), so the element must be fully built by super(name) before
        // this point.
        super(name);
         if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<Environment(String name = "
                + name
                + "), returning = "
                + this
                + ")");
        }
     }

     /**
      * Creates an environment without a name.
      */
     public Environment() {
         // With no name given, the name is whatever the superclass default leaves, and the log
         // line prints that default.
         if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<Environment(), returning = "
                    + this
                    + ")");
        }
     }
    /**
     * Removes all neighbourhoods from this environment.
     */
    void clear() {
        // Only the neighbourhood list is emptied; neighbourhood links stay in place after this
        // call.
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<clear()");
        }
        // The list is emptied in place, so a list returned earlier by getNeighbourhoods() is empty
        // afterwards as well.
        neighbourhoods.clear();
    }
    /**
     * Add a neighbourhood to this environment.
     * @param neighbourhood the neighbourhood to add to this environment.
     * @throws ConfigurationException if the neighbourhood is
     * already referenced in this environment.
     */
    public void addNeighbourhood(final Neighbourhood neighbourhood)
        throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<addNeighbourhood("
                    + "Neighbourhood neighbourhood = "
                    + neighbourhood + ")");
        }
        //if the neighborhood is not already in the list it is added.
        if (!neighbourhoods.contains(neighbourhood)) {
            // Duplicates are found with ArrayList.contains, that is with equals(), not by
            // comparing names.
            neighbourhoods.add(neighbourhood);
         } else {
            // Argument 0 is the neighbourhood name and argument 1 the context text, in the order
            // the message key expects.
            Object[] args = new Object[2];
            args[0] = neighbourhood.getName();
            args[1] = "Exception while trying"
                    + " to add neighbourhood to environment.";
            LocalizedMessage lm = new LocalizedMessage(
                    "CFG_NEIGH_ALREADY_IN_CONFIG", args);
            throw new ConfigurationException(lm);
        }
    }

    /**
     * Add a neighbourhood link to this environment. This is a string reference
     * to a neighbourhood.
     * @param nName the name of the neighbourhood to add to this environment.
     * @throws ConfigurationException if the neighbourhood link
     * is already referenced in this environment.
     */
    public void addNeighbourhoodLink(final String nName)
        throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<addNeighbourhoodLink("
                    + "String nName  = "
                    + nName + ")");
        }
        //if the neighborhood is not already in the list it is added.
        if (!neighbourhoodLinks.contains(nName)) {
            // Links are plain strings, so a duplicate here is an equal string and the test is case
            // sensitive.
            neighbourhoodLinks.add(nName);
        } else {
            Object[] args = new Object[3];
            // The stored entry equals nName, so arguments 0 and 1 carry the same text.
            args[0] = neighbourhoodLinks.get(
                    neighbourhoodLinks.indexOf(nName));
            args[1] = nName;
            args[2] = "Exception while trying to add neighbourhood link"
                    + " to environment.";
            LocalizedMessage lm = new LocalizedMessage(
                    "CFG_NEIGHLINK_ALREADY_IN_ENV", args);
            throw new ConfigurationException(lm);
        }
    }

    /**
     * Removes the given neighbourhood from this environment.
     * @param neighbourhood The neighbourhood to remove.
     * @throws ConfigurationException if the neighbourhood is not in
     * this environment.
     */
     void removeNeighbourhood(final Neighbourhood neighbourhood)
        throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<removeNeighbourhood("
                    + "Neighbourhood neighbourhood = "
                    + neighbourhood + ")");
        }
        // Whether the neighbourhood is present is decided by name, through the linear search in
        // getNeighbourhood(String).
        if (null != getNeighbourhood(neighbourhood.getName())) {
            // The entry is then removed at the index that indexOf gives for the object itself,
            // using equals().
            neighbourhoods.remove(neighbourhoods.indexOf(neighbourhood));
        } else {
            Object[] args = new Object[3];
            args[0] = neighbourhood.getName();
            // The message names both the missing neighbourhood and this environment.
            args[1] = this.name;
            args[2] = "Exception while trying"
                    + " to remove neighbourhood from environment.";
            LocalizedMessage lm = new LocalizedMessage(
                    "CFG_NEIGH_NOT_IN_ENV", args);
            throw new ConfigurationException(lm);
        }
    }

    /**
     * Removes the given neighbourhoodLink from this environment.
     * @param nName The nName (String) to remove.
     * @throws ConfigurationException if the link is not in this environment.
     */
     void removeNeighbourhoodLink(final String nName)
        throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<removeNeighbourhoodLink("
                    + "String nName = "
                    + nName + ")");
        }
        // indexOf returns -1 when the link is absent, so the bounds test must come before the
        // lookup.
        int index = neighbourhoodLinks.indexOf(nName);
        // With index >= 0 the lookup cannot go out of bounds, and a stored null link counts as
        // absent.
        if (index >= 0 && null != getNeighbourhoodLink(index)) {
            neighbourhoodLinks.remove(index);
        } else {
            Object[] args = new Object[3];
            args[0] = nName;
            args[1] = nName;
            args[2] = "Exception while trying to remove neighbourhood link "
                    + "from environment.";
            // This message reuses the neighbourhood key, with the link name passed in both of the
            // first two arguments.
            LocalizedMessage lm = new LocalizedMessage(
                    "CFG_NEIGH_NOT_IN_ENV", args);
            throw new ConfigurationException(lm);
        }
    }
    /**
     * Returns a neighbourhood with the given name. Returns null if the 
     * neighbourhood is not found.
     * @param name the name of the neighbourhood to find.
     * @return the neighbourhood with the specified name 
     * or null if there is not one.
     * @throws ConfigurationException Never thrown, see implementation.
     */

    public Neighbourhood getNeighbourhood(final String name)
        throws ConfigurationException {
        // Linear search that returns the first match in insertion order, so with equal names the
        // earliest added wins.
        int size = this.neighbourhoods.size();
        for (int i = 0; i < size; i++) {
            Neighbourhood neighbourhood = (Neighbourhood)
                    this.neighbourhoods.get(i);
            // compareTo needs a non-null name both here and on every neighbourhood, or a
            // NullPointerException is thrown.
            if (neighbourhood.getName().compareTo(name) == 0) {
                if (LOGGER.isEnabledFor(Level.INFO)) {
                    LOGGER.info("<<getNeighbourhood("
                        + "String name = " + name + "), return = "
                        + neighbourhood);
                }
                return neighbourhood;
            }
        }
       if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getNeighbourhood("
                    + "String name = " + name + "), return = "
                    + null);
        } 
       // Null means that no neighbourhood has this name; nothing is thrown in that case.
       return null;
    }
    /**
     * Returns a neighbourhood at the given position . Can throw an 
     * exception if the index is out of bounds.
     * @param position the position from the neighbourhoods-array
     * @return the neighbourhood at the given position 
     * @throws ConfigurationException Never thrown, see implementation.
     */
    public Neighbourhood getNeighbourhood(final int position)
        throws ConfigurationException {
        // An out-of-range position throws IndexOutOfBoundsException, from the log line when INFO
        // is enabled and otherwise from the return.
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getNeighbourhood("
                    + "int position = " + position + "), return = "
                    + this.neighbourhoods.get(position));
        }
        return (Neighbourhood) this.neighbourhoods.get(position);
    }

    /**
     * Returns a neighbourhood-link at the given position . Can throw an 
     * exception if the index is out of bounds.
     * @param position the position from the neighbourhood-links-array
     * @return the neighbourhood-link at the given position 
     * @throws ConfigurationException Never thrown, see implementation.
     */
    public String getNeighbourhoodLink(final int position)
        throws ConfigurationException {
        // As with neighbourhoods, a bad position throws IndexOutOfBoundsException, not
        // ConfigurationException.
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getNeighbourhoodLink("
                    + "int position = " + position + "), return = "
                    + (String) this.neighbourhoodLinks.get(position));
        }
        return (String) this.neighbourhoodLinks.get(position);
    }

    
    /**
     * Returns the size (i.e.for iterator loops) 
     * of the current neighbourhoods-array.
     * @return the current size of the neighbourhoods-array.
     */
    public int getNeighbourhoodsSize() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getNeighbourhoodsSize(), return = "
                     + this.neighbourhoods.size()); 
        }
        return this.neighbourhoods.size();
    }

    /**
     * Returns the size (i.e. for iterator loops) 
     * of the current neighbourhoodLinks-array.
     * @return the current size of the neighbourhoodLinks-array.
     */
    public int getNeighbourhoodLinksSize() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getNeighbourhoodLinkSize(), return = "
                     + this.neighbourhoodLinks.size()); 
        }
        return this.neighbourhoodLinks.size();
    } 
    
    /**
     * Returns the current neighbourhoods-array.
     * @return the current neighbourhoods-array 
     */
    public ArrayList getNeighbourhoods() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getNeighbourhoods(), return = "
                     + this.neighbourhoods); 
        }
        // This is the live list, so changes made by the caller bypass the duplicate check in
        // addNeighbourhood.
        return this.neighbourhoods;
    }    
    /**
     * Returns a string representation of this environment.
     * @return a string representation of this environment.
     */
     @Override
     public String toString() {
        // Each section starts after a platform line separator, so the output spans several lines.
        StringBuffer sb = new StringBuffer(super.toString()
            + System.getProperty("line.separator")
            +  "neighbourhoods:");
        PrintArrayList.print(sb, this.neighbourhoods);
        sb.append("neighbourhoodlinks: ");
        PrintArrayList.print(sb, this.neighbourhoodLinks);
        return sb.toString();

      }

 }
