/*
 * Defines a persisted, published business entity for a secured action, a named and typed operation
 * described in text, to which OSLimit records link through their action field. Its text fields are
 * length-checked by bean validation, and its limits can be read either as the raw list or through
 * a relation handle.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.aspect.EntityAspect;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import javax.validation.constraints.Size;

import org.apache.log4j.Logger;

// Accessors and construction are woven by EntityAspect.
@Entity
@UseDeprecatedNamingStrategy()
@FKShortName("OSSECACT")
@Published
@MetaData
@Caption(description = "Secured Action, used to provide privileged operations.")
public class OSSecuredAction extends BusinessEntity {
	// logging
	static final Logger STATS = Logger.getLogger(LogUtils.loggerNameStats(OSSecuredAction.class.getName()));
	/**
	 * Returned by getClassId to identify this entity type by number.
	 */
	public static final int CLASSID = 1007;
	@Caption(displayName = "Description", description = "Text description of the Secured Action. ")
	@Size(max = 1000, message = "The description must be less than {max} characters")
	private String description;
	@Caption(displayName = "Name", description = "Text name of the description. ")
	@Size(max = 100, message = "The name must be less than {max} characters")
	private String name;
	@Caption(displayName = "Type", description = "Type of Secured Action.  O_BOOL, O_MONEY, O_SINT, etc. ")
	@Size(max = 100, message = "The type must be less than {max} characters")
	private String type;
	/**
	 * The mappedBy side is the inverse one: OSLimit's action field holds the link, so this list
	 * mirrors it.
	 */
	@OneToMany(mappedBy = "action")
	@Caption(displayName = "limits", description = "Links Limits to a Secured Action. ")
	private List<OSLimit> limits;
	@Transient
	static final long serialVersionUID = 2583689150410535986L;
	// 73
	public OSSecuredAction() {
		super();
		// All four fields start null, so limits stays null until it is populated.
		description = null;
		name = null;
		type = null;
		limits = null;
	}
	
	@Override
	public int getClassId() {
		return CLASSID;
	}


	// description fields
	// 112
	public String getDescription() {
		return description;
	}
	// 119
	public void setDescription(String description) {
		this.description = description;
	}
	// name fields
	// 126
	public String getName() {
		return name;
	}
	// 133
	public void setName(String name) {
		this.name = name;
	}
	// type fields
	// 140
	public String getType() {
		return type;
	}
	// 147
	public void setType(String type) {
		this.type = type;
	}
	// limits fields
	// 155
	@Deprecated
	public Rel<OSLimit> getLimits() {
		// Builds a relation handle bound to this entity and the "limits" field name, so a rename
		// of that field breaks this lookup.
		return RelRef.create(this, "limits");
	}
	// 166
	public List<OSLimit> getLimitsList() {
		// Returns the field as held, which may be null.
		return limits;
	}
}
