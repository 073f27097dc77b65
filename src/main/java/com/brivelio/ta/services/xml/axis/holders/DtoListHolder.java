/*
 * Wraps a DtoList as a JAX-RPC in/out parameter. The holder declares Serializable and exposes the
 * list through the public value field and through accessors that log.
 */
package com.brivelio.ta.services.xml.axis.holders;

import com.brivelio.ta.dto.DtoList;
import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;

import javax.xml.rpc.holders.Holder;

import org.apache.log4j.Logger;

public class DtoListHolder implements Holder, Serializable {

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(DtoListHolder.class.getName()));

    /**
     * Null until a constructor argument or setValue supplies a list. The reference is stored, not
     * copied, so changes made through it by either side are visible to the other.
     */
    public DtoList value;

    public DtoListHolder() {
        if (logger.isInfoEnabled()) {
            logger.info(">> CTR DtoListHolder() ");
        }
    }

    public DtoListHolder(final DtoList dto) {
        if (logger.isInfoEnabled()) {
            logger.info(">> CTR DtoListHolder(dto = " + dto + ") ");
        }
        value = dto;
    }

    public DtoList getValue() {
        if (logger.isInfoEnabled()) {
            logger.info("<< Return getValue() :" + value);
        }
        return value;
    }

    public void setValue(final DtoList value) {
        if (logger.isInfoEnabled()) {
            logger.info(">> setValue(value = " + value + ")");
        }

        this.value = value;
    }

}
