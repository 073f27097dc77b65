/*
 * Records one enum-valued attribute of a business object during import: the owning object, the
 * attribute name, the enum full id and an extension flag, all fixed at construction. Equality and
 * hashing are defined so instances can serve as set or map keys.
 */
package com.brivelio.ta.datamove.imp;

import com.brivelio.ta.bo.TaBusinessEntity;

public class EnumAttributeInfo {

	private TaBusinessEntity ownerBO;
	
	private String attributeName;
	
	/**
	 * -1 is only the field default; every usable instance gets its value from the public
	 * constructor.
	 */
	private long enumFullId = -1;
	
	private boolean extension = false;
	
	/**
	 * Constructor not to be called.
	 */
	private EnumAttributeInfo() {
		throw new UnsupportedOperationException("Cant call "+this.getClass().getName()+" default constructor");
	}

	/**
	 * Constructor.
	 * @param ownerBO
	 * @param attributeName
	 * @param enumFullId
	 * @param extension
	 */
	public EnumAttributeInfo(TaBusinessEntity ownerBO, String attributeName, long enumFullId, boolean extension) {
		this.ownerBO = ownerBO;
		this.attributeName = attributeName;
		this.enumFullId = enumFullId;
		this.extension = extension;
	}

	/**
	 * @return the attributeName
	 */
	public String getAttributeName() {
		return this.attributeName;
	}

	/**
	 * @return the ownerBO
	 */
	public TaBusinessEntity getOwnerBO() {
		return this.ownerBO;
	}

	/**
	 * @return the enumFullId
	 */
	public long getEnumFullId() {
		return this.enumFullId;
	}

	/**
	 * @return the extension
	 */
	public boolean isExtension() {
		return this.extension;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Hashes on the owner's oid alone. This agrees with equals, because equal instances share
		// that oid, but every attribute of one object falls into the same bucket.
		return ownerBO.getOid().hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		try {
			EnumAttributeInfo enumAttrInfo = (EnumAttributeInfo) obj;
			// enumFullId is not compared, so two entries for the same attribute with different
			// enum ids are equal, and a set keeps only the first.
			return (this.ownerBO.getOid().equals(enumAttrInfo.ownerBO.getOid()) &&
					this.attributeName.equals(enumAttrInfo.attributeName) &&
					this.extension == enumAttrInfo.extension);
		} catch (Exception e) {
			// A null or non-EnumAttributeInfo argument fails the cast or the field access, and
			// returns false here.
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return ""+this.getClass().getName()+": ownerBO.getOid()="+this.ownerBO.getOid()+", attributeName="+this.attributeName+", enumFullId="+this.enumFullId+", extension="+this.extension;
	}

}
