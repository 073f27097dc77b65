/*
 * Holds metadata for one attribute: its name, scale, width and BigDecimal min and max bounds,
 * beside state inherited from CommonAttributeInformation such as external and xmlStorable. Every
 * accessor logs its call at INFO, and each setter returns the value just stored.
 */
package com.brivelio.ta.classinformation;

import com.brivelio.ta.util.LogUtils;

import java.math.BigDecimal;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds information on an individual attribute.
 * 
 */

public class AttributeInformation extends  CommonAttributeInformation
{
	/**
	 * Named through LogUtils.loggerName from this class's name and shared by all instances.
	 */
	private static final Logger LOGGER =
        Logger.getLogger(LogUtils.loggerName(AttributeInformation.class.getName()));

    private int scale;
	private int width;
	private BigDecimal min;
	private BigDecimal max;
	
	
	/** Constructor.
	 * @param name
	 * @param classId
	 */
	public AttributeInformation(String name, int classId) 
	{
		// The base constructor must run first; name is an inherited field, set only after the log
		// line.
		super(classId);
		
		// The isEnabledFor(INFO) guard means the message string is built only when INFO output is
		// on.
		if (LOGGER.isEnabledFor(Level.INFO)) 
		{
	          LOGGER.info("<<AttributeInformation(String name = " + name + ", int classId = " + classId + ")");
	     }
		this.name = name;
	}
	
	public int getScale()
	{
		if (LOGGER.isEnabledFor(Level.INFO)) 
		{
	          LOGGER.info("<<getScale(), returning " + scale + ")");
	    }
		
		return this.scale;
	}
	
	/**
	 * Returns the stored value, so setting and reading fit in one expression: setScale(2) yields
	 * 2.
	 */
	public int setScale(int theScale)
	{
		if (LOGGER.isEnabledFor(Level.INFO)) 
		{
	          LOGGER.info("<<setScale(int scale = " + theScale + ")");
	    }
		
		this.scale = theScale;
		return this.scale;
	}
	
	public int getWidth()
	{
		if (LOGGER.isEnabledFor(Level.INFO)) 
		{
	          LOGGER.info("<<getWidth(), returning " + width + ")");
	    }
		
		return this.width;
	}
	
	public int setWidth(int theWidth)
	{
		if (LOGGER.isEnabledFor(Level.INFO)) 
		{
	          LOGGER.info("<<setWidth(int width = " + theWidth + ")");
	    }
		
		this.width = theWidth;
		return this.width;
	}

	
	public BigDecimal getMin()
	{
		if (LOGGER.isEnabledFor(Level.INFO)) 
		{
	          LOGGER.info("<<getMin(), returning " + min + ")");
	    }
		
		return this.min;
	}
	
	public BigDecimal setMin(BigDecimal min)
	{
		if (LOGGER.isEnabledFor(Level.INFO)) 
		{
	          LOGGER.info("<<setMin(int min = " + min + ")");
	    }
		
		this.min = min;
		return this.min;
	}
	
	public BigDecimal getMax()
	{
		if (LOGGER.isEnabledFor(Level.INFO)) 
		{
	          LOGGER.info("<<getMax(), returning " + max + ")");
	    }
		
		return this.max;
	}
	
	public BigDecimal setMax(BigDecimal max)
	{
		if (LOGGER.isEnabledFor(Level.INFO)) 
		{
	          LOGGER.info("<<setMax(int max = " + max + ")");
	    }
		
		this.max = max;
		return this.max;
	}
	
	/** See comments in the base class
	 */
	@Override
	public int compareTo(Object inst)
	{
		int	result;
		// Two AttributeInformation objects compare by name in String order, so "amount" sorts
		// before "balance"; any other argument goes to the base comparison.
		if (inst instanceof AttributeInformation)
		{
			result = this.getName().compareTo(((AttributeInformation)inst).getName());
		}
		else
		{
			result = super.compareTo(inst);

		}
		return result;
	}

	public String getExternal()
	{
		Boolean val = this.external;
		if (LOGGER.isEnabledFor(Level.INFO)) 
		{
	          LOGGER.info("<<getExternal(), return = " + val);
	    }
		
		// The Boolean's text is upper-cased, so true gives "TRUE" and false "FALSE".
		return ( val.toString().toUpperCase() );
	}
	
	/* (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Each field goes on its own line after the base class text, using the platform line
		// separator.
		String sep = System.getProperty("line.separator");
		StringBuilder strb = new StringBuilder(super.toString());
		strb.append("scale = ").append(this.scale).append(sep)
			.append("width = ").append(this.width).append(sep)
			.append("min = ").append(this.min).append(sep)
			.append("max = ").append(this.max).append(sep)
			.append("xmlStorable = ").append(this.xmlStorable).append(sep)
			;
			
		
		return strb.toString();
	}

}
