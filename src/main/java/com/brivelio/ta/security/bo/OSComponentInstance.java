/*
 * Holds one component instance record: a file date, name and size, an hInstance value, a module
 * name, a process ID, and a many-to-one link to an OSExecutableComponent. Annotations on the class
 * and fields supply persistence, caption and validation metadata. The getters and setters only
 * store and return values. The linked component is reachable in two ways: getComponentItem returns
 * the field as held, while getComponent builds a relation reference through RelRef.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import javax.validation.constraints.Size;

import org.apache.log4j.Logger;

@Entity
@UseDeprecatedNamingStrategy
@FKShortName(value = "OSCOMPIN")
@Published
@MetaData
@Caption(description = "Deprecated.  Component Instance") 
public class OSComponentInstance extends BusinessEntity {

    /**
     * The logger name comes from LogUtils.loggerNameStats applied to this class's name, rather
     * than from the class name alone.
     */
    static final Logger STATS = Logger.getLogger(LogUtils.loggerNameStats(OSComponentInstance.class.getName()));

    /**
     * getClassId returns this value for every instance.
     */
    public static final int CLASSID = 1003;

    @Caption(displayName = "FileDate", description = "Deprecated ")
    private DateTime    fileDate;
    @Caption(displayName = "FileName", description = "Deprecated ")
    @Size(max=500, message="The fileName must be less than {max} characters")
    private String      fileName;
    @Caption(displayName = "FileSize", description = "Deprecated ")
    private long        fileSize;
    @Caption(displayName = "hInstance", description = "Deprecated ")
    private long        hInstance;
    @Caption(displayName = "ModName", description = "Deprecated ")
    @Size(max=100, message="The modName must be less than {max} characters")
    private String      modName;
    @Caption(displayName = "ProcessID", description = "Deprecated ")
    private long        processID;

    /**
     * Many instances may point at the same OSExecutableComponent.
     */
    @ManyToOne
    @Caption(displayName = "component", description = "Deprecated ")
    private OSExecutableComponent component;

    /**
     * The serial version UID.
     */
    @Transient
    static final long serialVersionUID = 3233218991617920731L;

    /**
     * Constructor.
     */
    public OSComponentInstance() {
        // Only the reference fields are cleared here; fileSize, hInstance and processID keep
        // Java's default of 0.
        fileDate    = null;
        fileName    = null;
        modName     = null;
        component   = null;
    }

    /**
     * Deprecated.
     *
     * @return DateTime
     */
    public DateTime getFileDate() {
        return fileDate;
    }

    /**
     * Deprecated.
     *
     * @param filedate DateTime
     */
    public void setFileDate(DateTime filedate) {
        this.fileDate = filedate;
    }

    /**
     * Deprecated.
     *
     * @return String
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Deprecated.
     *
     * @param filename String
     */
    public void setFileName(String filename) {
        this.fileName = filename;
    }

    /**
     * Deprecated.
     *
     * @return long
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * Deprecated.
     *
     * @param filesize long
     */
    public void setFileSize(long filesize) {
        this.fileSize = filesize;
    }

    /**
     * Deprecated.
     *
     * @return long
     */
    public long getHInstance() {
        return hInstance;
    }

    /**
     * Deprecated.
     *
     * @param hinstance long
     */
    public void setHInstance(long hinstance) {
        this.hInstance = hinstance;
    }

    /**
     * Deprecated.
     *
     * @return String
     */
    public String getModName() {
        return modName;
    }

    /**
     * Deprecated.
     *
     * @param modname String
     */
    public void setModName(String modname) {
        this.modName = modname;
    }

    /**
     * Deprecated.
     *
     * @return long
     */
    public long getProcessID() {
        return processID;
    }

    /**
     * Deprecated.
     *
     * @param processid long
     */
    public void setProcessID(long processid) {
        this.processID = processid;
    }

    @Deprecated
    public Rel<OSExecutableComponent> getComponent() {
        // A new relation handle is created on each call, bound to this object and to the string
        // "component", which matches the name of the field declared above.
        return RelRef.<OSExecutableComponent>create(this, "component");
    }

    /**
     * Deprecated.
     *
     * @return OSExecutableComponent
     */
    public OSExecutableComponent getComponentItem() {
        // Returns the field as it stands, so the result is null unless the field has been assigned
        // after construction.
        return component;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getClassId() {
        // Returns 1003 whatever the field values are.
        return CLASSID;
    }

}
