/*
 * Configuration element holding three optional direction strings, in, out and inOut, each set and
 * read on its own, with every access logged at INFO level when that level is enabled. toString
 * extends the parent's text with one line per value.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.util.AppendIt;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

class Direction extends ConfigurationElement
    implements IDirection
{

    private static final Logger LOGGER;

    /**
     * Each direction value starts as null and stays null until its setter is called; nothing ties
     * the three values together.
     */
    private String in;

    private String out;

    private String inOut;

    static
    {
        LOGGER = Logger.getLogger(LogUtils.loggerName(Direction.class
                .getName()));
    }

    public Direction()
    {
        in = null;
        out = null;
        inOut = null;
        // The INFO guard skips building the message, which calls toString on this object, when
        // that level is off.
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<Direction(), returning = " + this + ")");
    }

    public String getIn()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getIn(), return = " + in);
        return in;
    }

    public String getOut()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getOut(), return = " + out);
        return out;
    }

    public String getInOut()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getInOut(), return = " + inOut);
        return inOut;
    }

    public void setIn(String in)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<setIn(String in = " + in + ")");
        this.in = in;
    }

    public void setOut(String out)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<setOut(String out = " + out + ")");
        this.out = out;
    }

    public void setInOut(String inOut)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<setInOut(String inOut = " + inOut + ")");
        this.inOut = inOut;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer(super.toString());
        // Each label is prefixed with the platform line separator, so every value starts on a new
        // line after the parent's text.
        String sep = System.getProperty("line.separator");
        AppendIt.appendit(sb, sep + "in", in);
        AppendIt.appendit(sb, sep + "out", out);
        AppendIt.appendit(sb, sep + "inOut", inOut);
        return sb.toString();
    }
}
