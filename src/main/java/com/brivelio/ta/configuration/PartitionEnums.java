package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** A collection of generic Type abstractions (or enums). The enums can be
 *  spread across multiple files, so each one is stored in this particular
 *  partition. */
class PartitionEnums extends FileLinkSet implements IPartitionEnums
{
	private static final Logger LOGGER =
		Logger.getLogger(LogUtils.loggerName(PartitionEnums.class.getName()));

	
	/** The collection of generic Type abstractions (or enums) held by this
	 *  partition. These are represented as ArrayList(s) and are of type
     *  EnumInformation */
	private ArrayList enums = new ArrayList();


	/** Constructs a typed partition of enums of the specified name. 
	 * @param name The name of the typed partition of enums under contruction. */
	public PartitionEnums(String name) 
	{
		super(name);

		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<PartitionEnums(String name = " +
				name +
				"), returning  this = " + this);
	}


	public PartitionEnums()
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<PartitionEnums(), returning  this = " + this);
	}


	/** Clears the entries in this partition. This is guaranteed to leave the
	 *  object in a basic state from which modification may occur. */
	protected void clear()
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<clear()");

		// The base state is cleared before the enum list, so the whole partition is reset.
		super.clear();
		enums.clear();
	}


	/** Removes the specified enum from the PartitionEnums' list of enums.
     *  Note that this will fail when the enum to remove is not included in the
     *  PartitionEnums.
    	 * @param taEnum The enum to remove from the list.
    	 * @throws ConfigurationException When the enum to remove is not included in
    	 * the PartitionEnums' list of enums. */
    void removeEnum(EnumInformation taEnum) throws ConfigurationException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<removeEnum(EnumInformation enum = " + taEnum + ")");           
        // Presence is tested by domain name, but removal goes by indexOf, which uses equals on the
        // object. If a different object with the same name is passed and does not compare equal,
        // indexOf returns -1 and remove(-1) throws IndexOutOfBoundsException rather than
        // ConfigurationException.
        if (getEnum(taEnum.getEnumDomainName()) != null)
            enums.remove(enums.indexOf(taEnum));

        else
        {
            // The arguments are, in order, the enum's domain name, this partition's name and a
            // fixed explanatory text. Their positions must match the placeholders of the message
            // key.
            Object [] args =
            new Object []
            {
                taEnum.getEnumDomainName(),
                name,
                "Exception while trying to non existant enum from Partition Enums.",                                                                                        
            };
                                            
            LocalizedMessage lm =
            new LocalizedMessage("CFG_ENUM_NOT_IN_PARTITIONENUMS", args);
            throw new ConfigurationException(lm);
        }                                        
    }	
    
    
	/** Adds the specified enum to the PartitionEnums' list of enums. An enum
	 *  whose id is already in the list is silently ignored.
	 * @param taEnum The enum to add to the list.
	 * @throws ConfigurationException declared for callers; not thrown here. */
	public void addEnum(EnumInformation taEnum) throws ConfigurationException
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<addEnum(EnumInformation enum = " + taEnum + ")");

        // Duplicates are judged by domain id, not by name or equals. A second enum with the same
        // id is dropped without any error, and the first one added stays.
        if(!checkEnumAlreadyExists(taEnum))
            enums.add(taEnum);           
	}
    
    
    //Check that an enum with the same id does not already exist in this partition
    private boolean checkEnumAlreadyExists(EnumInformation taEnum)
    {
        //The number of enums already in the partition
        int esize = enums.size();
        // This is a linear scan, so each add costs O(n) and loading n enums costs O(n²).
        for(int i = 0; i < esize; i++)
        {
            EnumInformation alreadyHere = (EnumInformation)enums.get(i);
            // The ids are compared with ==, so getEnumDomainId is taken to return a primitive.
            if(alreadyHere.getEnumDomainId() == taEnum.getEnumDomainId())
                return true;
        }
        
        return false;

    }


	/** Gets the enum with the specified name or null if there is no such enum
	 *  with that name.
	 * @param name The name of the enum to look for.
	 * @return The generic Type abstraction with the specified name, or null if
	 * there is no such enum with that name. */
	public EnumInformation getEnum(String name) 
        throws ConfigurationException 
	{
		EnumInformation taEnum = null;
		// The first match in list order wins. Names are not kept unique by addEnum, which only
		// checks ids.
		for (int i = 0; i < enums.size(); ++i)
		{
			taEnum = (EnumInformation)enums.get(i);
			// The match is exact and case-sensitive. A null name makes compareTo throw
			// NullPointerException once the list is non-empty. An empty list returns null.
			if (taEnum.getEnumDomainName().compareTo(name) == 0)
			{
				if (LOGGER.isEnabledFor(Level.INFO))
					LOGGER.info("<<getEnum(String name = " + 
						name + "), return = " + taEnum);
				return taEnum;
			}
		}

		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<getEnum(String name = " +
				name + "), return = null");
		return null;
	}


    /** Gets the enum with the id. Null if there is no such enum with that id
     * @param id The id of the enum to find
     * @return EnumInformation The EnumInformation object that was found based on a valid id
     * @throws ConfigurationException declared for callers; not thrown here. */
    public EnumInformation getEnumDomainId(int id)
        throws ConfigurationException
    {
        EnumInformation taEnum = null;
        for(int i = 0; i < enums.size(); ++i)
        {
            taEnum = (EnumInformation)enums.get(i);
            // This returns the first enum with this id. addEnum keeps ids unique, so there is at
            // most one.
            if(taEnum.getEnumDomainId() == id)
            {
                if (LOGGER.isEnabledFor(Level.INFO))
                    LOGGER.info("<<getEnumDomainId(int id = " + 
                        id + "), return = " + taEnum);
                return taEnum;
            }                
        }
        
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getEnumDomainId(int id = " + 
                id + "), return = null ");
        return null;
    }


	/** Gets the generic Type abstraction (or enum) specified by its position in
	 *  the enum list.
	 * @param position The position of the generic Type abstraction (or enum) to get.
	 * @return The generic Type abstraction (or enum) specified by its position in
	 * the enum list. */
	public EnumInformation getEnum(int position) throws ConfigurationException
	{
		// The log message calls enums.get too. When INFO is on, a bad position throws
		// IndexOutOfBoundsException while building the log message, before the return.
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<getEnum(int position = " +
				position + "), return = " + enums.get(position));
		return (EnumInformation)enums.get(position);
	}


	/** Gets the size of the enums ArrayList.
	 * @return The size of the enums ArrayList. */
	public int getEnumsSize() 
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<getEnumSize(), return = " + enums.size());

		return enums.size();
	}
    
    
    /** Gets the ArrayList holding the EnumInformation objects
     * @return The ArrayList holding EnumInformation objects */
    public ArrayList getEnums()
    {
        // The list is formatted only when DEBUG is enabled, so the formatting cost is skipped
        // otherwise.
        if(LOGGER.isEnabledFor(Level.DEBUG))
        {
            StringBuffer sb = new StringBuffer("");
            PrintArrayList.print(sb, enums);
            LOGGER.debug("<<getEnums(), returning = " + sb.toString());                
        }
        
        // The live internal list is returned, not a copy. Callers that modify it bypass the
        // duplicate-id check in addEnum.
        return enums;
    }


	/** Gets a string representation of this partition of enums including a
	 *  textual representation and the textual representation of the list of
	 *  enums held by this partition.
	 * @return A string representation of this partition of enums including a
	 * textual representation and the textual representation of the list of enums
	 * held by this partition. */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(super.toString());

		PrintArrayList.print(sb, enums);

		return sb.toString();
	}

}
