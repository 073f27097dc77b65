/*
 * JAX-RPC in/out holder for a raw List. The no-argument constructor starts with an empty
 * ArrayList. Each log line and toString format the list through printValue, which hands the work
 * to PrintArrayList.
 */
package com.brivelio.ta.services.xml.axis.holders;

import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;
import java.util.List;

import javax.xml.rpc.holders.Holder;

import org.apache.log4j.Logger;

public final class ListHolder implements Holder {

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(ListHolder.class.getName()));

    /**
     * Raw List with no element type; the list-taking constructor and setValue store whatever they
     * receive, null included.
     */
    public List value;

    public ListHolder() {
        if (logger.isInfoEnabled()) {
            logger.info(">>ListHolder()");
        }
        value = new ArrayList();
    }

    public ListHolder(final List value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>ListHolder(List" + printValue() + ")");
        }
        this.value = value;
    }

    public List getValue() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getValue(List ret " + printValue() + ")");
        }
        return value;
    }

    /**
     * Logs the list being replaced, because printValue reads the field before the assignment
     * below.
     */
    public void setValue(final List value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setValue(List " + printValue() + ")");
        }
        this.value = value;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("toString [");
        sb.append(printValue());
        sb.append("]");
        return sb.toString();
    }

    /**
     * Builds the text in a fresh buffer that PrintArrayList.print fills from value; how elements
     * and null are rendered is left to that utility.
     */
    private String printValue() {
        StringBuffer sb = new StringBuffer();
        PrintArrayList.print(sb, value);

        return sb.toString();
    }
}
