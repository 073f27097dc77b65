package com.brivelio.ta.tools.common.ui;

import com.brivelio.ta.dto.DataTransferObject;
import com.brivelio.ta.util.LogUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.log4j.Logger;

/***
 * This class provides a facility to hold the displaying data , it extends
 * Transferable interface because it supports drag and drop operation.
 * 
 * 
 */

public abstract class AbstractTableData implements Serializable, Transferable {

	static final Logger logger = Logger.getLogger(LogUtils.loggerName(AbstractTableData.class
			.getName()));

	public Object ODTObj;
	public IconData obj_Symbol;
	public String obj_Type;
	public String obj_Name;
	public String obj_Desc;
	public static final DataFlavor INFO_FLAVOR2 = new DataFlavor(AbstractTableData.class,
			"Table Information");
	/**
	 * The array is shared and returned as is, so anything that writes to it changes the flavors
	 * for every instance.
	 */
	static DataFlavor[] flavors = { INFO_FLAVOR2 };

	/**
	 * This method provide the Type of the object for this row in this table
	 * @return type
	 */
	public String getType() {
		return this.obj_Type;
	}

	public DataTransferObject getDisplayData() {
		// The cast throws ClassCastException if ODTObj holds anything that is not a
		// DataTransferObject.
		return (DataTransferObject) this.ODTObj;
	}

	public boolean isDataFlavorSupported(DataFlavor df) {
		return df.equals(INFO_FLAVOR2);
	}

	/**
	 * Returns this row itself, so a drop receives the same object and not a copy.
	 */
	public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException {
		if (df.equals(INFO_FLAVOR2)) {
			return this;
		} else {
			throw new UnsupportedFlavorException(df);
		}
	}

	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	/**
	 * This uses default serialization only. Every field except the static ones is written, so
	 * ODTObj and obj_Symbol must be serializable at runtime.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

}
