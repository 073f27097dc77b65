/*
 * Configuration element describing an enumeration domain: a numeric id, a domain name, a data type
 * domain name, a scope string and an external flag. The constructors set nothing, the name only,
 * or the id and name, and setters fill in the rest. Each read and write is logged at INFO level
 * when that level is enabled, and toString appends one line per field after the parent's text.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class EnumInformation extends ConfigurationElement
    implements IEnum
{

    private static final Logger LOGGER;

    /**
     * Stays 0 when a constructor without an id is used, so an unset id cannot be told apart from
     * an id explicitly set to 0.
     */
    private int enumDomainId;

    private String enumDomainName;

    private String enumDataTypeDomainName;

    private String enumScope;

    /**
     * False until setExternal is called.
     */
    private boolean external;

    static
    {
        LOGGER = Logger.getLogger(LogUtils.loggerName(EnumInformation.class
                .getName()));
    }

    /**
     * Leaves every field at its Java default: id 0, names and scope null, external false.
     */
    public EnumInformation()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<EnumInformation(), returning = " + this + ")");
    }

    /**
     * Only the domain name is set; the id stays 0 and the data type domain name and scope stay
     * null.
     */
    public EnumInformation(String name)
    {
        enumDomainName = name;
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<EnumInformation(String name = " + name
                    + "), returning = " + this + ")");
    }

    public EnumInformation(int domainId, String domainName)
    {
        enumDomainName = domainName;
        enumDomainId = domainId;
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<EnumInformation(int domainId = " + domainId
                    + ", String domainName = " + domainName
                    + "), returning = " + this + ")");
    }

    public int getEnumDomainId()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getEnumDomainId(), return = " + enumDomainId);
        return enumDomainId;
    }

    /**
     * Gives the decimal text of the id, so 42 becomes "42" and a negative id keeps its minus sign.
     */
    public String getEnumDomainIdAsString()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getEnumDomainIdAsString(), return = "
                    + new String((new Integer(enumDomainId)).toString()));
        return new String((new Integer(enumDomainId)).toString());
    }

    public void setEnumDomainId(int enumDomainId)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<setEnumDomainId(int enumDomainId = " + enumDomainId
                    + ")");
        this.enumDomainId = enumDomainId;
    }

    public String getEnumDomainName()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getEnumDomainName(), return = " + enumDomainName);
        return enumDomainName;
    }

    public void setEnumDomainName(String enumDomainName)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<setEnumDomainName(String enumDomainName = "
                    + enumDomainName + ")");
        this.enumDomainName = enumDomainName;
    }

    public String getEnumDataTypeDomainName()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getEnumDataTypeDomainName(), return = "
                    + enumDataTypeDomainName);
        return enumDataTypeDomainName;
    }

    public void setEnumDataTypeDomainName(String enumDataTypeDomainName)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<setEnumDataTypeDomainName(String enumDataTypeDomainName = "
                    + enumDataTypeDomainName + ")");
        this.enumDataTypeDomainName = enumDataTypeDomainName;
    }

    public boolean isExternal()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<isExternal(), return = " + external);
        return external;
    }

    public void setExternal(boolean external)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<setExternal(boolean external = " + external + ")");
        this.external = external;
    }

    public String getEnumScope()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getEnumScope(), return = " + enumScope);
        return enumScope;
    }

    public void setEnumScope(String scope)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<setEnumScope(String scope = " + scope + ")");
        enumScope = scope;
    }

    /**
     * Each field is written as name = value followed by the line separator, so an unset name
     * prints as the text null.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(super.toString());
        String sep = System.getProperty("line.separator");
        sb.append("enumDomainName = " + enumDomainName + sep);
        sb.append("enumDataTypeDomainName = " + enumDataTypeDomainName + sep);
        sb.append("enumDomainId = " + enumDomainId + sep);
        sb.append("enumScope = " + enumScope + sep);
        sb.append("external = " + external + sep);
        return sb.toString();
    }
}
