/*
 * Supplies the JMX metadata that Services2Info exposes: one constructor, nine read-only attributes
 * and five parameterless String operations. Every name here must match a string that Services2Info
 * dispatches on; a declared attribute without a matching branch would read as null, and an
 * operation without one would fail as unknown.
 */
package com.brivelio.ta.jmx.mbeans;

import java.lang.reflect.Constructor;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

public class Services2InfoMBeanDescription extends TaMBeanDescription
{
	protected MBeanConstructorInfo[] getConstructorInfo(Class theClass, String constructorDescription)
	{
        // Describes exactly one constructor. Its name is taken from the first public constructor
        // found by reflection, which for Services2Info is the only one, and its single
        // AxisConfiguration parameter is typed by class name.
        MBeanConstructorInfo[] dConstructors = new MBeanConstructorInfo[1];
		Constructor[] constructors = theClass.getConstructors();
		
        MBeanParameterInfo[] cparams = new MBeanParameterInfo[1];
        cparams[0] = new MBeanParameterInfo("axisConfiguration", "org.apache.axis2.engine.AxisConfiguration", "The AxisConfiguration Object");
        dConstructors[0] = new MBeanConstructorInfo(constructors[0].getName(), constructorDescription, cparams);

        return dConstructors;
	}
	
	protected MBeanAttributeInfo[] getAttributeInfo()
	{
        // Each attribute is readable, not writable, and not an is-style getter, which matches
        // setAttributeInternal rejecting all writes. The type strings must agree with what
        // getAttributeInternal returns, where int values arrive boxed.
        MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[9];
        dAttributes[0] = new MBeanAttributeInfo("ActiveServices", "java.util.List", "List of all active web services" , true, false, false);
        dAttributes[1] = new MBeanAttributeInfo("AvailableServices", "java.util.List", "List of all available web services" , true, false, false);
        dAttributes[2] = new MBeanAttributeInfo("GloballyEngagedModules", "java.lang.String", "Globally engaged modules" , true, false, false);
        dAttributes[3] = new MBeanAttributeInfo("NumberOfActiveServices", "int", "Number of active web services" , true, false, false);
        dAttributes[4] = new MBeanAttributeInfo("NumberOfAvailableServices", "int", "Number of available web services" , true, false, false);
        dAttributes[5] = new MBeanAttributeInfo("NumberOfFaultyServices", "int", "Number of faulty web services" , true, false, false);
        dAttributes[6] = new MBeanAttributeInfo("TransportsIn", "java.lang.String", "Transports in" , true, false, false);
        dAttributes[7] = new MBeanAttributeInfo("TransportsOut", "java.lang.String", "Transports out" , true, false, false);
        dAttributes[8] = new MBeanAttributeInfo("Repository", "java.net.URL", "Services repository" , true, false, false);

        return dAttributes;
	}
	
	protected MBeanOperationInfo[] getOperationInfo()
	{
        // A null signature declares no parameters, and INFO declares that each operation only
        // returns information. isHealthy is listed here as an operation, so clients invoke it
        // rather than reading it as an attribute.
        MBeanOperationInfo[] dOperations = new MBeanOperationInfo[5];
        dOperations[0] = new MBeanOperationInfo("listFaultyServices","Lists all faulty web services", null, "java.lang.String", MBeanOperationInfo.INFO);
        dOperations[1] = new MBeanOperationInfo("listModules", "Lists all modules", null, "java.lang.String", MBeanOperationInfo.INFO);
        dOperations[2] = new MBeanOperationInfo("listSystemDefinedPhases", "Lists system defined phases", null, "java.lang.String", MBeanOperationInfo.INFO);
        dOperations[3] = new MBeanOperationInfo("listUserDefinedPhases", "Lists user defined phases", null, "java.lang.String",  MBeanOperationInfo.INFO);
        dOperations[4] = new MBeanOperationInfo("isHealthy", "this method returns the stats and an isHealthy boolean in JSON format", null, "java.lang.String",  MBeanOperationInfo.INFO);
        
        return dOperations;
	}	
}
