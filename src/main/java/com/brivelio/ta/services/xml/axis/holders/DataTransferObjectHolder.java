/*
 * Holds one DataTransferObject so a JAX-RPC operation can receive it and hand back a replacement
 * through the same holder. The class declares Serializable, and its static logger is not part of
 * the serialized state. Its constructors and accessors log entry or return at INFO level.
 */
package com.brivelio.ta.services.xml.axis.holders;

import com.brivelio.ta.dto.DataTransferObject;
import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;

import javax.xml.rpc.holders.Holder;

import org.apache.log4j.Logger;

public class DataTransferObjectHolder implements Holder, Serializable {

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(DataTransferObjectHolder.class.getName()));

    /**
     * Null after the no-argument constructor; the other constructor and setValue assign the
     * reference directly, without copying.
     */
    public DataTransferObject value;

    public DataTransferObjectHolder() {
        if (logger.isInfoEnabled()) {
            logger.info(">> CTR DataTransferObjectHolder() ");
        }
    }

    public DataTransferObjectHolder(final DataTransferObject dto) {
        if (logger.isInfoEnabled()) {
            logger.info(">> CTR DataTransferObjectHolder(dto = " + dto + ") ");
        }
        value = dto;
    }

    public DataTransferObject getValue() {
        if (logger.isInfoEnabled()) {
            logger.info("<< Return getValue() :" + value);
        }
        return value;
    }

    public void setValue(final DataTransferObject value) {

        if (logger.isInfoEnabled()) {
            logger.info(">> setValue(value = " + value + ")");
        }
        this.value = value;
    }
}
