package com.brivelio.ta.scripting;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.MapHolder;
import com.brivelio.ta.util.PrintArrayList;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This collects together all the parameters used by a scripting call -
 * parameters
 * for use by the script, and cumulative output values that can be updated by
 * the script.
 * This class is a simple container.
 */

public class ParameterSet
{
	// our Logger
	static final Logger logger = Logger.getLogger(
			LogUtils.loggerName(ParameterSet.class.getName()));

	// the set of parameters used as input for this run.
	private Map inputParameters;

	// the set of parameters used as output and written to.
	private MapHolder outputValues;
	
	/**
	 * Create a ParameterSet from the Map inputParameters passed in, and a map
	 * outputValues.
	 * @param inputParameters A Map holding the input parameters to set for
	 * this particular scripting call.
	 * @param outputValues A Map in which the script/test case writes its
	 * output values.
	 */
	public ParameterSet(Map inputParameters, Map outputValues)
	{
		this.inputParameters = inputParameters;
		// Output values are held through a MapHolder; outputValues() returns whatever map it
		// holds, so a script's writes show up there.
		this.outputValues = new MapHolder(outputValues);
		
		if (logger.isInfoEnabled())
		{
			StringBuffer sb = new StringBuffer(">>ParameterSet(");
			sb.append(" [");
			PrintArrayList.print(sb, inputParameters, ",");
			sb.append("], [");
			// Logs the raw map passed in, not the MapHolder's view.
			PrintArrayList.print(sb, outputValues, ",");
			sb.append("] )");
			logger.info(sb.toString());
		}
	}

	/**
	 * Return the set of inputParameters that are to be used in this run.
	 */
	public Map inputParameters()
	{
		if (logger.isInfoEnabled())
		{
			StringBuffer sb = new StringBuffer(">>inputParameters( return= [");
			PrintArrayList.print(sb, inputParameters, ",");
			sb.append("] )");
			logger.info(sb.toString());
		}
		// Returns the stored map itself, so a caller's changes affect this set.
		return inputParameters;
	}

	/**
	 * Return the set of output parameter values that are produced in this run
	 */
	public Map outputValues()
	{
		if (logger.isInfoEnabled())
		{
			StringBuffer sb = new StringBuffer(">>outputValues( [return=");
			PrintArrayList.print(sb, outputValues.getValue(), ",");
			sb.append("] )");
			logger.info(sb.toString());
		}
		
		return outputValues.getValue();
	}

	/**
	 * Get a String representation of this object.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("InputParameters[");
		PrintArrayList.print(sb, inputParameters, ",");
		sb.append("]");
		// Each section ends with Ta.LS, so the result always ends in a line separator.
		sb.append(Ta.LS);
		sb.append("OutputValues[");
		PrintArrayList.print(sb, outputValues.getValue(), ",");
		sb.append("]");
		sb.append(Ta.LS);
		return sb.toString();
	}
}
