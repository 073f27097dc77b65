/*
 * Holds one security user's account data, implementing the common security User interface. It
 * covers identity (Oid, id, domain), the password, profile fields, logon counters and flags, and
 * the last logon and logoff times. Instances are built empty, from an Oid type and value plus id,
 * name and password, from an existing Oid, or by copying every field of an OSUser. Most setters
 * log the new value at INFO level before storing it, and the password is masked in both setter
 * logging and toString. The two AsString methods read a date pattern from the application Config
 * singleton on every call.
 */
package com.brivelio.ta.kernel;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;

import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class User implements com.brivelio.ta.common.security.User, Serializable, Cloneable {

    /**
     * Every INFO message in this class is guarded by isEnabledFor, so the string concatenation,
     * including the call to toString, only runs when INFO logging is on.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(User.class.getName()));

    /**
     * Null after the no-arg constructor until setOid is called; toString prints "oid=null" in that
     * case instead of failing.
     */
    private Oid oid;
    private String userId;
    private String userDomain;
    private String name;
    private String password;
    private String dept;
    private String jobTitle;
    private String timeZone;
    private String telephoneNo;
    private String email;
    /**
     * Plain counters filled from OSUser or the setters; nothing in this class increments, resets
     * or bounds them.
     */
    private int attempts;
    private int unsuccessful;
    private boolean enabled;
    private boolean externalUser;
    private boolean changePasswordNextLogon;
    /**
     * Null means no time was recorded; getLastLogonAsString, getLastLogoffAsString and toString
     * print placeholder text instead.
     */
    private DateTime lastLogon;
    private DateTime lastLogoff;
    private TaEnum language;

    /**
     * Leaves every reference null, both counters zero and all three flags false.
     */
    public User() {
    }

    /**
     * Creates a fresh Oid from the given type and value, with its two leading flags set to true.
     * It then stores the id, name and password through the setters, so each assignment is logged,
     * and finally logs the whole object with the password masked.
     */
    public User(int oidType, long oidValue, String id, String name, String password) throws TaException {
        this.oid = new Oid(true, true, oidType, oidValue);
        setUserId(id);
        setName(name);
        setPassword(password);
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<User(int c, long i, String id, String name, String password), value=" + this);
        }
    }

    /**
     * Keeps the caller's Oid reference as is; all other fields keep their defaults.
     */
    public User(Oid theOid) {
        this.oid = theOid;
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<User(Oid oid), value=" + this);
        }
    }

    /** The Constructor which makes an instance of User from an OSUser object
     * @param osuser
     * @throws BOException
     * @throws TaContextException */
    public User(OSUser osuser) throws BOException, TaContextException {
        // Fields are assigned directly rather than through the setters, so only the entry and exit
        // lines are logged. userDomain is set to null because OSUser supplies none. A null osuser
        // fails with a NullPointerException on the first getter call.
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>User(OSUser osuser=" + osuser + ")");
        }
        this.oid = osuser.getOid();
        this.userId = osuser.getUserID();
        this.userDomain = null;
        this.name = osuser.getName();
        this.password = osuser.getPassword();

        this.dept = osuser.getDepartment();
        this.jobTitle = osuser.getJobTitle();
        this.language = osuser.getLanguage();
        this.timeZone = osuser.getTimeZone();

        this.attempts = osuser.getAttempts();
        this.unsuccessful = osuser.getUnsuccessful();
        this.enabled = osuser.getUserEnabled();
        this.externalUser = osuser.getExternalUser();
        this.lastLogon = osuser.getLastLogon();
        this.lastLogoff = osuser.getLastLogoff();
        this.changePasswordNextLogon = osuser.getChangePasswordNextLogon();
        this.telephoneNo = osuser.getTelephoneNo();
        this.email = osuser.getEmailAddress();
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<User(OSUser osuser), value=" + this);
        }

    }

    @Override
    public void setUserId(String theUserId) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setUserId(String id=" + theUserId + ")");
        }
        this.userId = theUserId;
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    @Override
    public String getFullyQualifiedUserId() {
        // Joins the domain and id with a single backslash, for example domain "CORP" and id
        // "admin" give "CORP\admin". Only a null domain is left out, so an empty domain still
        // yields "\admin", and a null userId is appended as the text "null".
        StringBuilder fullQualifiedUserIdBuff = new StringBuilder();
        if (userDomain != null) {
            fullQualifiedUserIdBuff.append(userDomain).append('\\');
        }
        fullQualifiedUserIdBuff.append(userId);
        return fullQualifiedUserIdBuff.toString();
    }

    @Override
    public void setUserDomain(String userDomain) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setUserDomain(String userDomain=" + userDomain + ")");
        }
        this.userDomain = userDomain;
    }

    @Override
    public String getUserDomain() {
        return this.userDomain;
    }

    @Override
    public void setName(String name) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setUserName(String name=" + name + ")");
        }
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Stores the password exactly as given, with no hashing or encoding in this class; only the
     * log line hides it.
     */
    @Override
    public void setPassword(String password) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setPassword(String password=****)");
        }
        this.password = password;
    }

    @Override
    public String getPassword() {
        return this.password;
    }

    public void setOid(Oid oid) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setOid(Oid oid=" + oid + ")");
        }
        this.oid = oid;
    }

    @Override
    public Oid getOid() {
        return this.oid;
    }

    public void setDepartment(String theDept) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setDepartment(String dept=" + theDept + ")");
        }
        this.dept = theDept;
    }

    public String getDepartment() {
        return this.dept;
    }

    public void setJobTitle(String theJobTitle) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setJobTitle(String jobTitle=" + theJobTitle + ")");
        }
        this.jobTitle = theJobTitle;
    }

    public String getJobTitle() {
        return this.jobTitle;
    }

    public void setAttempts(int numberAttempts) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setAttempts(int attempts=" + numberAttempts + ")");
        }
        this.attempts = numberAttempts;
    }

    public int getAttempts() {
        return this.attempts;
    }

    public void setUnsuccessful(int unsuccessful) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setUnsuccessful(int unsuccessful=" + unsuccessful + ")");
        }
        this.unsuccessful = unsuccessful;
    }

    public int getUnsuccessful() {
        return this.unsuccessful;
    }

    public void setLastLogon(DateTime lastLogon) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setLastLogon(DateTime lastLogon=" + lastLogon + ")");
        }
        this.lastLogon = lastLogon;
    }

    public DateTime getLastLogon() {
        return this.lastLogon;
    }

    public void setLastLogoff(DateTime lastLogoff) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setLastLogoff(DateTime lastLogoff=" + lastLogoff + ")");
        }
        this.lastLogoff = lastLogoff;
    }

    public DateTime getLastLogoff() {
        return this.lastLogoff;
    }

    /**
     * Formats lastLogon with the "DateTimeFormat" property of the "Internationalization" category
     * and falls back to DateTime.toString when the category, the property or a non-empty value is
     * missing; "No last logon" for a user who never logged on, as toString prints it.
     */
    public String getLastLogonAsString() {

        Category category = null;
        String format = null;

        // Checked before the config lookup, so a user who never logged on costs no configuration
        // access.
        if (lastLogon == null) {
            return "No last logon";
        }
        // Looked up again on each call, so a change to the configured pattern takes effect
        // immediately. A missing category falls back to DateTime's own text.
        category = Config.getInstance().getApplicationCategory("Internationalization");
        if (category == null) {
            return lastLogon.toString();
        }

        Property prop = category.getProperty("DateTimeFormat");
        if (prop == null) {
            return lastLogon.toString();
        }

        format = prop.getString();
        // An empty pattern is treated like a missing one rather than being passed to
        // FastDateFormat.
        if ((format == null) || (format.equals(""))) {
            return lastLogon.toString();
        }
        // FastDateFormat caches one thread-safe instance per pattern, and it throws
        // IllegalArgumentException for an invalid pattern, which propagates to the caller.
        FastDateFormat fastDt = FastDateFormat.getInstance(format);
        return fastDt.format(lastLogon.getTime());
    }

    /**
     * Same lookup and fallbacks as getLastLogonAsString, applied to lastLogoff; "No last logoff"
     * when lastLogoff is null.
     */
    public String getLastLogoffAsString() {

        Category category = null;
        String format = null;

        // Mirrors the logon path step for step; any change to the lookup or fallbacks should be
        // made in both methods.
        if (lastLogoff == null) {
            return "No last logoff";
        }
        category = Config.getInstance().getApplicationCategory("Internationalization");
        if (category == null) {
            return lastLogoff.toString();
        }

        Property prop = category.getProperty("DateTimeFormat");
        if (prop == null) {
            return lastLogoff.toString();
        }

        format = prop.getString();
        if ((format == null) || (format.equals(""))) {
            return lastLogoff.toString();
        }
        FastDateFormat dt = FastDateFormat.getInstance(format);
        return dt.format(lastLogoff.getTime());
    }

    public void setEnabled(boolean enabled) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setEnabled(boolean enabled=" + enabled + ")");
        }
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setExternalUser(boolean externalUser) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setExternalUser(boolean externalUser=" + externalUser + ")");
        }
        this.externalUser = externalUser;
    }

    public boolean getExternalUser() {
        return externalUser;
    }

    public void setChangePasswordNextLogon(boolean changePasswordNextLogon) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setChangePasswordNextLogon(boolean changePasswordNextLogon="
                    + changePasswordNextLogon + ")");
        }
        this.changePasswordNextLogon = changePasswordNextLogon;
    }

    public boolean getChangePasswordNextLogon() {
        return this.changePasswordNextLogon;
    }

    public TaEnum getLanguage() {
        return this.language;
    }

    public void setLanguage(TaEnum language) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setLanguage(TaEnum language=" + language + ")");
        }
        this.language = language;
    }

    public String getTimeZone() {
        return this.timeZone;
    }

    /**
     * Unlike most setters, this one, setTelephoneNo and setEmail store the value without logging
     * or validating it.
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTelephoneNo() {
        return this.telephoneNo;
    }

    public void setTelephoneNo(String telephoneNo) {
        this.telephoneNo = telephoneNo;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {

        String oidStr = null;
        // Starts with Object's class-name-and-hash text. Fields follow, separated by ", ", and
        // three Ta.LS line breaks split the output into groups.
        StringBuilder strb = new StringBuilder(super.toString());

        oidStr = (oid == null) ? null : oid.toString();
        strb.append("oid=").append(oidStr);
        strb.append(", ");

        strb.append(userId);
        strb.append(", ");
        strb.append(userDomain);
        strb.append(", ");
        strb.append(name);
        strb.append(", ");
        // the password itself is never shown, as this text ends up in logs
        strb.append(password == null ? "null" : "****");
        // Prints "****" for any non-null password and "null" otherwise, so the output shows only
        // whether a password is set.
        strb.append(Ta.LS);

        strb.append(dept);
        strb.append(", ");
        strb.append(jobTitle);
        strb.append(Ta.LS);

        // language and timeZone are appended one after the other with no separator between them.
        strb.append(language);
        strb.append(timeZone);
        strb.append(", ");

        strb.append(telephoneNo);
        strb.append(", ");

        strb.append(email);
        strb.append(", ");

        strb.append(attempts);
        strb.append(", ");
        strb.append(unsuccessful);
        strb.append(", ");
        strb.append(enabled);
        strb.append(", ");
        strb.append(externalUser);
        strb.append(", ");
        strb.append(changePasswordNextLogon);
        strb.append(", ");

        // Only lastLogon is printed; lastLogoff does not appear in this text.
        if (lastLogon == null) {
            strb.append("No last logon");
            strb.append(Ta.LS);
        } else {
            strb.append(lastLogon.toString());
            strb.append(Ta.LS);
        }

        return strb.toString();
    }

    @Override
    public Object clone() {
        try {
            // super.clone already makes a field-by-field shallow copy, and the assignments that
            // follow copy the same values again. The clone therefore shares its Oid, DateTime and
            // TaEnum instances with the original.
            User user = (User)super.clone();
            user.userId = userId;
            user.userDomain = userDomain;
            user.name = name;
            user.password = password;
            user.dept = dept;
            user.jobTitle = jobTitle;
            user.attempts = attempts;
            user.unsuccessful = unsuccessful;
            user.lastLogon = lastLogon;
            user.lastLogoff = lastLogoff;
            user.enabled = enabled;
            user.externalUser = externalUser;
            user.oid = oid;
            user.changePasswordNextLogon = changePasswordNextLogon;
            user.language = language;
            user.timeZone = timeZone;
            user.email = email;
            user.telephoneNo = telephoneNo;
            return user;
        } catch (CloneNotSupportedException e) {
            // Object.clone cannot throw here because the class implements Cloneable, so this
            // branch is treated as an internal error.
            throw new InternalError(e.getMessage());
        }

    }
}
