package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Named configuration element that also carries a Direction, exposed through IDataType. A new
 * instance starts with a fresh Direction. Calling clear resets both name and direction to null,
 * and getDirection then returns null until setDirection is called again.
 */
class DataType extends ConfigurationElement implements IDataType {
	private static final Logger logger =  Logger.getLogger(LogUtils.loggerName(DataType.class.getName()));
	private Direction direction = new Direction();

	public DataType() {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<DataType(), returining this = " + this);
		}
	}

	/**
	 * @param name
	 */
	public DataType(String name) {
		super(name);
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<DataType(String name = " + name + "), returining this = " + this);
		}
	}

	void clear() {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<clear()");
		}
		name = null;
		// Only name and direction are reset; id, short name, location and neighbourhood keep their
		// values.
		direction = null;
	}

	@Override
	public Direction getDirection() {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<getDirection(), return = " + direction);
		}
		return direction;
	}

	/**
	 * @param direction
	 *            The direction to set.
	 */
	public void setDirection(Direction direction) throws ConfigurationException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<setNeighbourhood(Neighbourhood = " + neighbourhood + ")");
		}
		this.direction = direction;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		// No separator is added here, but the inherited text already ends with a line separator,
		// so the direction appears on its own line.
		sb.append("direction = " + direction);
		return sb.toString();
	}

}
