/*
 * Persistent entity for an executable component with a name of at most 300 characters, one
 * environment, and a list of component instances. Relations can be read either as the raw field
 * values or as relation handles built from a field name.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.aspect.EntityAspect;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import javax.validation.constraints.Size;

import org.apache.log4j.Logger;

@Entity
@UseDeprecatedNamingStrategy
@FKShortName("OSECOMP")
@Published
@MetaData
@Caption(description="Deprecated.  Executable Component")
public class OSExecutableComponent extends BusinessEntity {

	/**
	 * The logger's name comes from LogUtils.loggerNameStats applied to this class's fully
	 * qualified name.
	 */
	static final Logger STATS=Logger.getLogger(LogUtils.loggerNameStats(OSExecutableComponent.class.getName()));
	
	/**
	 * getClassId returns this value for every instance.
	 */
	public static final int CLASSID=1004;

	@Caption(displayName="Name",description="Deprecated. ")
	@Size(max=300,message="The name must be less than {max} characters")
	private java.lang.String name;

	/**
	 * Each OSComponentInstance on this side of the relation is matched through its own component
	 * field.
	 */
	@OneToMany(mappedBy="component")
	@Caption(displayName="instances",description="Deprecated ")
	private java.util.List<OSComponentInstance> instances;

	@ManyToOne
	@Caption(displayName="environment",description="Deprecated ")
	private OSEnv environment;
	

	@Transient
	static final long serialVersionUID = 7485548432435298558L;



	/**
	 * All three fields start as null, so the getters return null until the fields are set.
	 */
	public OSExecutableComponent(){
		super();
		this.name = null;
		this.environment = null;
		this.instances = null;
	}



	public java.lang.String getName(){
		return name;
	}


	public void setName(java.lang.String name){
		this.name = name;
	}


	/**
	 * Returns a handle built from this object and the field name "environment" rather than the
	 * stored value.
	 */
	@Deprecated
	public Rel<OSEnv> getEnvironment(){
		return RelRef.create(this, "environment");
	}

	public OSEnv getEnvironmentItem(){
		return environment;
	}

	@Deprecated
	public Rel<OSComponentInstance> getInstances(){
		return RelRef.create(this, "instances");
	}

	/**
	 * Returns the field itself, which is null for an object made by the constructor.
	 */
	public  java.util.List<OSComponentInstance> getInstancesList(){
		return instances;
	}


	@Override
	public int getClassId(){
		return CLASSID;
	}
}
