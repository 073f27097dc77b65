package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A <code>Group</code> can contain other Groups or servers.
 * 
 */
class Group extends ConfigurationElement
    implements ICategoryContainer, IGroupMember {

   
    /**
    * Initialize Logging.
    */
    private static final Logger LOGGER = Logger.getLogger(
            LogUtils.loggerName(Group.class.getName()));

    /**
     * The members of this group, groups or servers.
     * 
     */
    private ArrayList members;
    /**
     * Further elements of this group.
     * 
     */
    public java.util.ArrayList elementList;


    /**
     * The categories of this group.
     */
    private CategoryContainerAdapter categories =
        new CategoryContainerAdapter(this);

    /**
     * Constructor for no args.
     */
    public Group() {
        // Both lists are created in each constructor, so they are never null after construction.
        super();
        this.members = new java.util.ArrayList();
        this.elementList = new java.util.ArrayList();
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<Group(), returning = "
                   + this
                   + ")");
        }
    }

    /**
     * @param name The name of this <code>ConfigurationElement</code>.
     * @param neighbourhood The neighbourhood this
     * <code>ConfigurationElement</code> belongs to.
     */
    public Group(final String name,
            final Neighbourhood neighbourhood) {
        super(name, neighbourhood);
        this.members = new java.util.ArrayList();
        this.elementList = new java.util.ArrayList();
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<Group(String name = "
                + name
                + ", Neighbourhood neighbourhood = "
                + neighbourhood
                + "), returning = "
                + this
                + ")");
        }
    }


    /**
     * Add a group or server that will be a member of this group.
     * @param member the member to add to the group.
     * @throws ConfigurationException if the member is already
     * a member of the group or is the group itself.
     */
    public void addMember(final IGroupMember member)
         throws ConfigurationException {
         if (LOGGER.isEnabledFor(Level.INFO)) {
             LOGGER.info("<<addMember("
                    + "IGroupMember member = "
                    + member + ")");
        }
        // check if are trying to add the group to itself
        if (this == member) {
            Object[] args = new Object[2];
            args[0] = this.getName();
            args[1] = "Exception while trying to add member to group.";
            LocalizedMessage lm =
                new LocalizedMessage("CFG_ADD_GROUP_TO_ITSELF",
                        args);
            throw new ConfigurationException(lm);

        }
        //is the object already part of the group ?
        if (this.members.contains(member)) {
            Object[] args = new Object[3];
            args[0] = member.getName();
            args[1] = this.getName();
            args[2] = "Exception while trying to add member to group.";
            LocalizedMessage lm =
                new LocalizedMessage("CFG_ALREADY_IN_GROUP_ADD",
                        args);
            throw new ConfigurationException(lm);
         }
        this.members.add(member);

    }


    /**
     * Removes the given member from this group.
     * @param member The member to remove.
     * @throws ConfigurationException if the member is not a member of this
     * group.
     */
    public void removeMember(final IGroupMember member)
         throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<removeMember("
                    + "IGroupMember member = "
                    + member + ")");
        }
        // Absence is reported before removing, so remove() below always finds the member.
        if (!this.members.contains(member)) {
            Object[] args = new Object[3];
            args[0] = member.getName();
            args[1] = this.getName();
            args[2] = "Exception while trying to remove member from group.";
            LocalizedMessage lm =
                new LocalizedMessage("CFG_ALREADY_IN_GROUP_REM",
                        args);
            throw new ConfigurationException(lm);
        }
        this.members.remove(member);
    }

    /**
     * Retrieves the array of members of this group.
     * @return The array of members of this group.
     */
    public ArrayList getMembers() {
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer sb = new StringBuffer("");
            PrintArrayList.print(sb, members);
            LOGGER.debug("<<getMembers(), returning = " + sb.toString());
        }
        // This is the live list, so additions made through it bypass both checks in addMember.
        return members;
    }


    /**
     * Obtain a named member of this group from the hiearchy of members.
     * The starting point for the search is this group.  This method will
     * look for a member of the group that is an instance of cls and
     * whose name is name.
     * If no such member can be found, the hierarchy is searched.
     * If there is no member of this group whose class and name match the
     * arguments then null is returned.
     * @param cls The class to match.
     * @param name The name to match.
     * @return The member of the group that matches both cls and name.
     */
    public IGroupMember findMember(final Class cls, final String name) {
        // Direct members are searched first, so a direct match wins over any match in a nested
        // group.
        IGroupMember foundMember = null;
        int membersSize = this.members.size();
        // Matching needs both the class (subclasses count) and the exact name; a member with a
        // null name throws NullPointerException.
        for (int m = 0; m < membersSize; m++) {
            IGroupMember gm = (IGroupMember) this.members.get(m);
            if (cls.isInstance(gm) && gm.getName().equals(name)) {
                foundMember = gm;
                break;
            }
        }
        //if the member wasn't found among the direct members of this
        //group, see if it is in any group that is one of the members of
        //this group.
        if (foundMember == null) {
            // Depth-first search through member groups in list order; the first nested match is
            // returned.
            for (int m = 0; m < membersSize; m++) {
                IGroupMember gm = (IGroupMember) this.members.get(m);
                if (gm instanceof Group) {
                    // Recursion has no guard against cycles, so groups that contain each other
                    // through other groups would recurse without end.
                    gm = ((Group) gm).findMember(cls, name);
                    if (gm != null) {
                        foundMember = gm;
                        break;
                    }
                }
            }
        }
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug("<<findMember("
                +  "Class cls = "
                + cls
                + ", String name = "
                + name + "), return = "
                + foundMember); 
        }
        return foundMember;
    }

    /**
     * Add the given category to this group.
     * @param c The category to add.
     * @throws ConfigurationException If the category cannot be added.
     */
    @Override
    public void addCategory(final Category c) throws ConfigurationException {
        // Category handling is delegated to the adapter, which was created with this group as its
        // owner.
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<addCategory("
                + "Category c = "
                + c + ")");
        }
        categories.addCategory(c);
    }

    /**
     * Removes the given category from this group.
     * @param c The category to remove.
     * @throws ConfigurationException If the category cannot be removed.
     */
    @Override
    public void removeCategory(final Category c) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<removeCategory("
                + "Category c = "
                + c + ")");
        }
        categories.removeCategory(c);
    }


    /**
     * Determines if the container contains the given category.
     * @param c The category to look for.
     * @return true if the category is present in the configuration
     * element, false otherwise.
     */
    @Override
    public boolean containsCategory(final Category c) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<containsCategory("
                + "Category c  = "
                + c + "), return = "
                + categories.containsCategory(c)); 
        }
        return categories.containsCategory(c);
    }


    /**
     * Returns the number of categories contained in the configuration
     * element.
     * @return the number of categories in this configuration element.
     */
    @Override
    public int numberOfCategories() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<numberofCategories(), return = "
                + categories.numberOfCategories()); 
        }
        return categories.numberOfCategories();
    }


    /**
     * Retrieves the specified category.
     * @param i the index.
     * @return the i-th category in this category container,
     * the order is determined by the internal implementation.
     * @throws ConfigurationException if there is no category at the specified
     * index.
     */
    @Override
    public Category getCategory(final int i) throws ConfigurationException {
        // When INFO is on, the category is looked up twice, once for the log line and once for the
        // return.
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getCategory("
                + "int i = " + i + "), return = "
                + categories.getCategory(i)); 
        }
        return categories.getCategory(i);
    }


    /**
     * Retrieves the category with the specified name.
     * @param name the name of the category to retrieve.
     * @return the category with the given name or null if the
     * category does not exist.
     * @throws ConfigurationException If the category cannot be retrieved.
     */
    @Override
    public Category getCategory(final String name)
        throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug("<<getCategory("
                + "String name = " + name + "), return = "
                + this.categories.getCategory(name)); 
        }
        return categories.getCategory(name);
    }

    /**
     * Return a string representation of the <code>Group</code>.
     * @return A string representation of the <code>Group</code>.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append("members = ");
        PrintArrayList.print(sb, members);
        sb.append(System.getProperty("line.separator"));
        sb.append("elementList = ");
        PrintArrayList.print(sb, elementList);
        sb.append(System.getProperty("line.separator"));
        sb.append("categories = " 
            + categories 
            + System.getProperty("line.separator"));
        return sb.toString();
    }
}
