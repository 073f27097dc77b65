/*
 * Holds an ordered list of Mapping objects for the configuration and keeps each mapping's
 * neighbourhood in step with it: adding a mapping also puts it into its own neighbourhood, and
 * removing it takes it out again. A duplicate add or a missing removal fails with a
 * ConfigurationException that carries a localized message key and the mapping name. Lookups by
 * name scan the list in insertion order.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DataTypeMappings
{

    private static final Logger LOGGER;

    /**
     * Raw list of Mapping instances; membership is tested with contains, so two mappings count as
     * the same whenever equals says so.
     */
    private List mappings;

    static
    {
        LOGGER = Logger.getLogger(LogUtils.loggerName(DataTypeMappings.class
                .getName()));
    }

    public DataTypeMappings()
    {
        mappings = new ArrayList();
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<DataTypeMappings(), returning = " + this + ")");
    }

    protected void addMapping(Mapping mapping)
        throws ConfigurationException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<addMapping(Mapping mapping = " + mapping + ")");
        // A duplicate is refused, not ignored, so a second add of an equal mapping fails with
        // CFG_MAPPING_ALREADY_IN_CONFIG.
        if (!mappings.contains(mapping))
        {
            mappings.add(mapping);
            // The check keeps a mapping that is already in its neighbourhood from being added to
            // it twice.
            if (!mapping.getNeighbourhood().contains(mapping))
                mapping.getNeighbourhood().addElement(mapping);
        } else
        {
            String extraInfo = "Exception while trying to add already existant mapping,";
            Object args[] = {
                mapping.getName(), extraInfo
            };
            throw new ConfigurationException(new LocalizedMessage(
                    "CFG_MAPPING_ALREADY_IN_CONFIG", args));
        }
    }

    void removeMapping(Mapping mapping)
        throws ConfigurationException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<removeMapping(Mapping mapping = " + mapping + ")");
        // Removal of an absent mapping fails before anything changes, so the list and the
        // neighbourhood stay untouched.
        if (!mappings.contains(mapping))
        {
            String extraInfo = "Exception while trying to remove non existant mapping.";
            Object args[] = {
                mapping.getName(), extraInfo
            };
            LocalizedMessage lm = new LocalizedMessage("CFG_NO_SUCH_MAPPING",
                    args);
            throw new ConfigurationException(lm);
        }
        mappings.remove(mapping);
        if (mapping.getNeighbourhood().contains(mapping))
            mapping.getNeighbourhood().removeElement(mapping);
    }

    /**
     * Returns the live list, so changes made through it bypass the duplicate and neighbourhood
     * rules of addMapping.
     */
    public List getMappings()
    {
        if (LOGGER.isEnabledFor(Level.DEBUG))
        {
            StringBuffer sb = new StringBuffer("");
            PrintArrayList.print(sb, mappings);
            LOGGER.debug("<<getMappings(), returning = " + sb.toString());
        }
        return mappings;
    }

    public Mapping getMapping(String name)
    {
        // Returns the first mapping whose name equals the argument, or null when none matches or
        // the list is empty.
        for (int i = 0; i < mappings.size(); i++)
        {
            Mapping mapping = (Mapping)mappings.get(i);
            if (mapping.getName().equals(name))
                return mapping;
        }

        return null;
    }

    public void clear()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<clear()");
        mappings.clear();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("");
        PrintArrayList.print(sb, mappings);
        return sb.toString();
    }
}
