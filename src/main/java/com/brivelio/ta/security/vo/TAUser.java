package com.brivelio.ta.security.vo;

import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.enums.AccountStatus;
import com.brivelio.ta.enums.Language;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.util.DateTime;

/**
 * Value object for the User
 * 
 */

public class TAUser {
	private boolean changePasswordNextLogon;
	private boolean externalUser;
	private boolean pwExpires;
	private boolean userEnabled;
	private boolean isDeleted;
	private boolean workflowEnabled;
	private String department = null;
	private String password = null;
	private String jobTitle = null;
	private String upperName = null;
	private String userID = null;
	private String name = null;
	private String emailAddress = null;
	private String telephoneNo = null;
	private DateTime userCreated = null;
	private DateTime pwChanged = null;
	private DateTime lastLogoff = null;
	private DateTime lastLogon = null;
	private int maxInactiveDays;
	private int pwDays;
	private int unsuccessful;
	private int attempts;
	private int partitionID;
	private TaEnum language;
	private String timezone;
	private TaEnum accountStatus;
	/**
	 * Instance field rather than a constant; it only supplies the starting value of
	 * workflowEnabled in the no-argument constructor.
	 */
	private boolean WORKFLOW_ENABLED_DEFAULT = true;

	/**
	 * constructor.
	 */
	public TAUser() {
		// The no-argument constructor gives language and account status empty values of their
		// enumeration domains, partition 0 and workflow enabled; all other fields keep Java
		// defaults.
		super();
		// enumeration domains of the language and the account status
		this.language = Factory.createEnumDomainId(Language.DOMAIN_ID);
		this.accountStatus = Factory.createEnumDomainId(AccountStatus.DOMAIN_ID);
		this.partitionID = 0;
		this.workflowEnabled = WORKFLOW_ENABLED_DEFAULT;
	}
	
	/**
	 * Constructor
	 * 
	 * @param user
	 *            The user to copy from.
	 */
	public TAUser(OSUser user) {
		this.changePasswordNextLogon = user.getChangePasswordNextLogon();
		this.externalUser = user.getExternalUser();
		this.pwExpires = user.getPwExpires();
		this.userEnabled = user.getUserEnabled();
		this.isDeleted = user.getIsDeleted();
		this.department = user.getDepartment();
		this.password = user.getPassword();
		this.jobTitle = user.getJobTitle();
		this.upperName = user.getUpperName();
		this.userID = user.getUserID();
		this.name = user.getName();
		this.userCreated = user.getUserCreated();
		this.pwChanged = user.getPwChanged();
		this.lastLogoff = user.getLastLogoff();
		this.lastLogon = user.getLastLogon();
		this.maxInactiveDays = user.getMaxInactiveDays();
		this.pwDays = user.getPwDays();
		this.unsuccessful = user.getUnsuccessful();
		this.attempts = user.getAttempts();
		this.language = user.getLanguage();
		this.timezone = user.getTimeZone();
		this.accountStatus = user.getAccountStatus();
		// Unlike the other fields, the partition is read through BusinessEntityInternal, not a
		// getter on the user.
		this.partitionID = BusinessEntityInternal.getPartitionID(user);
		// The workflow flag comes from the source user here, so the default of true applies only
		// to the no-argument constructor.
		this.workflowEnabled = user.getWorkflowEnabled();
		this.emailAddress = user.getEmailAddress();
		this.telephoneNo = user.getTelephoneNo();
	}
	
	/**
	 * getAttempts
	 * 
	 * @return Returns the attempts.
	 */
	public int getAttempts() {
		return attempts;
	}
	/**
	 * setAttempts
	 * 
	 * @param attempts
	 *            The attempts to set.
	 */
	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	/**
	 * Get the flag if user change password at the next logon.
	 * 
	 * @return the flag
	 */
	public boolean isChangePasswordNextLogon() {
		return changePasswordNextLogon;
	}

	/**
	 * Set the flag if user change password at the next logon.
	 * 
	 * @param changePasswordNextLogon
	 *            the flag
	 */
	public void setChangePasswordNextLogon(boolean changePasswordNextLogon) {
		this.changePasswordNextLogon = changePasswordNextLogon;
	}

	/**
	 * getDepartment
	 * 
	 * @return Returns the department.
	 */
	public String getDepartment() {
		return department;
	}

	/**
	 * setDepartment
	 * 
	 * @param department
	 *            The department to set.
	 */
	public void setDepartment(String department) {
		this.department = department;
	}

	/**
	 * @return Returns the externalUser.
	 */
	public boolean isExternalUser() {
		return externalUser;
	}

	/**
	 * @param externalUser
	 *            The externalUser to set.
	 */
	public void setExternalUser(boolean externalUser) {
		this.externalUser = externalUser;
	}

	/**
	 * getJobTitle
	 * 
	 * @return Returns the jobTitle.
	 */
	public String getJobTitle() {
		return jobTitle;
	}

	/**
	 * setJobTitle
	 * 
	 * @param jobTitle
	 *            The jobTitle to set.
	 */
	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	/**
	 * getLastLogoff
	 * 
	 * @return Returns the lastLogoff.
	 */
	public DateTime getLastLogoff() {
		return lastLogoff;
	}

	/**
	 * setLastLogoff
	 * 
	 * @param lastLogoff
	 *            The lastLogoff to set.
	 */
	public void setLastLogoff(DateTime lastLogoff) {
		this.lastLogoff = lastLogoff;
	}

	/**
	 * getLastLogon
	 * 
	 * @return Returns the lastLogon.
	 */
	public DateTime getLastLogon() {
		return lastLogon;
	}

	/**
	 * setLastLogon
	 * 
	 * @param lastLogon
	 *            The lastLogon to set.
	 */
	public void setLastLogon(DateTime lastLogon) {
		this.lastLogon = lastLogon;
	}

	public int getMaxInactiveDays() {
		return maxInactiveDays;
	}

	/**
	 * setMaxInactiveDays
	 * 
	 * @param maxInactiveDays
	 *            The maxInactiveDays to set.
	 */
	public void setMaxInactiveDays(int maxInactiveDays) {
		this.maxInactiveDays = maxInactiveDays;
	}

	/**
	 * getPassword
	 * 
	 * @return Returns the password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * setPassword
	 * 
	 * @param password
	 *            The password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public DateTime getPwChanged() {
		return pwChanged;
	}

	/**
	 * setPwChanged
	 * 
	 * @param pwChanged
	 *            The pwChanged to set.
	 */
	public void setPwChanged(DateTime pwChanged) {
		this.pwChanged = pwChanged;
	}

	/**
	 * getPwDays
	 * 
	 * @return Returns the pwDays.
	 */
	public int getPwDays() {
		return pwDays;
	}

	/**
	 * setPwDays
	 * 
	 * @param pwDays
	 *            The pwDays to set.
	 */
	public void setPwDays(int pwDays) {
		this.pwDays = pwDays;
	}

	public boolean isPwExpires() {
		return pwExpires;
	}

	/**
	 * setPwExpires
	 * 
	 * @param pwExpires
	 *            The pwExpires to set.
	 * 
	 */
	public void setPwExpires(boolean pwExpires) {
		this.pwExpires = pwExpires;
	}

	/**
	 * getUnsuccessful
	 * 
	 * @return Returns the unsuccessful.
	 */
	public int getUnsuccessful() {
		return unsuccessful;
	}

	/**
	 * setUnsuccessful
	 * 
	 * @param unsuccessful
	 *            The unsuccessful to set.
	 */
	public void setUnsuccessful(int unsuccessful) {
		this.unsuccessful = unsuccessful;
	}

	/**
	 * getUpperName
	 * 
	 * @return Returns the upperName.
	 */
	public String getUpperName() {
		return upperName;
	}

	/**
	 * setUpperName
	 * 
	 * @param upperName
	 *            The upperName to set.
	 */
	public void setUpperName(String upperName) {
		this.upperName = upperName;
	}

	/**
	 * @return Returns the accountStatus.
	 */
	public TaEnum getAccountStatus() {
		return accountStatus;
	}

	/**
	 * @param accountStatusTaEnum
	 *            The accountStatus to set.
	 */
	public void setAccountStatus(TaEnum accountStatusTaEnum) {
		this.accountStatus = accountStatusTaEnum;
	}

	public DateTime getUserCreated() {
		return userCreated;
	}

	/**
	 * setUserCreated
	 * 
	 * @param userCreated
	 *            The userCreated to set.
	 */
	public void setUserCreated(DateTime userCreated) {
		this.userCreated = userCreated;
	}

	public boolean isUserEnabled() {
		return userEnabled;
	}

	/**
	 * setUserEnabled
	 * 
	 * @param userEnabled
	 *            The userEnabled to set.
	 */
	public void setUserEnabled(boolean userEnabled) {
		this.userEnabled = userEnabled;
	}

	/**
	 * @return Returns the userID.
	 */
	public String getUserID() {
		return this.userID;
	}

	/**
	 * @param userID
	 *            The userID to set.
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * @return Returns the language.
	 */
	public TaEnum getLanguage() {
		return this.language;
	}

	/**
	 * @param language
	 *            The language to set.
	 */
	public void setLanguage(TaEnum language) {
		this.language = language;
	}

	/**
	 * @return Returns the timezone.
	 */
	public String getTimezone() {
		return this.timezone;
	}

	/**
	 * @param timezone
	 *            The timezone to set.
	 */
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
	
	/**
	 * @return Returns the isDeleted.
	 */
	public boolean isDeleted() {
		return this.isDeleted;
	}
	/**
	 * @param isDeleted The isDeleted to set.
	 */
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return this.name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Masks the password value in the output, so log lines that print this object do not carry
	 * it.
	 */
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("TAUser [");
		stringBuffer.append("changePasswordNextLogon=").append(changePasswordNextLogon);
		stringBuffer.append(", externalUser=").append(externalUser);
		stringBuffer.append(", pwExpires=").append(pwExpires);
		stringBuffer.append(", userEnabled=").append(userEnabled);
		stringBuffer.append(", isDeleted=").append(isDeleted);
		stringBuffer.append(", department=").append(department);
		stringBuffer.append(", password=").append(password == null ? null : "****");
		stringBuffer.append(", jobTitle=").append(jobTitle);
		stringBuffer.append(", upperName=").append(upperName);
		stringBuffer.append(", userID=").append(userID);
		stringBuffer.append(", name=").append(name);
		stringBuffer.append(", userCreated=").append(userCreated);
		stringBuffer.append(", pwChanged=").append(pwChanged);
		stringBuffer.append(", lastLogoff=").append(lastLogoff);
		stringBuffer.append(", lastLogon=").append(lastLogon);
		stringBuffer.append(", maxInactiveDays=").append(maxInactiveDays);
		stringBuffer.append(", pwDays=").append(pwDays);
		stringBuffer.append(", unsuccessful=").append(unsuccessful);
		stringBuffer.append(", attempts=").append(attempts);
		stringBuffer.append(", partitionID=").append(partitionID);
		stringBuffer.append(", language=").append(language);
		stringBuffer.append(", accountStatus=").append(accountStatus);
		stringBuffer.append(", timezone=").append(timezone);
		stringBuffer.append(", workflowEnabled=").append(workflowEnabled);
		stringBuffer.append(", emailAddress=").append(emailAddress);
		stringBuffer.append(", telephoneNo=").append(telephoneNo);
		stringBuffer.append("]");
		return stringBuffer.toString();
		
	}
	/**
	 * @return int partitionID
	 */
	public int getPartitionID() { 
		return this.partitionID; 
	}
	/**
	 * @param id The partitionID to set.
	 */
	public void setPartitionID(int id) { 
		this.partitionID = id; 
	}
	
	/**
	 * @return Returns the workflowEnabled.
	 */
	public boolean isWorkflowEnabled() {
		return workflowEnabled;
	}
	/**
	 * @param workflowEnabled The workflowEnabled to set.
	 */
	public void setWorkflowEnabled(boolean workflowEnabled) {
		this.workflowEnabled = workflowEnabled;
	}
	/**
	 * @return Returns the emailAddress.
	 */
	public String getEmailAddress() {
		return emailAddress;
	}
	/**
	 * @param emailAddress The emailAddress to set.
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	/**
	 * @return Returns the telephoneNo.
	 */
	public String getTelephoneNo() {
		return telephoneNo;
	}
	/**
	 * @param telephoneNo The telephoneNo to set.
	 */
	public void setTelephoneNo(String telephoneNo) {
		this.telephoneNo = telephoneNo;
	}
	
}
