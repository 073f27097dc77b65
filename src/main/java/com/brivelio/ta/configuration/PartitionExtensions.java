package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassExtension;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** A collection of class extensions (or extensions). The class extensions can
 *  be spread across multiple files, so each one is stored in this particular
 *  partition. */
class PartitionExtensions extends FileLinkSet 
{
	private static final Logger LOGGER =
		Logger.getLogger(LogUtils.loggerName(PartitionExtensions.class.getName()));

	
	/** The collection of class extensions held by this
	 *  partition. These are represented as ArrayList(s) and are of type
     *  ClassExtension */
	private ArrayList classExtensions = new ArrayList();


	/** Constructs a typed partition of class extensions of the specified name. 
     * @param name The name of the typed partition of extensions under contruction. */
	public PartitionExtensions(String name) 
	{
		super(name);

		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<PartitionExtensions(String name = " +
				name +
				"), returning  this = " + this);
	}


	public PartitionExtensions()
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<PartitionExtensions(), returning  this = " + this);
	}


	/** Clears the class extensions held by this partition. */
	protected void clear()
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<clear()");

		// Only the extension list is emptied. Unlike PartitionEnums.clear, super.clear is not
		// called, so the inherited state is left as it is.
		classExtensions.clear();
	}     
    
     
    /** Removes the class extension from the PartitionExtensions' list of
     *  class extensions.
    	 * @param extension The class extension to remove from the list.
    	 * @throws ConfigurationException When the extension to remove is not
         * included in the PartitionExtension's list of class extensions. */
    void removeClassExtension(ClassExtension extension)
        throws ConfigurationException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<removeClassExtensions(ClassExtension extension = " +
                extension + ")");  
                          
        // Presence is tested by class id, but removal goes by equals through indexOf. An object
        // with a matching id that is not equal gives indexOf -1, and remove(-1) throws
        // IndexOutOfBoundsException.
        if(getClassExtension(extension.getExtensionClassId()) != null)
            classExtensions.remove(classExtensions.indexOf(extension));

        else
        {
            // The arguments are, in order, the extension class id, the partition name and a fixed
            // text, matching the message placeholders.
            Object [] args =
            new Object []
            {
                extension.getExtensionClassId(),
                name,
                "Exception while trying to remove non existant class extension from PartitionExtensions",
            };
                                            
            LocalizedMessage lm =
            new LocalizedMessage("CFG_EXTENSIONS_NOT_IN_PARTITIONEXTENSIONS", args);
            throw new ConfigurationException(lm);

        }                                        
    }	
    
    
	/** Adds the specified class extension to the PartitionExtensions' list of
    *  class extensions.
	 * @param classExtension The class extension to add to the list.
	 * @throws ConfigurationException when the added class extension is already
     *  in the list of class extensions. */
	public void addClassExtension(ClassExtension classExtension)
        throws ConfigurationException
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<addClassExtension(ClassExtension classExtension = " +
                classExtension + ")");
                
        // Duplicates are found with equals, unlike getClassExtension, which matches on id. Two
        // extensions with the same id that are not equal are both accepted, and only the first is
        // then reachable by id.
        if(!classExtensions.contains(classExtension))
            classExtensions.add(classExtension); 
                              
        else
        {
            Object [] args =
            new Object []
            {
                classExtension.getExtensionClassId(),
                name,
                "Exception while trying to add class extension to partition.",
            };
                                            
            LocalizedMessage lm =
            new LocalizedMessage("CFG_EXTENSION_ALREADY_IN_PARTITIONEXTENSIONS", args);
            throw new ConfigurationException(lm);

        }                           
	}
    
    
    /** Gets the class extension with the specified classId, or null if there
     *  is no such class extension with that classId.
     * @param classId The id of the extension class to retrieve
     * @return ClassExtension Returns the class extension with the specified
     *  classId, or null if there is no such class extension with that classId.
     * @throws ConfigurationException declared for callers; not thrown here. */
    public ClassExtension getClassExtension(int classId)
        throws ConfigurationException
    {
        ClassExtension classExtension = null;
        
        // This is a linear scan that returns the first extension in insertion order with this id.
        // An empty list returns null.
        for(int i = 0;i < classExtensions.size();i++)
        {
            classExtension = (ClassExtension)classExtensions.get(i);
            if(classExtension.getExtensionClassId() == classId)
            {
                if (LOGGER.isEnabledFor(Level.INFO))
                    LOGGER.info("<<getClassExtension(int classid = " + 
                        classId +"), return = " + classExtension);
                return classExtension;            
            }                
        }
        
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getClassExtension(int classid = " + 
            classId + "), return = null");
        
        return null;
    }
    
        
    /** Get the size of the ArrayList holding the class extensions
     * @return The number of class extensions held by this Partition */
    public int getClassExtensionsSize()
    {
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getClassExtensionsSize(), return = " + 
                classExtensions.size());
        
        return classExtensions.size();            
    }
    
    
    /** Gets the ArrayList holding the class extensions
     * @return The ArrayList holding ClassExtensions */
    public ArrayList getClassExtensions()
    {
        if(LOGGER.isEnabledFor(Level.DEBUG))
        {
            StringBuffer sb = new StringBuffer("");
            PrintArrayList.print(sb, classExtensions);
            LOGGER.debug("<<getClassExtensions(), returning = " + sb.toString());                
        }
        
        // The live internal list is returned. Edits made through it skip the duplicate check in
        // addClassExtension.
        return classExtensions;
    }


	/** Gets a string representation of this partition of class extensions
     *  including a textual representation and the textual representation of
     *  the list of class extensions held by this partition.
	 * @return A string representation of this partition of class extensions
     * including a textual representation and the textual representation of the
     * list of class extensions held by this partition. */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(super.toString());
        // This label follows the base text, and the list is appended after it.
        sb.append("PartitionExtensions: " + System.getProperty("line.separator"));

		PrintArrayList.print(sb, classExtensions);

		return sb.toString();
	}
}
