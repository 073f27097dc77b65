/*
 * Holds an event's description, event ID, severity and subsystem as a business entity whose
 * constructor and accessors are all routed through EntityAspect. Each public getter or setter
 * builds a JoinPoint from a prebuilt static part. It wraps the real field access in a matching
 * closure class and hands both to one of two shared around advices, one for all getters and one
 * for all setters. The field is read or written only if that advice proceeds through the closure.
 * The static initializer must build the static parts before any instance is created, and the
 * package-private *Body methods do the plain field access that the closures call.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.aspect.EntityAspect;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.util.LogUtils;

import javax.validation.constraints.Size;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Deprecated event info entity. Property access is routed through the
 * around advice of {@link EntityAspect}.
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName("OSEVTINF") 
@Published
@MetaData
@Caption(description = "Deprecated.  Event Info class")
public class OSEventInfo extends BusinessEntity {

	/**
	 * Statistics logger whose name LogUtils derives from this class's name; it is assigned in the
	 * static block after the join point parts are built.
	 */
	static final Logger STATS;

	public static final int CLASSID = 1019;

	/** String description. */
	@Caption(displayName = "Description", description = "Deprecated.  Description ")
	@Size(max = 1024, message = "The description must be less than {max} characters")
	private String description;

	/** long eventId. */
	@Caption(displayName = "EventId", description = "Deprecated.  Event ID ")
	private long eventId;

	/** long severity. */
	@Caption(displayName = "Severity", description = "Deprecated.  Severity ")
	private long severity;

	/** String subSystem. */
	@Caption(displayName = "SubSystem", description = "Deprecated.  SubSystem ")
	@Size(max = 1024, message = "The subSystem must be less than {max} characters")
	private String subSystem;

	/** long serialVersionUID. */
	@Transient
	static final long serialVersionUID = 1798735372721856415L;

	/**
	 * One static part per advised member: 0 is the constructor, odd indices 1 to 7 are the getters
	 * and even indices 2 to 8 the setters, for description, eventId, severity and subSystem in
	 * that order. All are null until ajc$preClinit runs.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static JoinPoint.StaticPart ajc$tjp_7;
	private static JoinPoint.StaticPart ajc$tjp_8;

	/**
	 * Creates an instance of OSEventInfo.
	 */
	public OSEventInfo() {
		try {
			// Only one of the two before advices runs: this one while EntityAspect's cflow counter
			// is valid (construction nested inside the tracked flow), the next one otherwise.
			if (EntityAspect.ajc$cflowCounter$0.isValid()) {
				EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, ajc$tjp_0);
			}
			if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
				EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, ajc$tjp_0);
			}
			// The fields get their defaults only after the before advice has run.
			this.description = null;
			this.subSystem = null;
		} finally {
			// Because it sits in finally, the after advice fires even if construction throws, but
			// only outside the tracked flow. isValid is checked again here rather than remembered
			// from the start.
			if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
				EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, ajc$tjp_0);
			}
		}
	}

	/**
	 * method getDescription to obtain the value of the property description.
	 * 
	 * @return Returns the value of the property description.
	 */
	public String getDescription() {
		// The getter join point uses this as both this and target and has no arguments; the shared
		// advice returns Object, so its result is cast back to String.
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_1, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
				new GetDescriptionClosure(new Object[] { this, thisJoinPoint }), thisJoinPoint);
	}

	/**
	 * This is the real getter body: it reads the private field directly, so calling it bypasses
	 * EntityAspect. Package access lets GetDescriptionClosure reach it.
	 */
	static final String descriptionBody(OSEventInfo ajc$this,
			JoinPoint thisJoinPoint) {
		return ajc$this.description;
	}

	/**
	 * method setDescription to assign a new value to the property description.
	 * 
	 * @param description
	 *            The description to set.
	 */
	public void setDescription(final String description) {
		// The join point carries the new value as its single argument. This method does not
		// enforce the 1024-character @Size limit itself; the limit applies when the bean is
		// validated.
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_2, this, this, description);
		EntityAspect aspect = EntityAspect.aspectOf();
		// The setter advice receives the value, the entity, the closure, the static part and the
		// join point; the field changes only if the advice proceeds through the closure.
		aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(description, this,
				new SetDescriptionClosure(new Object[] { this, description, thisJoinPoint }),
				ajc$tjp_2, thisJoinPoint);
	}

	/**
	 * This overload of the getter body adds a value parameter and performs the real write;
	 * SetDescriptionClosure calls it.
	 */
	static final void descriptionBody(OSEventInfo ajc$this,
			final String description, JoinPoint thisJoinPoint) {
		ajc$this.description = description;
	}

	/**
	 * method getEventId.
	 */
	public long getEventId() {
		// Same getter pattern as for description; the advice hands back a boxed Long, which
		// Conversions.longValue turns into the primitive result.
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_3, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		return Conversions.longValue(aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
				new GetEventIdClosure(new Object[] { this, thisJoinPoint }), thisJoinPoint));
	}

	static final long eventIdBody(OSEventInfo ajc$this,
			JoinPoint thisJoinPoint) {
		// Returns the raw field; GetEventIdClosure boxes it before passing it to the advice.
		return ajc$this.eventId;
	}

	/**
	 * method setEventId.
	 */
	public void setEventId(final long eventid) {
		// The long is boxed separately for the join point, the advice argument and the closure
		// array, because each of these takes Object values.
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_4, (Object) this, (Object) this,
				(Object) Conversions.longObject(eventid));
		EntityAspect aspect = EntityAspect.aspectOf();
		Object value = Conversions.longObject(eventid);
		aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(value, this,
				new SetEventIdClosure(new Object[] { this, Conversions.longObject(eventid), thisJoinPoint }),
				ajc$tjp_4, thisJoinPoint);
	}

	static final void eventIdBody(OSEventInfo ajc$this, final long eventid,
			JoinPoint thisJoinPoint) {
		// This is the real write; SetEventIdClosure unboxes the value before calling it.
		ajc$this.eventId = eventid;
	}

	/**
	 * method getSeverity.
	 */
	public long getSeverity() {
		// Mirrors getEventId, but for severity.
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_5, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		return Conversions.longValue(aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
				new GetSeverityClosure(new Object[] { this, thisJoinPoint }), thisJoinPoint));
	}

	static final long severityBody(OSEventInfo ajc$this, JoinPoint thisJoinPoint) {
		return ajc$this.severity;
	}

	/**
	 * method setSeverity.
	 */
	public void setSeverity(final long severity) {
		// Mirrors setEventId: the primitive is boxed for each Object-typed slot.
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_6, (Object) this, (Object) this,
				(Object) Conversions.longObject(severity));
		EntityAspect aspect = EntityAspect.aspectOf();
		Object value = Conversions.longObject(severity);
		aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(value, this,
				new SetSeverityClosure(new Object[] { this, Conversions.longObject(severity), thisJoinPoint }),
				ajc$tjp_6, thisJoinPoint);
	}

	static final void severityBody(OSEventInfo ajc$this, final long severity,
			JoinPoint thisJoinPoint) {
		ajc$this.severity = severity;
	}

	/**
	 * method getSubSystem to obtain the value of the property subSystem.
	 * 
	 * @return Returns the value of the property subSystem.
	 */
	public String getSubSystem() {
		// Same pattern as getDescription, but for subSystem.
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_7, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
				new GetSubSystemClosure(new Object[] { this, thisJoinPoint }), thisJoinPoint);
	}

	static final String subSystemBody(OSEventInfo ajc$this,
			JoinPoint thisJoinPoint) {
		return ajc$this.subSystem;
	}

	/**
	 * method setSubSystem to assign a new value to the property subSystem.
	 * 
	 * @param subsystem
	 *            The subsystem to set.
	 */
	public void setSubSystem(final String subsystem) {
		// Same pattern as setDescription; the @Size limit is likewise not checked here.
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_8, this, this, subsystem);
		EntityAspect aspect = EntityAspect.aspectOf();
		aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(subsystem, this,
				new SetSubSystemClosure(new Object[] { this, subsystem, thisJoinPoint }),
				ajc$tjp_8, thisJoinPoint);
	}

	static final void subSystemBody(OSEventInfo ajc$this,
			final String subsystem, JoinPoint thisJoinPoint) {
		ajc$this.subSystem = subsystem;
	}

	static {
		// This call must come first, because the constructor and every accessor pass the ajc$tjp
		// parts, and these are null until this call fills them.
		ajc$preClinit();
		STATS = Logger.getLogger(LogUtils
				.loggerNameStats(OSEventInfo.class.getName()));
	}

	/**
	 * Builds the static join point parts passed to the entity aspect.
	 */
	private static void ajc$preClinit() {
		// The factory ties each static part to this class and its file name. Each makeSJP pairs a
		// join point kind with a signature built from modifiers, name, declaring type, parameter
		// types, parameter names, declared exceptions and return type.
		Factory factory = new Factory("OSEventInfo.java",
				OSEventInfo.class);
		// This constructor-execution part is used by the before and after advice in the
		// constructor rather than by an around advice.
		ajc$tjp_0 = factory
				.makeSJP("constructor-execution", factory
						.makeConstructorSig("1",
								"com.brivelio.ta.security.bo.OSEventInfo",
								"", "", ""), 68);
		ajc$tjp_1 = factory
				.makeSJP("method-execution", factory.makeMethodSig("1",
						"getDescription",
						"com.brivelio.ta.security.bo.OSEventInfo",
						"", "", "",
						"java.lang.String"), 102);
		// Setter signatures list one parameter type and name, matching the single argument that
		// the setter passes to makeJP.
		ajc$tjp_2 = factory
				.makeSJP("method-execution", factory.makeMethodSig("1",
						"setDescription",
						"com.brivelio.ta.security.bo.OSEventInfo",
						"java.lang.String", "description",
						"", "void"), 109);
		ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1",
				"getEventId", "com.brivelio.ta.security.bo.OSEventInfo", "", "",
				"", "long"), 116);
		ajc$tjp_4 = factory
				.makeSJP("method-execution", factory.makeMethodSig("1",
						"setEventId",
						"com.brivelio.ta.security.bo.OSEventInfo",
						"long", "eventid", "",
						"void"), 123);
		ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1",
				"getSeverity", "com.brivelio.ta.security.bo.OSEventInfo", "", "",
				"", "long"), 130);
		ajc$tjp_6 = factory
				.makeSJP("method-execution", factory.makeMethodSig("1",
						"setSeverity",
						"com.brivelio.ta.security.bo.OSEventInfo",
						"long", "severity", "",
						"void"), 137);
		ajc$tjp_7 = factory
				.makeSJP("method-execution", factory.makeMethodSig("1",
						"getSubSystem",
						"com.brivelio.ta.security.bo.OSEventInfo",
						"", "", "",
						"java.lang.String"), 144);
		ajc$tjp_8 = factory
				.makeSJP("method-execution", factory.makeMethodSig("1",
						"setSubSystem",
						"com.brivelio.ta.security.bo.OSEventInfo",
						"java.lang.String", "subsystem",
						"", "void"), 151);
	}

	/**
	 * Every instance returns the same class identifier, 1019.
	 */
	@Override
	public int getClassId() {
		return CLASSID;
	}

}
