package com.brivelio.ta.bo;

import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Records each distinct class and attribute pair touched while the session's model access logging
 * is on.
 */
public class BOModelAccessLog {
    /** logger */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(BOModelAccessLog.class.getName()));
    
    /**
     * The column order here must match the fields that are joined into each hint line.
     */
    private final static String boInfoFormat = "ClassName,AttributeName,Table,Column";
    
    private ArrayList<BOLastAccessEntry> boLastAccessList;
    private TaContext vsession; 

    
    @SuppressWarnings("unused")
    private BOModelAccessLog () {
    }
    
    public BOModelAccessLog(TaContext currentVsession) {
    	this.vsession = currentVsession;
    }
    
    public void addLastAccessedBO (TaBusinessEntity bo, String attributeName) {
        if (LOGGER.isInfoEnabled()) {
        	LOGGER.info(">> addLastAccessedBO(Oid=" + bo.getOid() + ",BO ClassName=" + bo.getClass().getName() + ",attributeName=" + attributeName);
        }
        
    	// Check if the ModelAccessLogging is On
    	if (vsession.isModelAccessLogginOn()) {
	        
			// Only the class id and attribute name are kept, so different instances of one class
			// collapse into a single entry.
			int classId = bo.getClassId();
			
			// Prepare the BoLastAccess Entry
			BOLastAccessEntry boEntry = new BOLastAccessEntry(classId,attributeName);
			
			// Check if List is Empty
			if (boLastAccessList == null) {
				// The list is created on the first logged access; until then, reading it gives
				// hints with no entries.
				boLastAccessList = new ArrayList<BOLastAccessEntry> ();
				boLastAccessList.add(boEntry);
			}
			else {
				// Check if the entry already exists in List
				if (!(boLastAccessList.contains(boEntry))) {
					boLastAccessList.add(boEntry);
				}
			}
    	}
    	else {
    		if (LOGGER.isInfoEnabled()) {
                LOGGER.info(" ModelAccessLogger is Switched Off");
    		}
    	}
    	    	
    }
    
    public BOModelAccessHint getLastAccessedBODetails() {
		BOModelAccessHint boHintDetails = new BOModelAccessHint();
		
		boHintDetails.setBOHintHeaders(boInfoFormat);
		
    	// Check if the ModelAccessLogging is On
    	if (vsession.isModelAccessLogginOn() && (boLastAccessList != null)) {
    		
			// Get the Class Information from Class Info Manager
			ClassInformationManagerImpl classInfoMgr = ClassInformationManagerImpl.instance();
			
			// An empty value means no main class has been found yet; it stays empty if no class
			// information resolves.
			String mainBOClass = "";
			
			// There are BO Accessed, Iterate through and create the boInfoFormat entries
			Iterator<BOLastAccessEntry> iter = boLastAccessList.iterator();
			while (iter.hasNext()) {
				BOLastAccessEntry accessedBO = iter.next();
				
				// Check if Class Information exists for the Class
				if (classInfoMgr.checkClassInformationExists(accessedBO.getClassId())) {
					// Class Information Exists for the ClassId						
					try {
						ClassInformation classInfo = classInfoMgr.getClassInformation(accessedBO.getClassId());
						
						String className = classInfo.getClassName();
						
						String dbTableName = classInfo.getTableName(); 
						
						// Get the AttributeInformation - to find out the BO DatabaseName
						AttributeInformation attrInfo = classInfo.getAttributeInformationOrNull (accessedBO.getAttributeName(),true);
	
						String colName, codeName;
						
						if (attrInfo != null) {
							colName = attrInfo.getDatabaseName();
							codeName = attrInfo.getJavaCodeName();
						}
						else {
							// An unmatched attribute still produces a line, with placeholder
							// column and code names.
							colName = "unknown";
							codeName = "unknown";
						}
						
						String boInfo = className + "," + codeName + "," + dbTableName + "," + colName;
						
						boHintDetails.addBOHint(boInfo);
												
						// First Entry is taken as the Main BO
						if (mainBOClass.length() < 1) {
							mainBOClass = classInfo.getPackageName() + "." + className;
						}

						
					}
					catch (Exception e) {
						// One failing entry is logged and skipped so that the remaining hints are
						// still built.
						LOGGER.warn("Can't get Class or Attribute Info for LastAccessedBO" + e);
					}
				}
				
			}
			
			// Set the Main BO Information
			boHintDetails.setMainBOClass(mainBOClass);
    		
    	} // end of Hints are Required
    	
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< getLastAccessedBODetails() : " + boHintDetails.getBOHints());
        }
    	    	
    	return boHintDetails;
    	
    }
    
    /**
     * Empties the list but keeps it allocated, so later reads return an empty hint list.
     */
    public void clearLastAccessedBOList() {
    	
    	if (boLastAccessList != null) {
    		boLastAccessList.clear();
    	}    	    	
    }
    
}
