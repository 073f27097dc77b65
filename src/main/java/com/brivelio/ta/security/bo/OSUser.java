/*
 * Persistent security entity for one system user, holding account, password-policy and contact
 * attributes. It answers policy questions: whether the account is inactive, whether the password
 * has expired, may be changed yet or needs a warning, and which typed limit applies to a secured
 * action. Every public accessor and business method builds an AspectJ JoinPoint and hands a
 * closure to an EntityAspect advice; the field access and logic sit in the static _aroundBody
 * methods near the end. Typed limit lookups all go through the private getLimit, and password
 * changes go through updatePasswordAndHistory, which locks the user in a fresh Workspace, trims
 * and re-saves the OSPasswordHistory relation, stores the new password and commits. The static
 * ajc$tjp fields must be filled by ajc$preClinit in the static initializer before any member runs,
 * since each method passes its own static part to the advice.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.aspect.EntityAspect;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.annotation.Aggregation;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.enums.AccountStatus;
import com.brivelio.ta.enums.Language;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.LockFailException;
import com.brivelio.ta.persistence.resources.WorkspaceException;
import com.brivelio.ta.security.Password;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.DoubleHolder;
import com.brivelio.ta.util.FloatHolder;
import com.brivelio.ta.util.ListHolder;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.LongHolder;
import com.brivelio.ta.util.MoneyHolder;
import com.brivelio.ta.util.ShortHolder;
import com.brivelio.ta.util.StringHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.validation.constraints.Digits;
import javax.validation.constraints.Size;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * OSUser is used to represent users of the system
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName(value = "OSUSER")
@Published
@Caption(description = "System User")
public class OSUser extends OSPrivilegeHolder {

    /**
     * Logger whose name LogUtils.loggerNameStats derives from this class's fully qualified name;
     * the info messages written by the methods of this class go to the separate logger field, not
     * to STATS.
     */
    static final Logger STATS = Logger.getLogger( LogUtils.loggerNameStats( OSUser.class.getName() ) );

    /**
     * Class id
     */
    public static final int CLASSID = 1000;
    @Transient
    public static final long AcStatusUnknown = 32032000;
    @Transient
    public static final long AcStatusActive = 32032001;
    @Transient
    public static final long AcStatusDisabledManually = 32032002;
    /**
     * setInactive is the only method in this class that uses one of these constants, passing this
     * one to Factory.createEnumFullId to build the TaEnum it stores as the account status.
     */
    @Transient
    public static final long AcStatusDisabledInactivity = 32032003;
    @Transient
    public static final long AcStatusDisabledPassword = 32032004;

	/**
	 * No of Logon attempts before account is disabled.
	 */
    @Caption(displayName = "Attempts", description =
  "Number of Logon attempts before account is disabled. If this value is 0,"
  + " then number of attempts is infinite ")
    @Digits(integer = 5, fraction = 0, message = "Maximum number of digits for attribute attempts is {integer}")    private int attempts;


	/**
	 * Specifies whether password must be changed when this user logs on.
	 */
    @Caption(displayName = "ChangePasswordNextLogon",
     description = "Boolean value specifying whether or not to change password at next logon ")
    private boolean changePasswordNextLogon;


	/**
	 * Department
	 */
    @Caption(displayName = "Department",
     description = "Text description of employee department ")
    @Size(max = 120, message = "The department must be less than {max} characters")
    private String department;


	/**
	 * Is user external rather than an employee?
	 */
    @Caption(displayName = "ExternalUser",
     description = "Boolean value specifying whether User is an external user ")
    private boolean externalUser;


	/**
	 * User's position in organisation.
	 */
    @Caption(displayName = "JobTitle",
                            description = "Text describing User job title ")
    @Size(max = 120, message = "The jobTitle must be less than {max} characters")
    private String jobTitle;


	/**
	 * Time of last logoff of user.
	 */
    @Caption(displayName = "LastLogoff",
                             description = "<b><u>NOTE:</u></b> " +
                                 "For Internal Use Only<br><br>" +
                                 "The getter and setter methods should not " +
                                 "be called directly by product or bespoke " +
                                 "code as it <i>may not</i> return the right " +
                                 "value, Instead use APIs provided by " +
                                 "{@link UsersLoginInfo} to check whether or " +
                                 "not a given user is logged . ")
    private DateTime lastLogoff;


	/**
	 * Time of last logon of user.
	 */
    @Caption(displayName = "LastLogon",
                             description = "Last logon date ")
    private DateTime lastLogon;


	/**
	 * Maximum allowed days of inactivity, before user is disabled.
	 */
    @Caption(displayName = "MaxInactiveDays",
     description = "Maximum number of days a User is allowed to be inactive. If this value is 0,"
  + " then number of days is infinite ")
    @Digits(integer = 5, fraction = 0, message = "Maximum number of digits for attribute maxInactiveDays is {integer}")    private int maxInactiveDays;


	/**
	 * User's password.
	 */
    @Caption(displayName = "Password",
     description = "Encrypted password of the User ")
    @Size(max = 55, message = "The password must be less than {max} characters")
    private String password;


	/**
	 * Date when password was last changed.
	 */
    @Caption(displayName = "PwChanged",
     description = "Date when password was last changed ")
    private DateTime pwChanged;


	/**
	 * Number of days before password must be changed.
	 */
    @Caption(displayName = "PwDays",
     description = "Number of days until password expires, based on last password change. If this value is 0,"
  + " then number of days is infinite ")
    @Digits(integer = 5, fraction = 0, message = "Maximum number of digits for attribute pwDays is {integer}")    private int pwDays;


	/**
	 * User's password does expire.
	 */
    @Caption(displayName = "PwExpires",
     description = "Boolean value specifying whether the password can expires ")
    private boolean pwExpires;


	/**
	 * User's time zone.
	 */
    @Caption(displayName = "TimeZone",
     description = "String representing the Users preferred TimeZone. The allowable values must come from the TimeZone API Available IDs ")
    @Size(max = 150, message = "The timeZone must be less than {max} characters")
    private String timeZone;


	/**
	 * Number of unsuccessful logons with the user's account.
	 * @see #attempts
	 */
    @Caption(displayName = "Unsuccessful",
                       description = "Number of unsuccessful logons ")
    @Digits(integer = 5, fraction = 0, message = "Maximum number of digits for attribute unsuccessful is {integer}")            private int unsuccessful;


	/**
	 * Holds the Upper Case version of the Name of this User.
	 */
    @Caption(displayName = "UpperName",
                         description = "User name in upper case ")
    @Size(max = 60, message = "The upperName must be less than {max} characters")
    private String upperName;


	/**
	 * Timestamp when the user was created on the system.
	 */
    @Caption(displayName = "UserCreated",
                         description = "Date created ")
    private DateTime userCreated;


	/**
	 * User is enabled.
	 */
    @Caption(displayName = "UserEnabled",
     description = "Boolean value specifying whether User is enabled or not ")
    private boolean userEnabled;


	/**
	 * Id of the User.
	 */
    @Caption(displayName = "UserID",
     description = "Id of User ")
    @Size(max = 100, message = "The userID must be less than {max} characters")
    private String userID;


	/**
	 * Indicates whether the user can participate in workflow processes.
	 */
    @Caption(displayName = "WorkflowEnabled",
     description = "Boolean value which indicates is a user is workflow enabled ")
    private boolean workflowEnabled;


	/**
	 * Current account status.
	 */
    @Caption(displayName = "AccountStatus",
                             description = "Enum representing the current " +
                                 "account status. Possible values: Unknown, " +
                                 "Active, Disabled - Manually, Disabled - " +
                                 "Inactivity, Disabled - Password Failure " +
                                 ",Disabled - User Deleted, Disabled - " +
                                 "Created by Filter ")
    private TaEnum<AccountStatus> accountStatus;


	/**
	 * User's preferred language.
	 */
    @Caption(displayName = "Language",
                           description = "Enum representing the user's " +
                               "preferred language. Default values: Unknown, " +
                               "English, French, Spanish, German ")
    private TaEnum<Language> language;


	/**
	 * The e-mail address of the User
	 */
    @Caption(displayName = "EmailAddress",
                             description =
        "The email address of the User. ")
    @Size(max = 300, message = "The emailAddress must be less than {max} characters")
    private String emailAddress;


	/**
	 * The telephone number of the User
	 */
    @Caption(displayName = "TelephoneNo",
                             description =
        "The telephone number of the User. ")
    @Size(max = 40, message = "The telephoneNo must be less than {max} characters")
    private String telephoneNo;


	/**
	 * Application environment.
	 */
    @ManyToOne
    @Caption(displayName = "environment",
                         description =
        "Deprecated ")
    private OSEnv environment;


	/**
	 * Environments this user is logged on to.
	 * @see OSEnv
	 */
    @OneToMany(mappedBy =
                  "currentUser")
    @Caption(displayName = "loggedOnToEnvs",
                             description =
        "Deprecated ")
    private List<OSEnv> loggedOnToEnvs;


	/**
	 * Link to archive of Users previous passwords.
	 */
    @Aggregation
    @OneToMany(mappedBy =
                   "passwordHistory")
    @Caption(displayName =
                 "passwordHistory", description =
        "Link to archive of Users previous passwords. ")
    private List<OSPasswordHistory> passwordHistory;

    @Transient
    static final long serialVersionUID= 5400474836498929174L ;

    public OSUser () {
        super ();
        try {
            // EntityAspect's cflow counter picks which before-advice runs: the first when the
            // current thread is already inside the control flow the counter tracks, the second
            // otherwise, so exactly one of the two fires for each construction.
            if (EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, ajc$tjp_0);
            }
            if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, ajc$tjp_0);
            }
            // Reference attributes and the three relationship fields are set to null after the
            // before-advice has run, so any value that advice or super() put into them is reset
            // here. The int and boolean attributes keep Java's 0 and false, so a new user has
            // attempts, maxInactiveDays and pwDays of 0 and is not enabled. accountStatus and
            // language are not in this list and keep whatever they hold at this point.
            department = null;
            jobTitle = null;
            lastLogoff = null;
            lastLogon = null;
            password = null;
            pwChanged = null;
            timeZone = null;
            upperName = null;
            userCreated = null;
            userID = null;
            emailAddress = null;
            telephoneNo = null;
            this.environment = null;
            this.loggedOnToEnvs = null;
            this.passwordHistory = null;
        } finally {
            // The after-advice sits in finally so it runs on every exit from the constructor, and
            // only outside the counted control flow, matching the second before-advice; a
            // construction inside that flow gets only the first before-advice and no after-advice.
            if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, ajc$tjp_0);
            }
        }
    }

	/**
	 * Gets the value of attribute attempts
	 * @return Nr. of Logon attempts before account is disabled.
	 */
    public int getAttempts (){
        // Each attribute getter has this shape: a JoinPoint bound to this object and the method's
        // static part goes, with a closure holding this and the point, to EntityAspect's around
        // advice 4. The field itself is read in getAttempts_aroundBody0 further down. The advice
        // returns Object, which Conversions.intValue unboxes, turning a null result into 0.
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
        return Conversions.intValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure1(new Object[] { this, point }), point));
    }

	/**
	 * Sets the value of attribute attempts
	 * @param attempts
	 * Nr of Logon attempts before account is disabled.
	 */
    public void setAttempts ( int attempts ){
        // Setters box the new value with Conversions.intObject and hand it to EntityAspect's
        // around advice 5 three times over: as the first argument, inside the closure's array and
        // inside the JoinPoint, together with the static part whose signature names setAttempts.
        // The assignment itself is in setAttempts_aroundBody2, which writes the value with no
        // range check, so the five-digit @Digits rule is not enforced by this method.
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, Conversions.intObject(attempts));
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.intObject(attempts), this,
                new OSUser$AjcClosure3(new Object[] { this, Conversions.intObject(attempts), point }), ajc$tjp_2, point);
    }

	/**
	 * Gets the value of attribute changePasswordNextLogon
	 * @return Specifies whether password must be changed when this user logs on.
	 */
    public boolean getChangePasswordNextLogon (){
        // Boolean attributes unbox the advice's Object result with Conversions.booleanValue.
        // updatePasswordAndHistory clears this flag through setChangePasswordNextLogon(false)
        // after storing a new password, so the set-advice sees that change too.
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure5(new Object[] { this, point }), point));
    }

	/**
	 * Sets the value of attribute changePasswordNextLogon
	 * @param changepasswordnextlogon
	 * Specifies whether password must be changed when this user logs on.
	 */
	public void setChangePasswordNextLogon(boolean changepasswordnextlogon) {
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, Conversions.booleanObject(changepasswordnextlogon));
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.booleanObject(changepasswordnextlogon), this,
                new OSUser$AjcClosure7(new Object[] { this, Conversions.booleanObject(changepasswordnextlogon), point }), ajc$tjp_4, point);
	}

	/**
	 * Gets the value of attribute department
	 * @return Department
	 */
	public String getDepartment() {
        // Reference-typed getters cast the advice's Object result straight to the field type; a
        // result of another type would raise ClassCastException here rather than in the caller.
        JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure9(new Object[] { this, point }), point);
	}

	/**
	 * Sets the value of attribute department
	 * @param department
	 * Department
	 */
	public void setDepartment(String department) {
        JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, department);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(department, this,
                new OSUser$AjcClosure11(new Object[] { this, department, point }), ajc$tjp_6, point);
	}

	/**
	 * Gets the value of attribute externalUser
	 * @return Is user external rather than an employee?
	 */
	public boolean getExternalUser() {
        JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this);
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure13(new Object[] { this, point }), point));
	}

	/**
	 * Sets the value of attribute externalUser
	 * @param externaluser
	 * Is user external rather than an employee?
	 */
	public void setExternalUser(boolean externaluser) {
        JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, Conversions.booleanObject(externaluser));
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.booleanObject(externaluser), this,
                new OSUser$AjcClosure15(new Object[] { this, Conversions.booleanObject(externaluser), point }), ajc$tjp_8, point);
	}

	/**
	 * Gets the value of attribute jobTitle
	 * @return User's position in organisation.
	 */
	public String getJobTitle() {
        JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure17(new Object[] { this, point }), point);
	}

	/**
	 * Sets the value of attribute jobTitle
	 * @param jobtitle
	 * User's position in organisation.
	 */
	public void setJobTitle(String jobtitle) {
        JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this, jobtitle);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(jobtitle, this,
                new OSUser$AjcClosure19(new Object[] { this, jobtitle, point }), ajc$tjp_10, point);
	}

	/**
	 * Gets the value of attribute lastLogoff
	 * @return Time of last logoff of user.
	 */
	public DateTime getLastLogoff() {
        // Nothing in this class reads lastLogoff apart from its own getter and setter bodies.
        JoinPoint point = Factory.makeJP(ajc$tjp_11, this, this);
        return (DateTime) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure21(new Object[] { this, point }), point);
	}

	/**
	 * Sets the value of attribute lastLogoff
	 * @param lastlogoff
	 * Time of last logoff of user.
	 */
	public void setLastLogoff(DateTime lastlogoff) {
        JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this, lastlogoff);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(lastlogoff, this,
                new OSUser$AjcClosure23(new Object[] { this, lastlogoff, point }), ajc$tjp_12, point);
	}

	/**
	 * Gets the value of attribute lastLogon
	 * @return Time of last logon of user.
	 */
	public DateTime getLastLogon() {
        // inactive() reads the lastLogon field directly instead of calling this getter, so the
        // get-advice does not run for that check; a null lastLogon makes inactive() return false.
        JoinPoint point = Factory.makeJP(ajc$tjp_13, this, this);
        return (DateTime) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure25(new Object[] { this, point }), point);
	}

	/**
	 * Sets the value of attribute lastLogon
	 * @param lastlogon
	 * Time of last logon of user.
	 */
	public void setLastLogon(DateTime lastlogon) {
        JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this, lastlogon);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(lastlogon, this,
                new OSUser$AjcClosure27(new Object[] { this, lastlogon, point }), ajc$tjp_14, point);
	}

	/**
	 * Gets the value of attribute maxInactiveDays
	 * @return Maximum allowed days of inactivity, before user is disabled.
	 */
	public int getMaxInactiveDays() {
        // inactive() also reads this field directly: the value is added as whole days to
        // lastLogon, and 0 skips the inactivity test altogether.
        JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this);
        return Conversions.intValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure29(new Object[] { this, point }), point));
	}

	/**
	 * Sets the value of attribute maxInactiveDays
	 * @param maxinactivedays
	 * Maximum allowed days of inactivity, before user is disabled.
	 */
	public void setMaxInactiveDays(int maxinactivedays) {
        // A negative value is stored as given; inactive() would then put the limit that many days
        // before lastLogon, so the user counts as inactive as soon as that earlier moment is past.
        JoinPoint point = Factory.makeJP(ajc$tjp_16, this, this, Conversions.intObject(maxinactivedays));
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.intObject(maxinactivedays), this,
                new OSUser$AjcClosure31(new Object[] { this, Conversions.intObject(maxinactivedays), point }), ajc$tjp_16, point);
	}

	/**
	 * Gets the value of attribute password
	 * @return User's password.
	 */
	public String getPassword() {
        // passwordInvalid compares the string returned here with its argument using equals, so
        // whatever form setPassword stored is the form callers must supply.
        JoinPoint point = Factory.makeJP(ajc$tjp_17, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure33(new Object[] { this, point }), point);
	}

	/**
	 * Sets the value of attribute password
	 * @param password
	 * User's password.
	 */
	public void setPassword(String password) {
        // changePassword, and through it updatePasswordAndHistory, route new passwords through
        // this setter, so the set-advice sees each password change made by this class; the value
        // is stored exactly as passed, and encrypt() is not called on the way.
        JoinPoint point = Factory.makeJP(ajc$tjp_18, this, this, password);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(password, this,
                new OSUser$AjcClosure35(new Object[] { this, password, point }), ajc$tjp_18, point);
	}

	/**
	 * Gets the value of attribute pwChanged
	 * @return Date when password was last changed.
	 */
	public DateTime getPwChanged() {
        // A null result makes passwordExpired, changingPasswordTooEarly and issuePasswordWarning
        // all return false, so a user whose password change time was never recorded is never
        // treated as expired, changing too early or due a warning.
        JoinPoint point = Factory.makeJP(ajc$tjp_19, this, this);
        return (DateTime) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure37(new Object[] { this, point }), point);
	}

	/**
	 * Sets the value of attribute pwChanged
	 * @param pwchanged
	 * Date when password was last changed.
	 */
	public void setPwChanged(DateTime pwchanged) {
        // setPwChangedToNow, and through it changePassword, pass Ta.getSystemDate() here.
        JoinPoint point = Factory.makeJP(ajc$tjp_20, this, this, pwchanged);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(pwchanged, this,
                new OSUser$AjcClosure39(new Object[] { this, pwchanged, point }), ajc$tjp_20, point);
	}

	/**
	 * Gets the value of attribute pwDays
	 * @return Number of days before password must be changed.
	 */
	public int getPwDays() {
        // passwordExpired and issuePasswordWarning add this many Calendar.DATE days to pwChanged:
        // with 90 and a change on day 0, the password falls due on day 90.
        JoinPoint point = Factory.makeJP(ajc$tjp_21, this, this);
        return Conversions.intValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure41(new Object[] { this, point }), point));
	}

	/**
	 * Sets the value of attribute pwDays
	 * @param pwdays
	 * Number of days before password must be changed.
	 */
	public void setPwDays(int pwdays) {
        JoinPoint point = Factory.makeJP(ajc$tjp_22, this, this, Conversions.intObject(pwdays));
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.intObject(pwdays), this,
                new OSUser$AjcClosure43(new Object[] { this, Conversions.intObject(pwdays), point }), ajc$tjp_22, point);
	}

	/**
	 * Gets the value of attribute pwExpires
	 * @return User's password does expire.
	 */
	public boolean getPwExpires() {
        // passwordExpired, changingPasswordTooEarly and issuePasswordWarning all return false when
        // this flag is false.
        JoinPoint point = Factory.makeJP(ajc$tjp_23, this, this);
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure45(new Object[] { this, point }), point));
	}

	/**
	 * Sets the value of attribute pwExpires
	 * @param pwexpires
	 * User's password does expire.
	 */
	public void setPwExpires(boolean pwexpires) {
        JoinPoint point = Factory.makeJP(ajc$tjp_24, this, this, Conversions.booleanObject(pwexpires));
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.booleanObject(pwexpires), this,
                new OSUser$AjcClosure47(new Object[] { this, Conversions.booleanObject(pwexpires), point }), ajc$tjp_24, point);
	}

	/**
	 * Gets the value of attribute timeZone
	 * @return User's time zone.
	 */
	public String getTimeZone() {
        JoinPoint point = Factory.makeJP(ajc$tjp_25, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure49(new Object[] { this, point }), point);
	}

	/**
	 * Sets the value of attribute timeZone
	 * @param timezone
	 * User's time zone.
	 */
	public void setTimeZone(String timezone) {
        JoinPoint point = Factory.makeJP(ajc$tjp_26, this, this, timezone);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(timezone, this,
                new OSUser$AjcClosure51(new Object[] { this, timezone, point }), ajc$tjp_26, point);
	}

	/**
	 * Gets the value of attribute unsuccessful
	 * @return
	 * Number of unsuccessful logons with the user's account.
	 */
	public int getUnsuccessful() {
        JoinPoint point = Factory.makeJP(ajc$tjp_27, this, this);
        return Conversions.intValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure53(new Object[] { this, point }), point));
	}

	/**
	 * Sets the value of attribute unsuccessful
	 * @param unsuccessful
	 * Number of unsuccessful logons with the user's account.
	 */
	public void setUnsuccessful(int unsuccessful) {
        JoinPoint point = Factory.makeJP(ajc$tjp_28, this, this, Conversions.intObject(unsuccessful));
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.intObject(unsuccessful), this,
                new OSUser$AjcClosure55(new Object[] { this, Conversions.intObject(unsuccessful), point }), ajc$tjp_28, point);
	}

	/**
	 * Gets the value of attribute upperName
	 * @return Holds the Upper Case version of the Name of this User.
	 */
	public String getUpperName() {
        JoinPoint point = Factory.makeJP(ajc$tjp_29, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure57(new Object[] { this, point }), point);
	}

	/**
	 * Sets the value of attribute upperName
	 * @param uppername
	 * Holds the Upper Case version of the Name of this User.
	 */
	public void setUpperName(String uppername) {
        // The value is stored as given; nothing in this class derives it from another name or
        // upper-cases it.
        JoinPoint point = Factory.makeJP(ajc$tjp_30, this, this, uppername);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(uppername, this,
                new OSUser$AjcClosure59(new Object[] { this, uppername, point }), ajc$tjp_30, point);
	}

	/**
	 * Gets the value of attribute userCreated
	 * @return Timestamp when the user was created on the system.
	 */
	public DateTime getUserCreated() {
        // The private setUserCreatedToNow fills this attribute through setUserCreated with
        // Ta.getSystemDate().
        JoinPoint point = Factory.makeJP(ajc$tjp_31, this, this);
        return (DateTime) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure61(new Object[] { this, point }), point);
	}

	/**
	 * Sets the value of attribute userCreated
	 * @param usercreated
	 * Timestamp when the user was created on the system.
	 */
	public void setUserCreated(DateTime usercreated) {
        JoinPoint point = Factory.makeJP(ajc$tjp_32, this, this, usercreated);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(usercreated, this,
                new OSUser$AjcClosure63(new Object[] { this, usercreated, point }), ajc$tjp_32, point);
	}

	/**
	 * Gets the value of attribute userEnabled
	 * @return User is enabled.
	 */
	public boolean getUserEnabled() {
        // getLimit checks this first and returns null when it is false, so every typed get*Limit
        // method and accessToAction report no limit for a disabled user.
        JoinPoint point = Factory.makeJP(ajc$tjp_33, this, this);
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure65(new Object[] { this, point }), point));
	}

	/**
	 * Sets the value of attribute userEnabled
	 * @param userenabled
	 * User is enabled.
	 */
	public void setUserEnabled(boolean userenabled) {
        // setInactive sets this to false through this setter, in the same workspace commit as the
        // account-status change.
        JoinPoint point = Factory.makeJP(ajc$tjp_34, this, this, Conversions.booleanObject(userenabled));
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.booleanObject(userenabled), this,
                new OSUser$AjcClosure67(new Object[] { this, Conversions.booleanObject(userenabled), point }), ajc$tjp_34, point);
	}

	/**
	 * Gets the value of attribute userID
	 * @return Id of the User.
	 */
	public String getUserID() {
        // encrypt passes this value along with the password text to Password.encrypt, so its
        // result depends on the user id; set the id before encrypting.
        JoinPoint point = Factory.makeJP(ajc$tjp_35, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure69(new Object[] { this, point }), point);
	}

	/**
	 * Sets the value of attribute userID
	 * @param userid
	 * Id of the User.
	 */
	public void setUserID(String userid) {
        JoinPoint point = Factory.makeJP(ajc$tjp_36, this, this, userid);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(userid, this,
                new OSUser$AjcClosure71(new Object[] { this, userid, point }), ajc$tjp_36, point);
	}

	/**
	 * Gets the value of attribute workflowEnabled
	 * @return Indicates whether the user can participate in workflow processes.
	 */
	public boolean getWorkflowEnabled() {
        JoinPoint point = Factory.makeJP(ajc$tjp_37, this, this);
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure73(new Object[] { this, point }), point));
	}

	/**
	 * Sets the value of attribute workflowEnabled
	 * @param workflowenabled
	 * Indicates whether the user can participate in workflow processes.
	 */
	public void setWorkflowEnabled(boolean workflowenabled) {
        JoinPoint point = Factory.makeJP(ajc$tjp_38, this, this, Conversions.booleanObject(workflowenabled));
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.booleanObject(workflowenabled), this,
                new OSUser$AjcClosure75(new Object[] { this, Conversions.booleanObject(workflowenabled), point }), ajc$tjp_38, point);
	}

	/**
	 * Gets the value of attribute accountStatus
	 * @return Current account status.
	 */
    @SuppressWarnings("unchecked")
	public TaEnum<AccountStatus> getAccountStatus() {
        // The advice result is cast to TaEnum<AccountStatus> without any check of the enum's
        // element type, hence the suppressed warning.
        JoinPoint point = Factory.makeJP(ajc$tjp_39, this, this);
        return (TaEnum<AccountStatus>) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure77(new Object[] { this, point }), point);
	}

	/**
	 * Sets the value of attribute accountStatus
	 * @param accountstatus
	 * Current account status.
	 */
	public void setAccountStatus(TaEnum<AccountStatus> accountstatus) {
        // setInactive stores here a TaEnum that Factory.createEnumFullId builds from
        // AcStatusDisabledInactivity.
        JoinPoint point = Factory.makeJP(ajc$tjp_40, this, this, accountstatus);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(accountstatus, this,
                new OSUser$AjcClosure79(new Object[] { this, accountstatus, point }), ajc$tjp_40, point);
	}

	/**
	 * Gets the value of attribute language
	 * @return User's preferred language.
	 */
    @SuppressWarnings("unchecked")
	public TaEnum<Language> getLanguage() {
        JoinPoint point = Factory.makeJP(ajc$tjp_41, this, this);
        return (TaEnum<Language>) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure81(new Object[] { this, point }), point);
	}

	/**
	 * Sets the value of attribute language
	 * @param language
	 * User's preferred language.
	 */
	public void setLanguage(TaEnum<Language> language) {
        JoinPoint point = Factory.makeJP(ajc$tjp_42, this, this, language);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(language, this,
                new OSUser$AjcClosure83(new Object[] { this, language, point }), ajc$tjp_42, point);
	}

	/**
	 * Gets the value of attribute emailAddress
	 * @return The e-mail address of the User
	 */
	public String getEmailAddress() {
        JoinPoint point = Factory.makeJP(ajc$tjp_43, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure85(new Object[] { this, point }), point);
	}

	/**
	 * Sets the value of attribute emailAddress
	 * @param emailaddress
	 * The e-mail address of the User
	 */
	public void setEmailAddress(String emailaddress) {
        JoinPoint point = Factory.makeJP(ajc$tjp_44, this, this, emailaddress);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(emailaddress, this,
                new OSUser$AjcClosure87(new Object[] { this, emailaddress, point }), ajc$tjp_44, point);
	}

	/**
	 * Gets the value of attribute telephoneNo
	 * @return The telephone number of the User
	 */
	public String getTelephoneNo() {
        JoinPoint point = Factory.makeJP(ajc$tjp_45, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure89(new Object[] { this, point }), point);
	}

	/**
	 * Sets the value of attribute telephoneNo
	 * @param telephoneno
	 * The telephone number of the User
	 */
	public void setTelephoneNo(String telephoneno) {
        JoinPoint point = Factory.makeJP(ajc$tjp_46, this, this, telephoneno);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(telephoneno, this,
                new OSUser$AjcClosure91(new Object[] { this, telephoneno, point }), ajc$tjp_46, point);
	}

	/**
	 * Gets the relationship to application environment.
	 * @return
	 * Rel to Application environment.
	 * @deprecated
	 */
    @Deprecated
    public Rel< OSEnv >getEnvironment (){
        // Relationship accessors like this one run only a before-advice (advice 8) with the static
        // part, then return a RelRef built from this object and the literal field name, so the
        // string must be kept in step if the field is renamed.
        EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this, ajc$tjp_47);
        Rel< OSEnv > retVal;
        retVal = RelRef.create(this, "environment");
        return retVal;
    }

	/**
	 * Gets the value of attribute environment
	 * @return Application environment.
	 */
	public OSEnv getEnvironmentItem() {
        JoinPoint point = Factory.makeJP(ajc$tjp_48, this, this);
        // The single-item and list forms of relationship getters go through around advice 7 rather
        // than the attribute get advice 4; getEnvironmentItem_aroundBody92 returns whatever the
        // field holds.
        return (OSEnv) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this,
                new OSUser$AjcClosure93(new Object[] { this, point }), point);
	}

	/**
	 * Gets the relationship to the environments this user is logged on to.
	 * @return
	 * Rel to the environments this user is logged on to.
	 * @deprecated
	 */
	@Deprecated
        public Rel< OSEnv >getLoggedOnToEnvs (){
        // Same shape as getEnvironment, naming the one-to-many field loggedOnToEnvs, which OSEnv
        // maps through its currentUser attribute.
        EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this, ajc$tjp_49);
        Rel< OSEnv > retVal;
        retVal = RelRef.create(this, "loggedOnToEnvs");
            return retVal;
        }

	/**
	 * Gets the List of the environments this user is logged on to.
	 * @return
	 * List of the environments this user is logged on to.
	 */
    @SuppressWarnings("unchecked")
	public List< OSEnv > getLoggedOnToEnvsList (){
        JoinPoint point = Factory.makeJP(ajc$tjp_50, this, this);
        // Result is cast without checking element types; the body returns whatever the
        // loggedOnToEnvs field holds, which the constructor leaves null.
        return (List< OSEnv >)EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this,
                new OSUser$AjcClosure95(new Object[] { this, point }), point);
        }

	/**
	 * Gets the relationship to Link to archive of Users previous passwords.
	 * @return
	 * Rel to Link to archive of Users previous passwords.
	 * @deprecated
	 */
    @Deprecated
    public Rel< OSPasswordHistory >getPasswordHistory (){
        // updatePasswordAndHistory and previousPassword both work on the Rel returned here,
        // sorting it and, in the first case, removing and adding entries through it.
        EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this, ajc$tjp_51);
        Rel< OSPasswordHistory > retVal;
        retVal = RelRef.create(this, "passwordHistory");
        return retVal;
    }

	/**
	 * Gets the List of Link to archive of Users previous passwords.
	 * @return
	 * List of Link to archive of Users previous passwords.
	 */
    @SuppressWarnings("unchecked")
	public List< OSPasswordHistory > getPasswordHistoryList (){
        JoinPoint point = Factory.makeJP(ajc$tjp_52, this, this);
        return (List< OSPasswordHistory >)EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this,
                new OSUser$AjcClosure97(new Object[] { this, point }), point);
	}

    /**
     * Returns true if User has access to a specified action
     * @param SA
     * @param role
     * @return
     */
    @Caption(description =
    "Returns true if User has access to a specified action")
    public boolean accessToAction(String SA , OSRole role){
        // Business methods pass a closure carrying this, every argument and the JoinPoint to
        // around advice 12, which unlike the attribute advices receives no separate this or value;
        // the logic is in accessToAction_aroundBody98.
        JoinPoint point = Factory.makeJP(ajc$tjp_53, this, this, SA, role);
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure99(new Object[] { this, SA, role, point }), ajc$tjp_53, point));
    }

    /**
     * Update User with specified password
     * @param cPassword
     */
    @Caption(description =
    "Update User with specified password")
    public void changePassword(String cPassword){
        // changePassword_aroundBody100 stores the value through setPassword and then stamps
        // pwChanged through setPwChangedToNow, so both changes pass through their set-advice in
        // that order.
        JoinPoint point = Factory.makeJP(ajc$tjp_54, this, this, cPassword);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure101(new Object[] { this, cPassword, point }), ajc$tjp_54, point);
    }

    /**
     * Encrypt specified password
     * @param Password
     * @return
     */
    @Caption(description =
    "Encrypt specified password")
    public String encrypt(String Password){
        JoinPoint point = Factory.makeJP(ajc$tjp_55, this, this, Password);
        // encrypt_aroundBody102 makes a new Password helper per call and passes it getUserID()
        // together with the given text, returning whatever that helper produces.
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure103(new Object[] { this, Password, point }), ajc$tjp_55, point);
    }

    /**
     * Returns true if User has access to specfied boolean limit
     * @param action
     * @param result
     * @param role
     * @return
     */
    @Caption(description =
    "Returns true if User has access to specfied boolean limit")
    public boolean getBoolLimit(String action , ShortHolder result , OSRole role){
        // With three or more arguments Factory.makeJP takes them as an Object array; the closure
        // array carries this, the three arguments and the JoinPoint in the order the body method
        // declares them.
        JoinPoint point = Factory.makeJP(ajc$tjp_56, this, this,
                new Object[] { action, result, role });
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure105(new Object[] { this, action, result, role, point }), ajc$tjp_56, point));
    }

    /**
     * Deprecated
     * @param oRole
     * @return
     */
    @Caption(description =
        "Deprecated")
    private boolean getDefaultRole(OSRole oRole){
         boolean retValue = false;
         return retValue;
        }

    /**
     * Returns true if User has access to specfied double limit
     * @param action
     * @param result
     * @param role
     * @return
     */
    @Caption(description =
    "Returns true if User has access to specfied double limit")
    public boolean getDoubleLimit(String action , DoubleHolder result , OSRole role){
        // getDoubleLimit_aroundBody106 asks getLimit for type O_DDECIMAL; when no limit is found
        // the holder is left untouched and false comes back.
        JoinPoint point = Factory.makeJP(ajc$tjp_57, this, this,
                new Object[] { action, result, role });
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure107(new Object[] { this, action, result, role, point }), ajc$tjp_57, point));
    }

    /**
     * Returns true if User has access to specfied float limit
     * @param action
     * @param result
     * @param role
     * @return
     */
    @Caption(description =
    "Returns true if User has access to specfied float limit")
    public boolean getFloatLimit(String action , FloatHolder result , OSRole role){
        // Looks up type O_DECIMAL and writes getFloat() of the chosen limit into the holder only
        // when a limit exists.
        JoinPoint point = Factory.makeJP(ajc$tjp_58, this, this,
                new Object[] { action, result, role });
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure109(new Object[] { this, action, result, role, point }), ajc$tjp_58, point));
    }

    /**
     * Returns true if User has access to specfied long limit
     * @param action
     * @param result
     * @param role
     * @return
     */
    @Caption(description =
    "Returns true if User has access to specfied long limit")
    public boolean getLongLimit(String action , LongHolder result , OSRole role){
        // Type O_DSINT; the holder receives getLong() of the chosen limit, or keeps its old value
        // on a miss.
        JoinPoint point = Factory.makeJP(ajc$tjp_59, this, this,
                new Object[] { action, result, role });
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure111(new Object[] { this, action, result, role, point }), ajc$tjp_59, point));
    }

    /**
     * Returns true if User has access to specfied Money limit
     * @param action
     * @param result
     * @param role
     * @return
     */
    @Caption(description =
    "Returns true if User has access to specfied Money limit")
    public boolean getMoneyLimit(String action , MoneyHolder result , OSRole role){
        // Type O_MONEY; the holder receives getMoney() of the chosen limit, or keeps its old value
        // on a miss.
        JoinPoint point = Factory.makeJP(ajc$tjp_60, this, this,
                new Object[] { action, result, role });
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure113(new Object[] { this, action, result, role, point }), ajc$tjp_60, point));
    }

    /**
     * Deprecated
     * @param groupType
     * @param relType
     * @return
     */
    @Caption(description =
        "Deprecated")
    private OSGroup getRelatedGroup(long groupType , long relType){
            // Walks from the user's first group related through relType up through first parents
            // until it finds a group whose type full id equals groupType, returning that group or
            // null.
            OSGroup retValue = null;
            Oid relOid = null;
            boolean bFound = false;
            boolean bMore = true;

            //get first leaf group
            List leafGroup = getRelatedHolders(OSGroup.CLASSID,
                                               relType,
                                               false);

            // Only the first group related through relType is followed; more than one only
            // produces an info message. With no related group the loop is skipped, bFound stays
            // false and null comes back.
            if (leafGroup.size() > 0 ){
                if (leafGroup.size() != 1) {
                    if (logger.isEnabledFor(Level.INFO )) {
                        logger.info("***WARNING! " +
                                "This user is connected to more than one group" +
                                " through the given relationship\n");
                    }
                }
                relOid = ((OSGroup)leafGroup.get(0)).getOid();

                // Each pass recreates the group from relOid, so relOid always names the group just
                // examined. Example: the leaf has type A and its first parent type B; asking for B
                // checks the leaf, moves relOid to the parent, matches there, and the parent is
                // created again below and returned. Only the first parent is ever followed, and a
                // group with no parents ends the search unmatched.
                while (bMore){
                    //get first related group
                    OSGroup relGroup = (OSGroup)com.brivelio.ta.bo.Factory.create( relOid );
                    //check type
                    if (relGroup.getType().getFullId() == groupType) {
                        bFound = true;
                        bMore = false;
                    }
                    else{
                        //get parent group which is related at this level
                        List parent = relGroup.getParentGroups();

                        if (parent.size() == 0){
                            bMore = false;
                        }
                        else{
                            relOid = ((OSGroup)parent.get(0)).getOid();
                        }

                    }
                }
            }
            // bFound is set only while relOid still names the group that matched, so creating from
            // relOid below yields that group.
            if (!bFound) {
                retValue = null;
            }
            else {
                retValue = (OSGroup)com.brivelio.ta.bo.Factory.create( relOid );
            }
        return retValue;
    }

    /**
     * Deprecated
     * @param pRoles
     * @return
     */
    @Caption(description =
        "Deprecated")
    private boolean getRelatedRoles(ListHolder pRoles){
         boolean retValue = false;
         return retValue;
    }

    /**
     * Returns true if User has access to specfied short limit
     * @param action
     * @param result
     * @param role
     * @return
     */
    @Caption(description =
    "Returns true if User has access to specfied short limit")
    public boolean getShortLimit(String action , ShortHolder result , OSRole role){
        // Type O_SINT; the holder receives getShort() of the chosen limit, with the same
        // found-or-false contract as the other typed lookups.
        JoinPoint point = Factory.makeJP(ajc$tjp_61, this, this,
                new Object[] { action, result, role });
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure115(new Object[] { this, action, result, role, point }), ajc$tjp_61, point));
    }

    /**
     * Returns true if User has access to specfied String limit
     * @param action
     * @param result
     * @param role
     * @return
     */
    @Caption(description =
    "Returns true if User has access to specfied String limit")
    public boolean getStringLimit(String action , StringHolder result , OSRole role){
        // Type O_STRING; on a miss the StringHolder keeps its previous value and false is
        // returned.
        JoinPoint point = Factory.makeJP(ajc$tjp_62, this, this,
                new Object[] { action, result, role });
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure117(new Object[] { this, action, result, role, point }), ajc$tjp_62, point));
    }

    /**
     * Returns true if User account is deemed inactive
     * @return
     */
    @Caption(description =
    "Returns true if User account is deemed inactive")
    public boolean inactive(){
        // Result comes from inactive_aroundBody118, which compares lastLogon plus maxInactiveDays
        // with a freshly constructed DateTime.
        JoinPoint point = Factory.makeJP(ajc$tjp_63, this, this);
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure119(new Object[] { this, point }), ajc$tjp_63, point));
    }

    /**
     * Deprecated
     * @param oRole
     * @return
     */
    @Caption(description =
        "Deprecated")
    private boolean isCapableOfRole(OSRole oRole){
         boolean retValue = false;
         return retValue;
    }

    /**
     * Returns true if password has expired
     * @return
     */
    @Caption(description =
    "Returns true if password has expired")
    public boolean passwordExpired(){
        // Result comes from passwordExpired_aroundBody120, which takes Ta.getSystemDate() as
        // today, whereas inactive() builds a new DateTime.
        JoinPoint point = Factory.makeJP(ajc$tjp_64, this, this);
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure121(new Object[] { this, point }), ajc$tjp_64, point));
    }

    /**
     * Returns true if the supplied password is not valid
     * @param cPassword
     * @return
     */
    @Caption(description =
    "Returns true if the supplied password is not valid")
    public boolean passwordInvalid(String cPassword){
        // Returns true on a mismatch, the opposite sense of validatePassword, which passes the
        // candidate to Password.isPasswordValid without reading the stored password at all.
        JoinPoint point = Factory.makeJP(ajc$tjp_65, this, this, cPassword);
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure123(new Object[] { this, cPassword, point }), ajc$tjp_65, point));
    }

    /**
     * Deprecated
     */
    @Caption(description =
        "Deprecated")
    private void setLastLogonToNow(){
    }

    /**
     * Sets pwChanged attribute to current time
     */
    @Caption(description =
    "Sets pwChanged attribute to current time")
    public void setPwChangedToNow(){
        // Writes Ta.getSystemDate() into pwChanged through setPwChanged; changePassword relies on
        // this to restart the clocks that passwordExpired, changingPasswordTooEarly and
        // issuePasswordWarning measure from.
        JoinPoint point = Factory.makeJP(ajc$tjp_66, this, this);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure125(new Object[] { this, point }), ajc$tjp_66, point);
    }

    /**
     * Deprecated
     */
    @Caption(description =
        "Deprecated")
    private void setUserCreatedToNow(){
        // Goes through setUserCreated, so the set-advice sees the new creation time.
        setUserCreated(Ta.getSystemDate());
    }

    /**
     * Returns list of groups related to this user.
     * @param relType
     * @param pGroups
     * @return
     */
    @Caption(description =
        "Returns list of groups related to this user.")
    public boolean travRelatedGroups(long relType, ListHolder pGroups){
        // travRelatedGroups_aroundBody126 replaces the holder's value with the OSGroup holders
        // related through relType and always returns true, even when that list is empty.
        JoinPoint point = Factory.makeJP(ajc$tjp_67, this, this, Conversions.longObject(relType), pGroups);
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure127(new Object[] { this, Conversions.longObject(relType), pGroups, point }), ajc$tjp_67, point));
    }

    /**
     * Update rel to OSPasswordHistory, update password, set change password
     * next logon to false
     * @param cPassword
     * @param nPasswordsToHold
     */
    @Caption(description =
        "Update rel to OSPasswordHistory, update password, set change password " +
        "next logon to false")
    public void updatePasswordAndHistory(String cPassword, int nPasswordsToHold){
        // Runs updatePasswordAndHistory_aroundBody128, which needs this user to be lockable in a
        // new Workspace; a LockFailException there surfaces as WorkspaceException.
        JoinPoint point = Factory.makeJP(ajc$tjp_68, this, this, cPassword, Conversions.intObject(nPasswordsToHold));
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure129(new Object[] { this, cPassword, Conversions.intObject(nPasswordsToHold), point }), ajc$tjp_68, point);
    }

    /**
     * Returns true if password is valid
     * @param password
     * @return
     */
    @Caption(description =
    "Returns true if password is valid")
    public boolean validatePassword(String password){
        // validatePassword_aroundBody130 only returns Password.isPasswordValid(password); no field
        // of this user is read.
        JoinPoint point = Factory.makeJP(ajc$tjp_69, this, this, password);
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure131(new Object[] { this, password, point }), ajc$tjp_69, point));
        }

    /**
     * Returns true if the password is being changed too early
     * @param sysParams
     * @return
     */
    @Caption(description =
    "Returns true if the password is being changed too early")
    public boolean changingPasswordTooEarly(OSSysParameters sysParams){
        JoinPoint point = Factory.makeJP(ajc$tjp_70, this, this, sysParams);
        // changingPasswordTooEarly_aroundBody132 returns true only while the system date is before
        // pwChanged plus OSSysParameters.getMinResetPasswordDays().
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure133(new Object[] { this, sysParams, point }), ajc$tjp_70, point));
    }

    /**
     * Returns true if need to issue password warning
     * @param nbDaysExpiresIn
     * @param sysParams
     * @return
     */
    @Caption(description =
    "Returns true if need to issue password warning")
    public boolean issuePasswordWarning(ShortHolder nbDaysExpiresIn, OSSysParameters sysParams){
        JoinPoint point = Factory.makeJP(ajc$tjp_71, this, this, nbDaysExpiresIn, sysParams);
        // The ShortHolder is an out-parameter: issuePasswordWarning_aroundBody134 writes the days
        // left into it whenever it gets as far as computing them, even if it then returns false.
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure135(new Object[] { this, nbDaysExpiresIn, sysParams, point }), ajc$tjp_71, point));
    }

    /**
     * @return the class id.
     */
    @Override
    public int getClassId() {
        // Reports the constant CLASSID rather than a stored value, so every OSUser instance
        // answers 1000.
        return CLASSID;
    }


	
	/**
	 * Returns Groups this User is a member of.
	 * @return List of OSGroup objects
	 * @throws TaException
	 */
    @SuppressWarnings("unchecked")
	@Caption (description="Returns Groups this User is a member of.")
	public
	List getGroups() throws TaException {
        // Unlike the other business methods, getGroups goes through the attribute get advice 4
        // with this as an argument, the same route as getAttempts; getGroups_aroundBody136 does
        // the traversal and caching.
        JoinPoint point = Factory.makeJP(ajc$tjp_72, this, this);
        return (List)EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSUser$AjcClosure137(new Object[] { this, point }), point);
		
	}

    /**
     * Generic method for getting limit of specified type for given secured
     * action
     * @param action
     * @param type
     * @return OSLimit
     */
    @Caption(description =
      "Generic method for getting limit of specified type for given secured action")
    private OSLimit getLimit(String action, String type, ArrayList list)
        throws TaException
    {
        // The info log is written before the enabled check, so it appears even for a disabled user
        // whose lookup then returns null.
        if(logger.isEnabledFor(Level.INFO))
        {
            logger.info("---> OSUser.getLimit(action = " + action + ", type = "
                + type + ")");

        }

	// A disabled user has no limits: returning null here makes each typed get*Limit method report
	// false, and getBoolLimit also sets its holder to 0.
	if(getUserEnabled() == false){
                return null;
		}

        // getLimits receives the action, a type code such as O_BOOL and the empty ArrayList each
        // caller creates; a null or empty result both mean no limit.
        List limits = getLimits(action, type, list);
        if (limits == null || limits.size() == 0) {
            return null;
        }
        else{
            OSLimit foundLimit = null;
            // Keeps the greatest limit by OSLimit.compareTo: for limits ranked 2, 5 and 3 in list
            // order, foundLimit becomes 2, then 5, and stays 5. The test is strictly less than, so
            // among equally ranked limits the first in list order wins.
            for (Iterator i = limits.iterator(); i.hasNext();) {
                OSLimit limit = (OSLimit) i.next();
                if (foundLimit == null) {
                    foundLimit = limit;
                }
                else if (foundLimit.compareTo(limit) < 0) {
                    foundLimit = limit;
                }
            }
            return foundLimit;
        }
    }

    /**
     * Set's user's status to inactive
     * @throws TaException
     */
    @Caption(description =
    "Set's user's status to inactive")
    public void setInactive()
    throws TaException{
            // setInactive_aroundBody138 does the work in a Workspace it creates itself, so callers
            // need not supply one; a lock failure surfaces as TaException.
            JoinPoint point = Factory.makeJP(ajc$tjp_73, this, this);
            EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                    new OSUser$AjcClosure139(new Object[] { this, point }), ajc$tjp_73, point);
        }

    /**
     * Checks if specified new password is in previous passwords history
     * @param newPassword
     * @param maxPasswordsToStore
     * @return
     * @throws TaException
     */
    @Caption(description =
    "Checks if specified new password is in previous passwords history")
    public boolean previousPassword(String newPassword, int maxPasswordsToStore)
    throws TaException{
        // previousPassword_aroundBody140 reads and sorts the history relation without creating a
        // Workspace or taking any lock, unlike the password update.
        JoinPoint point = Factory.makeJP(ajc$tjp_74, this, this, newPassword, Conversions.intObject(maxPasswordsToStore));
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSUser$AjcClosure141(new Object[] { this, newPassword, Conversions.intObject(maxPasswordsToStore), point }), ajc$tjp_74, point));
        }
    /**
     * One static part per advised member, numbered in declaration order: 0 the constructor, 1 to
     * 46 the attribute getters and setters in pairs, 47 to 52 the relationship accessors, 53 to 74
     * the business methods. Each method must pass the one whose signature names it.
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

    private static JoinPoint.StaticPart ajc$tjp_9;

    private static JoinPoint.StaticPart ajc$tjp_10;

    private static JoinPoint.StaticPart ajc$tjp_11;

    private static JoinPoint.StaticPart ajc$tjp_12;

    private static JoinPoint.StaticPart ajc$tjp_13;

    private static JoinPoint.StaticPart ajc$tjp_14;

    private static JoinPoint.StaticPart ajc$tjp_15;

    private static JoinPoint.StaticPart ajc$tjp_16;

    private static JoinPoint.StaticPart ajc$tjp_17;

    private static JoinPoint.StaticPart ajc$tjp_18;

    private static JoinPoint.StaticPart ajc$tjp_19;

    private static JoinPoint.StaticPart ajc$tjp_20;

    private static JoinPoint.StaticPart ajc$tjp_21;

    private static JoinPoint.StaticPart ajc$tjp_22;

    private static JoinPoint.StaticPart ajc$tjp_23;

    private static JoinPoint.StaticPart ajc$tjp_24;

    private static JoinPoint.StaticPart ajc$tjp_25;

    private static JoinPoint.StaticPart ajc$tjp_26;

    private static JoinPoint.StaticPart ajc$tjp_27;

    private static JoinPoint.StaticPart ajc$tjp_28;

    private static JoinPoint.StaticPart ajc$tjp_29;

    private static JoinPoint.StaticPart ajc$tjp_30;

    private static JoinPoint.StaticPart ajc$tjp_31;

    private static JoinPoint.StaticPart ajc$tjp_32;

    private static JoinPoint.StaticPart ajc$tjp_33;

    private static JoinPoint.StaticPart ajc$tjp_34;

    private static JoinPoint.StaticPart ajc$tjp_35;

    private static JoinPoint.StaticPart ajc$tjp_36;

    private static JoinPoint.StaticPart ajc$tjp_37;

    private static JoinPoint.StaticPart ajc$tjp_38;

    private static JoinPoint.StaticPart ajc$tjp_39;

    private static JoinPoint.StaticPart ajc$tjp_40;

    private static JoinPoint.StaticPart ajc$tjp_41;

    private static JoinPoint.StaticPart ajc$tjp_42;

    private static JoinPoint.StaticPart ajc$tjp_43;

    private static JoinPoint.StaticPart ajc$tjp_44;

    private static JoinPoint.StaticPart ajc$tjp_45;

    private static JoinPoint.StaticPart ajc$tjp_46;

    private static JoinPoint.StaticPart ajc$tjp_47;

    private static JoinPoint.StaticPart ajc$tjp_48;

    private static JoinPoint.StaticPart ajc$tjp_49;

    private static JoinPoint.StaticPart ajc$tjp_50;

    private static JoinPoint.StaticPart ajc$tjp_51;

    private static JoinPoint.StaticPart ajc$tjp_52;

    private static JoinPoint.StaticPart ajc$tjp_53;

    private static JoinPoint.StaticPart ajc$tjp_54;

    private static JoinPoint.StaticPart ajc$tjp_55;

    private static JoinPoint.StaticPart ajc$tjp_56;

    private static JoinPoint.StaticPart ajc$tjp_57;

    private static JoinPoint.StaticPart ajc$tjp_58;

    private static JoinPoint.StaticPart ajc$tjp_59;

    private static JoinPoint.StaticPart ajc$tjp_60;

    private static JoinPoint.StaticPart ajc$tjp_61;

    private static JoinPoint.StaticPart ajc$tjp_62;

    private static JoinPoint.StaticPart ajc$tjp_63;

    private static JoinPoint.StaticPart ajc$tjp_64;

    private static JoinPoint.StaticPart ajc$tjp_65;

    private static JoinPoint.StaticPart ajc$tjp_66;

    private static JoinPoint.StaticPart ajc$tjp_67;

    private static JoinPoint.StaticPart ajc$tjp_68;

    private static JoinPoint.StaticPart ajc$tjp_69;

    private static JoinPoint.StaticPart ajc$tjp_70;

    private static JoinPoint.StaticPart ajc$tjp_71;

    private static JoinPoint.StaticPart ajc$tjp_72;

    private static JoinPoint.StaticPart ajc$tjp_73;

    private static JoinPoint.StaticPart ajc$tjp_74;

    static {
        // Runs once when the class is initialised, filling every ajc$tjp field before any
        // constructor or accessor can read it.
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        // The Factory is bound to this class and its source file name, so the signatures it makes
        // report OSUser as the declaring type.
        Factory factory = new Factory("OSUser.java", OSUser.class);
        // A constructor signature lists modifiers, declaring type, parameter types, parameter
        // names and exceptions; here all but the first two are empty because the constructor takes
        // no arguments.
        ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "com.brivelio.ta.security.bo.OSUser", "", "", ""), 107);
        // Method signature strings are, in order: modifiers (1 is the public flag of
        // java.lang.reflect.Modifier), name, declaring type, parameter types, parameter names,
        // declared exceptions and return type.
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAttempts", "com.brivelio.ta.security.bo.OSUser", "", "", "", "int"), 246);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setAttempts", "com.brivelio.ta.security.bo.OSUser", "int", "attempts", "", "void"), 253);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getChangePasswordNextLogon", "com.brivelio.ta.security.bo.OSUser", "", "", "", "boolean"), 260);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setChangePasswordNextLogon", "com.brivelio.ta.security.bo.OSUser", "boolean", "changepasswordnextlogon", "", "void"), 267);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDepartment", "com.brivelio.ta.security.bo.OSUser", "", "", "", "java.lang.String"), 274);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDepartment", "com.brivelio.ta.security.bo.OSUser", "java.lang.String", "department", "", "void"), 281);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExternalUser", "com.brivelio.ta.security.bo.OSUser", "", "", "", "boolean"), 288);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setExternalUser", "com.brivelio.ta.security.bo.OSUser", "boolean", "externaluser", "", "void"), 295);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getJobTitle", "com.brivelio.ta.security.bo.OSUser", "", "", "", "java.lang.String"), 302);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setJobTitle", "com.brivelio.ta.security.bo.OSUser", "java.lang.String", "jobtitle", "", "void"), 309);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLastLogoff", "com.brivelio.ta.security.bo.OSUser", "", "", "", "com.brivelio.ta.util.DateTime"), 316);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setLastLogoff", "com.brivelio.ta.security.bo.OSUser", "com.brivelio.ta.util.DateTime", "lastlogoff", "", "void"), 323);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLastLogon", "com.brivelio.ta.security.bo.OSUser", "", "", "", "com.brivelio.ta.util.DateTime"), 330);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setLastLogon", "com.brivelio.ta.security.bo.OSUser", "com.brivelio.ta.util.DateTime", "lastlogon", "", "void"), 337);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMaxInactiveDays", "com.brivelio.ta.security.bo.OSUser", "", "", "", "int"), 344);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setMaxInactiveDays", "com.brivelio.ta.security.bo.OSUser", "int", "maxinactivedays", "", "void"), 351);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPassword", "com.brivelio.ta.security.bo.OSUser", "", "", "", "java.lang.String"), 358);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPassword", "com.brivelio.ta.security.bo.OSUser", "java.lang.String", "password", "", "void"), 365);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPwChanged", "com.brivelio.ta.security.bo.OSUser", "", "", "", "com.brivelio.ta.util.DateTime"), 372);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPwChanged", "com.brivelio.ta.security.bo.OSUser", "com.brivelio.ta.util.DateTime", "pwchanged", "", "void"), 379);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPwDays", "com.brivelio.ta.security.bo.OSUser", "", "", "", "int"), 386);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPwDays", "com.brivelio.ta.security.bo.OSUser", "int", "pwdays", "", "void"), 393);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPwExpires", "com.brivelio.ta.security.bo.OSUser", "", "", "", "boolean"), 400);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPwExpires", "com.brivelio.ta.security.bo.OSUser", "boolean", "pwexpires", "", "void"), 407);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTimeZone", "com.brivelio.ta.security.bo.OSUser", "", "", "", "java.lang.String"), 414);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setTimeZone", "com.brivelio.ta.security.bo.OSUser", "java.lang.String", "timezone", "", "void"), 421);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUnsuccessful", "com.brivelio.ta.security.bo.OSUser", "", "", "", "int"), 428);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setUnsuccessful", "com.brivelio.ta.security.bo.OSUser", "int", "unsuccessful", "", "void"), 435);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUpperName", "com.brivelio.ta.security.bo.OSUser", "", "", "", "java.lang.String"), 442);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setUpperName", "com.brivelio.ta.security.bo.OSUser", "java.lang.String", "uppername", "", "void"), 449);
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserCreated", "com.brivelio.ta.security.bo.OSUser", "", "", "", "com.brivelio.ta.util.DateTime"), 456);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setUserCreated", "com.brivelio.ta.security.bo.OSUser", "com.brivelio.ta.util.DateTime", "usercreated", "", "void"), 463);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserEnabled", "com.brivelio.ta.security.bo.OSUser", "", "", "", "boolean"), 470);
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setUserEnabled", "com.brivelio.ta.security.bo.OSUser", "boolean", "userenabled", "", "void"), 477);
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserID", "com.brivelio.ta.security.bo.OSUser", "", "", "", "java.lang.String"), 484);
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setUserID", "com.brivelio.ta.security.bo.OSUser", "java.lang.String", "userid", "", "void"), 491);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkflowEnabled", "com.brivelio.ta.security.bo.OSUser", "", "", "", "boolean"), 498);
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setWorkflowEnabled", "com.brivelio.ta.security.bo.OSUser", "boolean", "workflowenabled", "", "void"), 505);
        ajc$tjp_39 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAccountStatus", "com.brivelio.ta.security.bo.OSUser", "", "", "", "com.brivelio.ta.kernel.TaEnum"), 512);
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setAccountStatus", "com.brivelio.ta.security.bo.OSUser", "com.brivelio.ta.kernel.TaEnum", "accountstatus", "", "void"), 519);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLanguage", "com.brivelio.ta.security.bo.OSUser", "", "", "", "com.brivelio.ta.kernel.TaEnum"), 526);
        ajc$tjp_42 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setLanguage", "com.brivelio.ta.security.bo.OSUser", "com.brivelio.ta.kernel.TaEnum", "language", "", "void"), 533);
        ajc$tjp_43 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getEmailAddress", "com.brivelio.ta.security.bo.OSUser", "", "", "", "java.lang.String"), 540);
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setEmailAddress", "com.brivelio.ta.security.bo.OSUser", "java.lang.String", "emailaddress", "", "void"), 547);
        ajc$tjp_45 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTelephoneNo", "com.brivelio.ta.security.bo.OSUser", "", "", "", "java.lang.String"), 554);
        ajc$tjp_46 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setTelephoneNo", "com.brivelio.ta.security.bo.OSUser", "java.lang.String", "telephoneno", "", "void"), 561);
        ajc$tjp_47 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getEnvironment", "com.brivelio.ta.security.bo.OSUser", "", "", "", "com.brivelio.ta.bo.Rel"), 569);
        ajc$tjp_48 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getEnvironmentItem", "com.brivelio.ta.security.bo.OSUser", "", "", "", "com.brivelio.ta.security.bo.OSEnv"), 580);
        ajc$tjp_49 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLoggedOnToEnvs", "com.brivelio.ta.security.bo.OSUser", "", "", "", "com.brivelio.ta.bo.Rel"), 588);
        ajc$tjp_50 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLoggedOnToEnvsList", "com.brivelio.ta.security.bo.OSUser", "", "", "", "java.util.List"), 599);
        ajc$tjp_51 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPasswordHistory", "com.brivelio.ta.security.bo.OSUser", "", "", "", "com.brivelio.ta.bo.Rel"), 607);
        ajc$tjp_52 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPasswordHistoryList", "com.brivelio.ta.security.bo.OSUser", "", "", "", "java.util.List"), 618);
        // Multi-parameter signatures list types and names in matching colon-separated order, here
        // String then OSRole for SA and role.
        ajc$tjp_53 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "accessToAction", "com.brivelio.ta.security.bo.OSUser", "java.lang.String:com.brivelio.ta.security.bo.OSRole", "SA:role", "", "boolean"), 624);
        ajc$tjp_54 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "changePassword", "com.brivelio.ta.security.bo.OSUser", "java.lang.String", "cPassword", "", "void"), 636);
        ajc$tjp_55 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "encrypt", "com.brivelio.ta.security.bo.OSUser", "java.lang.String", "Password", "", "java.lang.String"), 644);
        ajc$tjp_56 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getBoolLimit", "com.brivelio.ta.security.bo.OSUser", "java.lang.String:com.brivelio.ta.util.ShortHolder:com.brivelio.ta.security.bo.OSRole", "action:result:role", "", "boolean"), 655);
        ajc$tjp_57 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDoubleLimit", "com.brivelio.ta.security.bo.OSUser", "java.lang.String:com.brivelio.ta.util.DoubleHolder:com.brivelio.ta.security.bo.OSRole", "action:result:role", "", "boolean"), 683);
        ajc$tjp_58 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFloatLimit", "com.brivelio.ta.security.bo.OSUser", "java.lang.String:com.brivelio.ta.util.FloatHolder:com.brivelio.ta.security.bo.OSRole", "action:result:role", "", "boolean"), 705);
        ajc$tjp_59 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLongLimit", "com.brivelio.ta.security.bo.OSUser", "java.lang.String:com.brivelio.ta.util.LongHolder:com.brivelio.ta.security.bo.OSRole", "action:result:role", "", "boolean"), 727);
        ajc$tjp_60 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMoneyLimit", "com.brivelio.ta.security.bo.OSUser", "java.lang.String:com.brivelio.ta.util.MoneyHolder:com.brivelio.ta.security.bo.OSRole", "action:result:role", "", "boolean"), 749);
        ajc$tjp_61 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getShortLimit", "com.brivelio.ta.security.bo.OSUser", "java.lang.String:com.brivelio.ta.util.ShortHolder:com.brivelio.ta.security.bo.OSRole", "action:result:role", "", "boolean"), 836);
        ajc$tjp_62 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getStringLimit", "com.brivelio.ta.security.bo.OSUser", "java.lang.String:com.brivelio.ta.util.StringHolder:com.brivelio.ta.security.bo.OSRole", "action:result:role", "", "boolean"), 858);
        ajc$tjp_63 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "inactive", "com.brivelio.ta.security.bo.OSUser", "", "", "", "boolean"), 880);
        ajc$tjp_64 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "passwordExpired", "com.brivelio.ta.security.bo.OSUser", "", "", "", "boolean"), 914);
        ajc$tjp_65 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "passwordInvalid", "com.brivelio.ta.security.bo.OSUser", "java.lang.String", "cPassword", "", "boolean"), 936);
        ajc$tjp_66 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPwChangedToNow", "com.brivelio.ta.security.bo.OSUser", "", "", "", "void"), 958);
        ajc$tjp_67 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "travRelatedGroups", "com.brivelio.ta.security.bo.OSUser", "long:com.brivelio.ta.util.ListHolder", "relType:pGroups", "", "boolean"), 974);
        ajc$tjp_68 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updatePasswordAndHistory", "com.brivelio.ta.security.bo.OSUser", "java.lang.String:int", "cPassword:nPasswordsToHold", "", "void"), 988);
        ajc$tjp_69 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "validatePassword", "com.brivelio.ta.security.bo.OSUser", "java.lang.String", "password", "", "boolean"), 1045);
        ajc$tjp_70 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "changingPasswordTooEarly", "com.brivelio.ta.security.bo.OSUser", "com.brivelio.ta.security.bo.OSSysParameters", "sysParams", "", "boolean"), 1057);
        ajc$tjp_71 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "issuePasswordWarning", "com.brivelio.ta.security.bo.OSUser", "com.brivelio.ta.util.ShortHolder:com.brivelio.ta.security.bo.OSSysParameters", "nbDaysExpiresIn:sysParams", "", "boolean"), 1080);
        // getGroups, setInactive and previousPassword are the only signatures with a declared
        // exception, TaException, matching their throws clauses.
        ajc$tjp_72 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getGroups", "com.brivelio.ta.security.bo.OSUser", "", "", "com.brivelio.ta.kernel.TaException", "java.util.List"), 1118);
        ajc$tjp_73 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setInactive", "com.brivelio.ta.security.bo.OSUser", "", "", "com.brivelio.ta.kernel.TaException", "void"), 1175);
        ajc$tjp_74 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "previousPassword", "com.brivelio.ta.security.bo.OSUser", "java.lang.String:int", "newPassword:maxPasswordsToStore", "com.brivelio.ta.kernel.TaException", "boolean"), 1196);
    }

    /**
     * The static _aroundBody methods take the entity as ajc$this, then the original arguments and
     * the JoinPoint; for plain attributes they only read or write the field, with no checks of
     * their own.
     */
    static final int getAttempts_aroundBody0(OSUser ajc$this, JoinPoint point) {
        return ajc$this.attempts;
    }

    static final void setAttempts_aroundBody2(OSUser ajc$this, int attempts, JoinPoint point) {
        ajc$this.attempts = attempts;
    }

    static final boolean getChangePasswordNextLogon_aroundBody4(OSUser ajc$this, JoinPoint point) {
        return ajc$this.changePasswordNextLogon;
    }

    static final void setChangePasswordNextLogon_aroundBody6(OSUser ajc$this, boolean changepasswordnextlogon, JoinPoint point) {
        ajc$this.changePasswordNextLogon = changepasswordnextlogon;
    }

    static final String getDepartment_aroundBody8(OSUser ajc$this, JoinPoint point) {
        return ajc$this.department;
    }

    static final void setDepartment_aroundBody10(OSUser ajc$this, String department, JoinPoint point) {
        ajc$this.department = department;
    }

    static final boolean getExternalUser_aroundBody12(OSUser ajc$this, JoinPoint point) {
        return ajc$this.externalUser;
    }

    static final void setExternalUser_aroundBody14(OSUser ajc$this, boolean externaluser, JoinPoint point) {
        ajc$this.externalUser = externaluser;
    }

    static final String getJobTitle_aroundBody16(OSUser ajc$this, JoinPoint point) {
        return ajc$this.jobTitle;
    }

    static final void setJobTitle_aroundBody18(OSUser ajc$this, String jobtitle, JoinPoint point) {
        ajc$this.jobTitle = jobtitle;
    }

    static final DateTime getLastLogoff_aroundBody20(OSUser ajc$this, JoinPoint point) {
        return ajc$this.lastLogoff;
    }

    static final void setLastLogoff_aroundBody22(OSUser ajc$this, DateTime lastlogoff, JoinPoint point) {
        ajc$this.lastLogoff = lastlogoff;
    }

    static final DateTime getLastLogon_aroundBody24(OSUser ajc$this, JoinPoint point) {
        return ajc$this.lastLogon;
    }

    static final void setLastLogon_aroundBody26(OSUser ajc$this, DateTime lastlogon, JoinPoint point) {
        ajc$this.lastLogon = lastlogon;
    }

    static final int getMaxInactiveDays_aroundBody28(OSUser ajc$this, JoinPoint point) {
        return ajc$this.maxInactiveDays;
    }

    static final void setMaxInactiveDays_aroundBody30(OSUser ajc$this, int maxinactivedays, JoinPoint point) {
        ajc$this.maxInactiveDays = maxinactivedays;
    }

    static final String getPassword_aroundBody32(OSUser ajc$this, JoinPoint point) {
        return ajc$this.password;
    }

    static final void setPassword_aroundBody34(OSUser ajc$this, String password, JoinPoint point) {
        ajc$this.password = password;
    }

    static final DateTime getPwChanged_aroundBody36(OSUser ajc$this, JoinPoint point) {
        return ajc$this.pwChanged;
    }

    static final void setPwChanged_aroundBody38(OSUser ajc$this, DateTime pwchanged, JoinPoint point) {
        ajc$this.pwChanged = pwchanged;
    }

    static final int getPwDays_aroundBody40(OSUser ajc$this, JoinPoint point) {
        return ajc$this.pwDays;
    }

    static final void setPwDays_aroundBody42(OSUser ajc$this, int pwdays, JoinPoint point) {
        ajc$this.pwDays = pwdays;
    }

    static final boolean getPwExpires_aroundBody44(OSUser ajc$this, JoinPoint point) {
        return ajc$this.pwExpires;
    }

    static final void setPwExpires_aroundBody46(OSUser ajc$this, boolean pwexpires, JoinPoint point) {
        ajc$this.pwExpires = pwexpires;
    }

    static final String getTimeZone_aroundBody48(OSUser ajc$this, JoinPoint point) {
        return ajc$this.timeZone;
    }

    static final void setTimeZone_aroundBody50(OSUser ajc$this, String timezone, JoinPoint point) {
        ajc$this.timeZone = timezone;
    }

    static final int getUnsuccessful_aroundBody52(OSUser ajc$this, JoinPoint point) {
        return ajc$this.unsuccessful;
    }

    static final void setUnsuccessful_aroundBody54(OSUser ajc$this, int unsuccessful, JoinPoint point) {
        ajc$this.unsuccessful = unsuccessful;
    }

    static final String getUpperName_aroundBody56(OSUser ajc$this, JoinPoint point) {
        return ajc$this.upperName;
    }

    static final void setUpperName_aroundBody58(OSUser ajc$this, String uppername, JoinPoint point) {
        ajc$this.upperName = uppername;
    }

    static final DateTime getUserCreated_aroundBody60(OSUser ajc$this, JoinPoint point) {
        return ajc$this.userCreated;
    }

    static final void setUserCreated_aroundBody62(OSUser ajc$this, DateTime usercreated, JoinPoint point) {
        ajc$this.userCreated = usercreated;
    }

    static final boolean getUserEnabled_aroundBody64(OSUser ajc$this, JoinPoint point) {
        return ajc$this.userEnabled;
    }

    static final void setUserEnabled_aroundBody66(OSUser ajc$this, boolean userenabled, JoinPoint point) {
        ajc$this.userEnabled = userenabled;
    }

    static final String getUserID_aroundBody68(OSUser ajc$this, JoinPoint point) {
        return ajc$this.userID;
    }

    static final void setUserID_aroundBody70(OSUser ajc$this, String userid, JoinPoint point) {
        ajc$this.userID = userid;
    }

    static final boolean getWorkflowEnabled_aroundBody72(OSUser ajc$this, JoinPoint point) {
        return ajc$this.workflowEnabled;
    }

    static final void setWorkflowEnabled_aroundBody74(OSUser ajc$this, boolean workflowenabled, JoinPoint point) {
        ajc$this.workflowEnabled = workflowenabled;
    }

    static final TaEnum getAccountStatus_aroundBody76(OSUser ajc$this, JoinPoint point) {
        return ajc$this.accountStatus;
    }

    static final void setAccountStatus_aroundBody78(OSUser ajc$this, TaEnum accountstatus, JoinPoint point) {
        ajc$this.accountStatus = accountstatus;
    }

    static final TaEnum getLanguage_aroundBody80(OSUser ajc$this, JoinPoint point) {
        return ajc$this.language;
    }

    static final void setLanguage_aroundBody82(OSUser ajc$this, TaEnum language, JoinPoint point) {
        ajc$this.language = language;
    }

    static final String getEmailAddress_aroundBody84(OSUser ajc$this, JoinPoint point) {
        return ajc$this.emailAddress;
    }

    static final void setEmailAddress_aroundBody86(OSUser ajc$this, String emailaddress, JoinPoint point) {
        ajc$this.emailAddress = emailaddress;
    }

    static final String getTelephoneNo_aroundBody88(OSUser ajc$this, JoinPoint point) {
        return ajc$this.telephoneNo;
    }

    static final void setTelephoneNo_aroundBody90(OSUser ajc$this, String telephoneno, JoinPoint point) {
        ajc$this.telephoneNo = telephoneno;
    }

    /**
     * Relationship bodies return whatever the field holds, which the constructor leaves null for a
     * new instance.
     */
    static final OSEnv getEnvironmentItem_aroundBody92(OSUser ajc$this, JoinPoint point) {
        return ajc$this.environment;
    }

    static final List getLoggedOnToEnvsList_aroundBody94(OSUser ajc$this, JoinPoint point) {
        return ajc$this.loggedOnToEnvs;
    }

    static final List getPasswordHistoryList_aroundBody96(OSUser ajc$this, JoinPoint point) {
        return ajc$this.passwordHistory;
    }

    /**
     * The result is exactly getBoolLimit's return, true whenever a boolean limit exists for SA,
     * whatever that limit's own value; the value only reaches the ShortHolder created and dropped
     * here.
     */
    static final boolean accessToAction_aroundBody98(OSUser ajc$this, String SA, OSRole role, JoinPoint point) {
        boolean retValue = false;
        retValue = ajc$this.getBoolLimit(SA, new ShortHolder(), role);
        return retValue;
    }

    static final void changePassword_aroundBody100(OSUser ajc$this, String cPassword, JoinPoint point) {
        // Nothing here touches passwordHistory or changePasswordNextLogon;
        // updatePasswordAndHistory handles those around its own call to this method.
        ajc$this.setPassword(cPassword);
        ajc$this.setPwChangedToNow();
    }

    static final String encrypt_aroundBody102(OSUser ajc$this, String Password, JoinPoint point) {
        String retValue = null;
        // A new Password object is made on each call; the user id from getUserID() goes in first,
        // so a null id is passed on as null.
        Password passwd = new Password();
        retValue = passwd.encrypt(ajc$this.getUserID(), Password);
        return retValue;
    }

    static final boolean getBoolLimit_aroundBody104(OSUser ajc$this, String action, ShortHolder result, OSRole role, JoinPoint point) {
        boolean retValue = false;
        // Each typed lookup gives getLimit its own empty ArrayList and a type code; O_BOOL selects
        // boolean limits.
        OSLimit limit = ajc$this.getLimit(action, "O_BOOL", new ArrayList());
        if (limit != null) {
            // The boolean is folded into the ShortHolder as 1 for true and 0 for false, and true
            // is returned whenever a limit exists, even one whose value is false.
            short value = (short) (limit.getBool() ? 1 : 0);
            result.setValue(value);
            return true;
        } else {
            // Unlike the other typed lookups, a miss also resets the holder, to 0, so a reused
            // holder carries no earlier value out of this method.
            result.setValue((short) 0);
            retValue = false;
        }
        return retValue;
    }

    static final boolean getDoubleLimit_aroundBody106(OSUser ajc$this, String action, DoubleHolder result, OSRole role, JoinPoint point) {
        boolean retValue = false;
        // The message, including the getOid() call, is built only when INFO is enabled for logger.
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("---> OSUser.getDoubleLimit(action = " + action +
                ")" +
                " OSUser - " + ajc$this.getOid());
        }
        // O_DDECIMAL is the type code for double limits, distinct from O_DECIMAL used by
        // getFloatLimit.
        OSLimit limit = ajc$this.getLimit(action, "O_DDECIMAL", new ArrayList());
        if (limit != null) {
            result.setValue(limit.getDouble());
            return true;
        } else {
            retValue = false;
        }
        return retValue;
    }

    static final boolean getFloatLimit_aroundBody108(OSUser ajc$this, String action, FloatHolder result, OSRole role, JoinPoint point) {
        boolean retValue = false;
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("---> OSUser.getFloatLimit(action = " + action + "), OSUser - " + ajc$this.getOid());
        }
        // The winner is chosen by getLimit as the greatest limit by compareTo; only its getFloat()
        // value is written out.
        OSLimit limit = ajc$this.getLimit(action, "O_DECIMAL", new ArrayList());
        if (limit != null) {
            result.setValue(limit.getFloat());
            return true;
        } else {
            retValue = false;
        }
        return retValue;
    }

    static final boolean getLongLimit_aroundBody110(OSUser ajc$this, String action, LongHolder result, OSRole role, JoinPoint point) {
        boolean retValue = false;
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("---> OSUser.getLongLimit(action = " + action + ")" +
                " OSUser - " + ajc$this.getOid());
        }
        OSLimit limit = ajc$this.getLimit(action, "O_DSINT", new ArrayList());
        if (limit != null) {
            result.setValue(limit.getLong());
            return true;
        } else {
            retValue = false;
        }
        return retValue;
    }

    static final boolean getMoneyLimit_aroundBody112(OSUser ajc$this, String action, MoneyHolder result, OSRole role, JoinPoint point) {
        boolean retValue = false;
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("---> OSUser.getMoneyLimit(action = " + action + ")" +
                " OSUser - " + ajc$this.getOid());
        }
        OSLimit limit = ajc$this.getLimit(action, "O_MONEY", new ArrayList());
        if (limit != null) {
            result.setValue(limit.getMoney());
            return true;
        } else {
            retValue = false;
        }
        return retValue;
    }

    static final boolean getShortLimit_aroundBody114(OSUser ajc$this, String action, ShortHolder result, OSRole role, JoinPoint point) {
        boolean retValue = false;
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("---> OSUser.getShortLimit(action = " + action + ")" +
                " OSUser - " + ajc$this.getOid());
        }
        OSLimit limit = ajc$this.getLimit(action, "O_SINT", new ArrayList());
        if (limit != null) {
            result.setValue(limit.getShort());
            return true;
        } else {
            retValue = false;
        }
        return retValue;
    }

    static final boolean getStringLimit_aroundBody116(OSUser ajc$this, String action, StringHolder result, OSRole role, JoinPoint point) {
        boolean retValue = false;
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("---> OSUser.getStringLimit(action = " + action + ")" +
                " OSUser - " + ajc$this.getOid());
        }
        OSLimit limit = ajc$this.getLimit(action, "O_STRING", new ArrayList());
        if (limit != null) {
            result.setValue(limit.getString());
            return true;
        } else {
            retValue = false;
        }
        return retValue;
    }

    static final boolean inactive_aroundBody118(OSUser ajc$this, JoinPoint point) {
        boolean retValue = false;
        // No recorded logon counts as active, so a user who has never logged on is never flagged
        // by this check.
        if (ajc$this.lastLogon == null) {
            return false;
        }
        // Zero means no inactivity limit. Otherwise the limit is lastLogon plus maxInactiveDays
        // days: a logon on day 10 with 30 allowed days gives day 40, and the user is inactive once
        // that limit is before today, for example on day 41.
        if (ajc$this.maxInactiveDays != 0) {
            // today is a freshly constructed DateTime, whereas the password checks below take
            // Ta.getSystemDate().
            DateTime today = new DateTime();
            // A separate DateTime is built from getTime(), and add's result is assigned back, so
            // the lastLogon field stays untouched whether or not add changes its receiver.
            DateTime activeLimit = new DateTime(ajc$this.lastLogon.getTime());

            activeLimit = activeLimit.add(Calendar.DATE,
                                          ajc$this.maxInactiveDays);

            if (activeLimit.before(today)) {
                retValue = true;
            }
        }
        return retValue;
    }

    static final boolean passwordExpired_aroundBody120(OSUser ajc$this, JoinPoint point) {
        boolean retValue = false;
        // Reads through the getters, so the get-advice runs for pwChanged, pwExpires and pwDays,
        // unlike inactive(), which reads its fields directly.
        DateTime pwChanged = ajc$this.getPwChanged();

        // With no recorded change the password is treated as not expired.
        if (pwChanged == null) {
            return false;
        }

        if (ajc$this.getPwExpires()) {
            DateTime today = Ta.getSystemDate();

            // Due moment is pwChanged plus pwDays days: changed on day 0 with 90 days gives day
            // 90, and the password is expired once that moment is before the system date, for
            // example on day 91. With pwDays 0 the due moment is the change time itself.
            DateTime pwChangeDue = new DateTime(pwChanged.getTime());
            pwChangeDue = pwChangeDue.add(Calendar.DATE,
                                          ajc$this.getPwDays());

            if (pwChangeDue.before(today)) {
                retValue = true;
            }
        }
        return retValue;
    }

    static final boolean passwordInvalid_aroundBody122(OSUser ajc$this, String cPassword, JoinPoint point) {
        boolean retValue = false;
        // This compares the stored password field directly with the argument, without encrypt().
        // The caller must pass the value in the same form as it is stored. A missing stored
        // password never matches.
        String storedPassword = ajc$this.getPassword();
        if (storedPassword == null || !storedPassword.equals(cPassword)) {
            retValue = true;
        }
        return retValue;
    }

    static final void setPwChangedToNow_aroundBody124(OSUser ajc$this, JoinPoint point) {
        ajc$this.setPwChanged(Ta.
                              getSystemDate());
    }

    static final boolean travRelatedGroups_aroundBody126(OSUser ajc$this, long relType, ListHolder pGroups, JoinPoint point) {
        boolean retValue = false;

        // getRelatedHolders is asked for OSGroup holders through relType with false as its third
        // argument, while getGroups passes true with the membership relation; the list replaces
        // whatever the holder held.
        pGroups.setValue(ajc$this.getRelatedHolders(OSGroup.CLASSID,
                                                    relType,
                                                    false));
        retValue = true;

        return retValue;
    }

    static final void updatePasswordAndHistory_aroundBody128(OSUser ajc$this, String cPassword, int nPasswordsToHold, JoinPoint point) {
        // A fresh Workspace is made per call; the user is locked and that lock committed before
        // anything changes, and a LockFailException from any lock step is rethrown as
        // WorkspaceException carrying the same key.
        Workspace ws = com.brivelio.ta.bo.Factory.
            createWorkspace();

        try {
            ws.lock(ajc$this);
            ws.commitLocks();
            {

                // getPasswordHistory fires its before-advice; the size is taken once, before any
                // removal, and sets the loop's starting index below.
                Rel pwHistoryRel = ajc$this.getPasswordHistory();

                int pwHistorySize = pwHistoryRel.size();

                if (pwHistoryRel.size() != 0) {
                    /*get first password and remove the rel if history to large*/
                    OSPasswordHistory oPHistory = (
                        OSPasswordHistory)pwHistoryRel.get(0);

                    // The relation is sorted with OSPasswordHistory's comparator so that trimming
                    // removes the entries that comparator places last; previousPassword sorts the
                    // same way.
                    pwHistoryRel.sort(OSPasswordHistory.getComparator());

                    // Removes from the end while relIndex + 1 is at least nPasswordsToHold,
                    // leaving nPasswordsToHold - 1 entries so that the new one brings the total
                    // back to nPasswordsToHold. Example: 5 entries and 3 to hold removes indices
                    // 4, 3 and 2 and keeps 2; 2 entries and 3 to hold removes none. With 0 to hold
                    // the condition stays true and every entry goes.
                    for (int relIndex = pwHistorySize - 1;
                         relIndex >= 0 && relIndex + 1 >= nPasswordsToHold;
                         relIndex--) {
                        if (logger.isEnabledFor(Level.INFO)) {
                            logger.info(
                                "---> OSUser.UpdatePasswordAndHistory() - removing passwordHistory : " +
                                relIndex);
                        }
                        pwHistoryRel.remove(relIndex);

                    }
                }

                // With nPasswordsToHold 0 no entry is kept or added, and only the user's own
                // password is updated below.
                if (nPasswordsToHold != 0) {
                    /*Lock and reposition all password history objects and save*/
                    for (Iterator i = pwHistoryRel.iterator(); i.hasNext(); ) {
                        OSPasswordHistory pwHist = (OSPasswordHistory)i.
                            next();
                        // All remaining entries are locked and the locks committed in one step
                        // before any of them is modified or saved.
                        ws.lock(pwHist);
                    }

                    ws.commitLocks();

                    for (Iterator i = pwHistoryRel.iterator(); i.hasNext(); ) {
                        OSPasswordHistory pwHist = (OSPasswordHistory)i.
                            next();
                        // Each surviving entry has dropPosition called and is saved in the same
                        // workspace.
                        pwHist.dropPosition();
                        ws.save(pwHist);
                    }
                    /*Create new pw rel object*/
                    OSPasswordHistory pwToAdd = (OSPasswordHistory)com.brivelio.ta.bo.Factory.
                        create(OSPasswordHistory.CLASSID);
                    // The new history entry stores cPassword exactly as given, the same form
                    // setPassword receives and the form previousPassword later compares with
                    // equals; it takes index position 1 and is added to the relation.
                    pwToAdd.setPassword(cPassword);
                    pwToAdd.setIndexPos(1);
                    pwHistoryRel.add(pwToAdd);
                }
            }

            // changePassword sets the password and pwChanged, then the change-at-next-logon flag
            // is cleared; the user is saved and ws.commit() is called last, after all the history
            // work.
            ajc$this.changePassword(cPassword);
            ajc$this.setChangePasswordNextLogon(false);

            ws.save(ajc$this);
            ws.commit();
        }
        catch (LockFailException lf) {
            throw new WorkspaceException(lf, lf.getKey());
        }
    }

    static final boolean validatePassword_aroundBody130(OSUser ajc$this, String password, JoinPoint point) {
        boolean retValue = false;
        retValue = Password.isPasswordValid(password);
        return retValue;
    }

    static final boolean changingPasswordTooEarly_aroundBody132(OSUser ajc$this, OSSysParameters sysParams, JoinPoint point) {
        boolean retValue = false;
        // Zero minimum reset days disables the check. Otherwise, for an expiring password, the
        // reset date is pwChanged plus that many days and a change is too early while the system
        // date is before it: changed on day 10 with a minimum of 2 gives day 12, so day 11 is too
        // early and day 13 is not.
        if (0 != sysParams.getMinResetPasswordDays()) {
            if (ajc$this.getPwExpires()) {
                DateTime today = Ta.getSystemDate();

                DateTime pwChangedDate = ajc$this.getPwChanged();

                // No recorded change never counts as too early.
                if (pwChangedDate == null) {
                    return false;
                }

                DateTime resetDate = new DateTime(pwChangedDate.getTime());
                resetDate = resetDate.add(Calendar.DATE, sysParams.getMinResetPasswordDays());

                if (today.before(resetDate)) {
                    return true;
                }
            }
        }
        return retValue;
    }

    static final boolean issuePasswordWarning_aroundBody134(OSUser ajc$this, ShortHolder nbDaysExpiresIn, OSSysParameters sysParams, JoinPoint point) {
        boolean retValue = false;
        // Zero warning days turns warnings off and leaves nbDaysExpiresIn untouched, as do a
        // non-expiring password and a null pwChanged.
        if (0 != sysParams.getPasswordWarningDays()) {
            if (ajc$this.getPwExpires()) {
                DateTime today = Ta.getSystemDate();

                DateTime pwChangedDate = ajc$this.getPwChanged();

                if (pwChangedDate == null) {
                    return false;
                }

                // Due moment is pwChanged plus pwDays days, the same as in passwordExpired.
                DateTime pwChangeDue = new DateTime(pwChangedDate.getTime());
                pwChangeDue = pwChangeDue.add(Calendar.DATE, ajc$this.getPwDays());

                // Days left come from DateTime.diff in Calendar.DATE units and are cast to short,
                // so a count outside the short range wraps; the holder receives the value before
                // the range test, so callers see it even when no warning is due.
                short expiresIn = (short)pwChangeDue.diff(today, Calendar.DATE);

                nbDaysExpiresIn.setValue(expiresIn);

                // Warns only for 1 up to getPasswordWarningDays days left: with 7 warning days, 5
                // left warns, while 0, a negative count or 8 does not.
                if (expiresIn > 0 &&
                    expiresIn <= sysParams.getPasswordWarningDays()) {
                    return true;

                }
            }
        }
        return retValue;
    }

    static final List getGroups_aroundBody136(OSUser ajc$this, JoinPoint point) {
        List parentGroups = null;


        /*
          1. Check if we already traversed the tree
          2. If not traverse it and save result
          3. If yes generate list of groups from oids
         */
        if (ajc$this.parentGroupsOids == null) {

            /*Save List to avoid traversing the tree if needed*/
            parentGroups = ajc$this.getRelatedHolders(OSGroup.CLASSID, OSPrivilegeHolderLink.E_REL_USER_MEMBEROF, true);
            // Only the oids are cached, in parentGroupsOids on this object, from getRelatedHolders
            // with the user-member-of relation and true as third argument; later calls on this
            // instance rebuild the groups from these oids rather than reading the relation again.
            ajc$this.parentGroupsOids = new ArrayList();
            for (Iterator i = parentGroups.iterator(); i.hasNext(); ) {
                OSPrivilegeHolder holder = (OSPrivilegeHolder)i.next();
                ajc$this.parentGroupsOids.add(holder.getOid());
            }
        }
        else {

            /*Use previously traversed data and return groups*/
            parentGroups = new ArrayList();
            for (Iterator i = ajc$this.parentGroupsOids.iterator(); i.hasNext(); ) {
                Oid holderOid = (Oid)i.next();
                // Later calls return a new ArrayList of newly created objects, while the first
                // call returns the very list getRelatedHolders produced.
                parentGroups.add(com.brivelio.ta.bo.Factory.create(holderOid));
            }
        }

        return parentGroups;
    }

    static final void setInactive_aroundBody138(OSUser ajc$this, JoinPoint point) {
        // Same lock-then-commitLocks pattern as updatePasswordAndHistory, but a LockFailException
        // becomes a TaException rather than a WorkspaceException.
        Workspace ws = com.brivelio.ta.bo.Factory.
            createWorkspace();

        try {
            ws.lock(ajc$this);
            ws.commitLocks();

            // Disabling and the status change both go through their setters and are saved and
            // committed together; the status enum comes from the static
            // AcStatusDisabledInactivity, read here through the instance.
            ajc$this.setUserEnabled(false);
            TaEnum taEnum =
                com.brivelio.ta.bo.Factory.
                createEnumFullId(ajc$this.AcStatusDisabledInactivity);
            ajc$this.setAccountStatus(taEnum);
            ws.save(ajc$this);
            ws.commit();
        }
        catch (LockFailException e) {
            throw new TaException(e, e.getKey());

        }
    }

    static final boolean previousPassword_aroundBody140(OSUser ajc$this, String newPassword, int maxPasswordsToStore, JoinPoint point) {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("---> OSUser.previousPassword(maxPasswordsToStore=" + maxPasswordsToStore +
                ") " + "- OSUser - " + ajc$this.getOid());
        }
        // Sorted with the same comparator as updatePasswordAndHistory, here reached through the
        // first entry, so the first entries checked below are the ones that trimming keeps.
        Rel pwHistoryRel = ajc$this.getPasswordHistory();
        int pwHistorySize = pwHistoryRel.size();
        if (pwHistoryRel.size() != 0) {
            OSPasswordHistory oPHistory = (
                OSPasswordHistory)pwHistoryRel.get(0);

            pwHistoryRel.sort(oPHistory.getComparator());

        }

        Iterator i = pwHistoryRel.iterator();
        int nrIters = 0;
        // Checks at most maxPasswordsToStore entries in sorted order: with 5 stored and a limit of
        // 3 only the first 3 are compared, and a limit of 0 or below returns false at once.
        // Matching is exact string equality, so a null newPassword never matches.
        while (nrIters < maxPasswordsToStore && i.hasNext()) {
            OSPasswordHistory pwHist = (OSPasswordHistory)i.next();
            if (pwHist.getPassword().equals(newPassword)) {
                return true;
            }
            nrIters++;
        }

        return false;
    }

}//end OSUser
