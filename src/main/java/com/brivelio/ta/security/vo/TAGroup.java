package com.brivelio.ta.security.vo;

import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.enums.GroupType;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.security.bo.OSGroup;

/**
 * 
 * TAGroup value object.
 * 
 */
public class TAGroup {
	private String description = null;
	private String name = null;
	private String uniqueID = null;
	private TaEnum type = null;
	private boolean isDeleted = false;
	private boolean managesSecurity = false;
	private boolean managesWorkflow = false;
	private boolean accessAll = false;
	private int partitionID = 0;

	/**
	 * The no-argument constructor leaves every field at its default except type, which starts as
	 * an empty value of the group-type enumeration domain so callers can set it without a null
	 * check.
	 */
	public TAGroup() {
		super();
		// enumeration domain of the group type
		type = Factory.createEnumDomainId(GroupType.DOMAIN_ID);
	}
	
	/**
	 * Copies each attribute from the business object once; later changes to either side are not
	 * reflected in the other. A null group throws NullPointerException.
	 */
	public TAGroup(OSGroup group) {
		this.description = group.getDescription();
		this.name = group.getName();
		this.uniqueID = group.getUniqueID();
		this.type = group.getType();
		this.isDeleted = group.getIsDeleted();
		this.managesSecurity = group.getManagesSecurity();
		this.managesWorkflow = group.getManagesWorkflow();
		this.accessAll = group.getCanAccessAll();
		// The partition is read through BusinessEntityInternal because the business object does
		// not expose it as a getter here.
		this.partitionID = BusinessEntityInternal.getPartitionID(group);
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * set description
	 * 
	 * @param description
	 *            The description.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return Returns the unique id of the group.
	 */
	public String getUniqueID() {
		return this.uniqueID;
	}

	/**
	 * @return Returns the type of the group.
	 */
	public TaEnum getType() {
		return this.type;
	}

	/**
	 * 
	 * @param type
	 *            The type to set.
	 */
	public void setType(TaEnum type) {
		this.type = type;
	}

	/**
	 * @return Returns the isDeleted.
	 */
	public boolean isDeleted() {
		return this.isDeleted;
	}

	/**
	 * 
	 * @param deleted
	 *            The isDeleted to set.
	 */
	public void setDeleted(boolean deleted) {
		this.isDeleted = deleted;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	public boolean isManagesSecurity() {
		return managesSecurity;
	}
	public void setManagesSecurity(boolean managesSecurity) {
		this.managesSecurity = managesSecurity;
	}
	public boolean isManagesWorkflow() {
		return managesWorkflow;
	}
	public void setManagesWorkflow(boolean managesWorkflow) {
		this.managesWorkflow = managesWorkflow;
	}
	public boolean isAccessAll() {
		return accessAll;
	}
	public void setAccessAll(boolean accessAll) {
		this.accessAll = accessAll;
	}
	
	/**
	 * @return Returns the partitionID.
	 */
	public int getPartitionID() {
		return this.partitionID;
	}
	/**
	 * @param partitionID The partitionID to set.
	 */
	public void setPartitionID(int partitionID) {
		this.partitionID = partitionID;
	}
	
	/**
	 * Lists every field, so adding a field means updating this string too.
	 */
	public String toString() {
		return "TAGroup [description=" + description + ", name=" + name + ", uniqueID=" + uniqueID + ", type=" + type + ", isDeleted=" + isDeleted + ", managesSecurity=" + managesSecurity + ", managesWorkflow=" + managesWorkflow + ", accessAll=" + accessAll + ", partitionID=" + partitionID + "]"; 
	}
}
