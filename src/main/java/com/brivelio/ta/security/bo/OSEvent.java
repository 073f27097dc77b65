/*
 * OSEvent is a data holder for one logged event. It records where the event came from (client
 * host, client time, program, subsystem, user and VM id), a numeric event id, and ten free-text
 * data segments. The shared business-object annotations sit on the type, and javax.validation
 * constraints bound its attributes. There is no behaviour beyond plain get/set pairs and
 * getClassId, which reports the fixed CLASSID so callers can tell this type apart by number.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;

import javax.validation.constraints.Digits;
import javax.validation.constraints.Size;

import org.apache.log4j.Logger;

@Entity
@Published
@UseDeprecatedNamingStrategy
@FKShortName("OSEVENT")
@MetaData
@Caption(description = "Event Logging class")

public class OSEvent extends BusinessEntity{




	/**
	 * Fixed numeric identifier for this class, returned by getClassId; changing it changes what
	 * every caller of getClassId sees for OSEvent instances.
	 */
	public static final int CLASSID = 1018;


	/**
	 * The logger name is built by LogUtils.loggerNameStats from this class's fully qualified name.
	 * It is package-private and static, so code in the same package can write statistics under it.
	 */
	static final Logger STATS = Logger.getLogger(com.brivelio.ta.util.LogUtils.loggerNameStats(OSEvent.class.getName()));

	@Transient
	static final long serialVersionUID = 5866053056250984009L;
	/** The attribute clientHost */
	@Size(max = 1024, message = "The clientHost must be less than {max} characters")
	@Caption(displayName = "ClientHost", description = "Hostname of client machine ")
    private String clientHost;
	/** The attribute clientTime */
	@Size(max = 1024, message = "The clientTime must be less than {max} characters")
	@Caption(displayName = "ClientTime", description = "Time on client machine ")
    private String clientTime;
	/** The attribute data0 */
	@Size(max = 1024, message = "The data0 must be less than {max} characters")
	@Caption(displayName = "Data0", description = "Data Segment 0 ")
    private String data0;
	/** The attribute data1 */
	@Size(max = 1024, message = "The data1 must be less than {max} characters")
	@Caption(displayName = "Data1", description = "Data Segment 1 ")
    private String data1;
	/** The attribute data2 */
	@Size(max = 1024, message = "The data2 must be less than {max} characters")
	@Caption(displayName = "Data2", description = "Data Segment 2 ")
    private String data2;
	/** The attribute data3 */
	@Size(max = 1024, message = "The data3 must be less than {max} characters")
	@Caption(displayName = "Data3", description = "Data Segment 3 ")
    private String data3;
	/** The attribute data4 */
	@Size(max = 1024, message = "The data4 must be less than {max} characters")
	@Caption(displayName = "Data4", description = "Data Segment 4 ")
    private String data4;
	/** The attribute data5 */
	@Size(max = 1024, message = "The data5 must be less than {max} characters")
	@Caption(displayName = "Data5", description = "Data Segment 5 ")
    private String data5;
	/** The attribute data6 */
	@Size(max = 1024, message = "The data6 must be less than {max} characters")
	@Caption(displayName = "Data6", description = "Data Segment 6 ")
    private String data6;
	/** The attribute data7 */
	@Size(max = 1024, message = "The data7 must be less than {max} characters")
	@Caption(displayName = "Data7", description = "Data Segment 7 ")
    private String data7;
	/** The attribute data8 */
	@Size(max = 1024, message = "The data8 must be less than {max} characters")
	@Caption(displayName = "Data8", description = "Data Segment 8 ")
    private String data8;
	/** The attribute data9 */
	@Size(max = 1024, message = "The data9 must be less than {max} characters")
	@Caption(displayName = "Data9", description = "Data Segment 9 ")
    private String data9;
	/** The attribute eventId */
	@Caption(displayName = "EventId", description = "Id of Event ")
    private long eventId;
	/** The attribute programName */
	@Size(max = 1024, message = "The programName must be less than {max} characters")
	@Caption(displayName = "ProgramName", description = "Name of executing program ")
    private String programName;
	/** The attribute subsystem */
	@Size(max = 1024, message = "The subsystem must be less than {max} characters")
	@Caption(displayName = "Subsystem", description = "Subsystem name ")
    private String subsystem;
	/** The attribute username */
	@Size(max = 1024, message = "The username must be less than {max} characters")
	@Caption(displayName = "Username", description = "Username of logged in User ")
    private String username;
	/** The attribute vmid */
	@Digits(integer = 20, fraction = 0, message = "Maximum number of digits for attribute vmid is {integer}")
	@Caption(displayName = "vmid", description = "Id of VM ")
    private long vmid;


    /**
     * Reference fields are reset to null explicitly, which matches Java's defaults. eventId and
     * vmid are not touched, so they keep their default of 0: a fresh instance returns null from
     * getClientHost() and 0 from getVmid().
     */
    public OSEvent(){
		// BusinessEntity's constructor runs first, so any state it sets up exists before the field
		// assignments below.
		super();
     	this.clientHost = null;
     	this.clientTime = null;
     	this.data0 = null;
     	this.data1 = null;
     	this.data2 = null;
     	this.data3 = null;
     	this.data4 = null;
     	this.data5 = null;
     	this.data6 = null;
     	this.data7 = null;
     	this.data8 = null;
     	this.data9 = null;
     	this.programName = null;
     	this.subsystem = null;
     	this.username = null;

	} // close constructor

     public String getClientHost(){
         return this.clientHost;
     }
     public void setClientHost(String clienthost){
         this.clientHost=clienthost; 
     }
     public String getClientTime(){
         return this.clientTime;
     }
     public void setClientTime(String clienttime){
         this.clientTime=clienttime; 
     }
     public String getData0(){
         return this.data0;
     }
     /**
      * The ten dataN slots are generic strings whose meaning is set by whoever fills them. Each
      * one has the same 1024-character limit, inclusive of 1024, enforced only at validation time.
      */
     public void setData0(String data0){
         this.data0=data0; 
     }
     public String getData1(){
         return this.data1;
     }
     public void setData1(String data1){
         this.data1=data1; 
     }
     public String getData2(){
         return this.data2;
     }
     public void setData2(String data2){
         this.data2=data2; 
     }
     public String getData3(){
         return this.data3;
     }
     public void setData3(String data3){
         this.data3=data3; 
     }
     public String getData4(){
         return this.data4;
     }
     public void setData4(String data4){
         this.data4=data4; 
     }
     public String getData5(){
         return this.data5;
     }
     public void setData5(String data5){
         this.data5=data5; 
     }
     public String getData6(){
         return this.data6;
     }
     public void setData6(String data6){
         this.data6=data6; 
     }
     public String getData7(){
         return this.data7;
     }
     public void setData7(String data7){
         this.data7=data7; 
     }
     public String getData8(){
         return this.data8;
     }
     public void setData8(String data8){
         this.data8=data8; 
     }
     public String getData9(){
         return this.data9;
     }
     public void setData9(String data9){
         this.data9=data9; 
     }
     /**
      * eventId carries no validation constraint, so any long value, including 0 or a negative
      * number, is accepted.
      */
     public long getEventId(){
         return this.eventId;
     }
     /**
      * The parameter name is lower-case, but it assigns the eventId field.
      */
     public void setEventId(long eventid){
         this.eventId=eventid; 
     }
     public String getProgramName(){
         return this.programName;
     }
     public void setProgramName(String programname){
         this.programName=programname; 
     }
     public String getSubsystem(){
         return this.subsystem;
     }
     public void setSubsystem(String subsystem){
         this.subsystem=subsystem; 
     }
     public String getUsername(){
         return this.username;
     }
     public void setUsername(String username){
         this.username=username; 
     }
     public long getVmid(){
         return this.vmid;
     }
     public void setVmid(long vmid){
         this.vmid=vmid; 
     }
     /**
      * Overrides the BusinessEntity method so that instances report CLASSID (1018) rather than
      * whatever the base class would supply.
      */
     @Override
     public int getClassId() {
		return CLASSID;
	}

    
} // close class
