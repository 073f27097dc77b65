package com.brivelio.ta.classinformation;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.annotation.CopyLive;
import com.brivelio.ta.configuration.ConfigurationElement;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.IBo;
import com.brivelio.ta.configuration.Neighbourhood;
import com.brivelio.ta.persistence.resources.PersistenceUtils;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <p>
 * Class containing descriptive information about a persistent data container class.
 * Each <code>BusinessEntity</code> class has a related
 * <code>ClassInformation</code> instance held in memory.
 * This is available by calling
 * {@link com.brivelio.ta.application.Ta#getClassInformationManagerImpl()} and
 * looking up the classInformation entity by classId using
 * {@link com.brivelio.ta.classinformation.ClassInformationManager#getClassInformation(int)}.
 * <p>
 * The <code>ClassInformation</code> object is used as a memory resident
 * repository for meta data information about the {@link BusinessEntity} class
 * it describes.
 *
 * @see com.brivelio.ta.application.Ta
 * @see com.brivelio.ta.classinformation.ClassInformationManager
 * @see com.brivelio.ta.bo.BusinessEntity
 */
public class ClassInformation extends ConfigurationElement implements Serializable, IBo, Comparable {

    public static final String CLSINFO_RELINFO_NOTFOUND = "CLSINFO_RELINFO_NOTFOUND";
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ClassInformation.class.getName()));
    /**
     * This cache is shared by every ClassInformation and filled once, when the class loads. It
     * maps a field name, exactly as declared, to its attribute information.
     */
    private static final Map<String, AttributeInformation> ANNOTATED_COPYLIVE_FIELDS = new HashMap<String, AttributeInformation>();
    /**
     * This index is keyed by TypeInformation, so it relies on that class's equals and hashCode.
     * addAttributeInformation fills it, but removeAttributeInformation never removes from it.
     */
    private final Map<TypeInformation, Set<AttributeInformation>> attributeInformationSetPerDataType = new HashMap<TypeInformation, Set<AttributeInformation>>();
    /**
     * Keys are the upper-cased attribute name. The TreeMap keeps values in name order, so lists
     * built from it are ordered by name within each class.
     */
    private final Map<String, AttributeInformation> attributeInformations = new TreeMap<String, AttributeInformation>();
    private final Map<String, AttributeInformation> userAttributeInformations = new TreeMap<String, AttributeInformation>();
    private final Map<String, CommonAttributeInformation> extensionInformations = new TreeMap<String, CommonAttributeInformation>();
    /**
     * Relationship keys are lower-cased, while attribute, user-attribute and extension keys are
     * upper-cased. Either way, lookups ignore case, and two names that differ only in case count
     * as duplicates.
     */
    private final Map<String, RelInformation> relInformations = new HashMap<String, RelInformation>();
    private final List<EnumAttributeInformation> enumInformations = new ArrayList<EnumAttributeInformation>();
    private final List<MethodInformation> methodInformations = new ArrayList<MethodInformation>();
    private final List<Integer> immediateDerived = new ArrayList<Integer>();
    private final List<Integer> allDerived = new ArrayList<Integer>();
    /**
     * This map is filled lazily by initialiseFields and is null until getFields is first called.
     * It is volatile so that the double-checked lookup in getFields sees a fully built map.
     */
    private volatile Map<Object, Object> fields;
    private BoProperties boProperties;
    private String className;
    private String fileName;
    private String xmlns;
    private String xmlnsXsi;
    private String xsiSchemaLocation;
    private boolean boxo;

    /*
     * This is an initializer block which will cache the AttributeInformations
     * for the fields in the BusinessEntity which are annotated with @CopyLive
     */
    static {
        // Only fields declared directly on BusinessEntity are scanned; fields inherited by
        // BusinessEntity are not. Each entry gets class id 0, because it belongs to no single BO
        // class.
        for (Field field : BusinessEntity.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(CopyLive.class)) {
                AttributeInformation attrInformation = new AttributeInformation(field.getName(), 0);
                attrInformation.setChangeVisibility(ModifierInformation.getAccessModifierFromField(field));
                attrInformation.setWidth(field.getAnnotation(CopyLive.class).width());
                ANNOTATED_COPYLIVE_FIELDS.put(attrInformation.getName(), attrInformation);
            }
        }
    }

    /**
     * Default no-arg constructor for <code>ClassInformation</code>.
     */
    public ClassInformation() {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<ClassInformation()");

        if (LOGGER.isEnabledFor(Level.DEBUG))
            LOGGER.debug("<<ClassInformation(), value = " + toString() + ")");
    }

    /**
     * <code>ClassInformation</code> constructor.
     */
    public ClassInformation(String className, Neighbourhood neighbourhood) {
        super(className, neighbourhood);

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<ClassInformation(String className = " + className + ", Neighbourhood neighbourhood = "
                + neighbourhood + ")");

        if (LOGGER.isEnabledFor(Level.DEBUG))
            LOGGER.debug("<<ClassInformation(String className = " + className + ", Neighbourhood neighbourhood = "
                + neighbourhood + ", value = " + toString() + ")");
    }

    /**
     * Get the API-level (short) class-name that this <code>ClassInformation</code>
     * instance describes.
     * <p>
     * If you want the full-path class-name you need to use
     * {@link #getFullQualifiedClassName()} or combine it with
     * <code>getPackageName()</code>.
     *
     * @return the API-level (short) name of the described class.
     * @see #getFullQualifiedClassName()
     * @see #getPackageName()
     */
    public String getClassName() {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getClassName(), return = " + name);

        // This returns the configuration element name inherited from ConfigurationElement, not the
        // className field, which holds the fully qualified name.
        return name;
    }

    /**
     * Returns the fully qualified class-name for the class
     * described by this <code>ClassInformation</code> including the
     * package-name.
     *
     * @return the fully qualified name of the described class.
     */
    public String getFullQualifiedClassName() {
        return className;
    }

    public void setFullQualifiedClassName(String fullQualifiedClassName) {
        className = fullQualifiedClassName;
    }

    /**
     * Returns the name of the java package of the class this <code>ClassInformation</code>
     * instance describes.
     *
     * @return the package name containing the described class.
     */
    public String getPackageName() {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getPackageName(), return = " + boProperties.getPackageName());

        // All classId, package, table and flag accessors delegate to boProperties. They throw a
        // NullPointerException until addBoProperties has been called.
        return boProperties.getPackageName();
    }

    public int getClassId() {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getClassId(), return = " + boProperties.getClassId());
        return boProperties.getClassId();
    }

    @Override
    public String getClassIdAsString() {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getClassIdAsString(), return = " + boProperties.getClassIdAsString());
        return boProperties.getClassIdAsString();
    }

    public int getBaseClassId() {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getBaseClassId(), return = " + boProperties.getParentClassId());
        return boProperties.getParentClassId();
    }

    public boolean isPartitioned() {
        return boProperties.getPartitioned();
    }

    public boolean isAbstract() {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<isAbstract(), return = " + boProperties.getAbstract());
        return boProperties.getAbstract();
    }

    public boolean isMetaData() {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<isMetaData(), return = " + boProperties.getMetaData());
        return boProperties.getMetaData();
    }

    public String getTableName() {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getTableName(), return = " + boProperties.getTableName());
        return boProperties.getTableName();
    }

    public String getColumnName() {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getColumnName(), return = " + boProperties.getColumnName());
        return boProperties.getColumnName();
    }

    public boolean getPublished() {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getPublished(), return = " + boProperties.getPublished());
        return boProperties.getPublished();
    }

    /*
     * Following block of methods are setters for the class information,
     * delegating to the BO properties.
     */
    /*
      * Set the name of the java package this <code>ClassInformation</code>
      * instance describes.
      */
    public void setPackageName(String packageName) {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<setPackageName(String packageName = " + packageName + ")");

        boProperties.setPackageName(packageName);
    }

    /*
     * Set the BO class identifier.
     */
    public void setClassId(int classId) throws ClassInformationException {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<setClassId(int classId = " + classId + ")");

        boProperties.setClassId(classId);
    }

    public void setBaseClassId(int baseClassId) throws ClassInformationException {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<setBaseClassId(int baseClassId = " + baseClassId + ")");

        boProperties.setParentClassId(baseClassId);
    }

    public void setAbstract(boolean abstractClass) {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<setAbstract(boolean abstractClass = " + abstractClass + ")");
        boProperties.setAbstract(abstractClass);
    }

    public void setMetaData(boolean metaData) {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<setAbstract(boolean abstractClass = " + metaData + ")");
        boProperties.setMetaData(metaData);
    }

    public void setPublished(boolean published) {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<setPublished(boolean published = " + published + ")");
        boProperties.setPublished(published);
    }

    public void setTableName(String tableName) {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<setTableName(String tableName = " + tableName + ")");
        boProperties.setTableName(tableName);
    }

    public void setColumnName(String columnName) {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<setColumnName(String columnName = " + columnName + ")");
        boProperties.setColumnName(columnName);
    }

    public List getInterfacesImplements() {
        List returnVal = boProperties.getInterfacesImplements();
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getInterfacesImplements(), return = " + returnVal);
        return returnVal;
    }

    /*
     * Add this to ClassInformationManager's set of ClassInformations.
     */
    public void addToClassInformations() throws ClassInformationException {
        // Registration goes through the manager singleton. Duplicates are handled there.
        ClassInformationManagerImpl.instance().addClassInformation(this);
    }

    public CommonAttributeInformation getExtensionInformationOrNull(String name, boolean inherited) {
        CommonAttributeInformation returnAttributeInformation = null;

        // Keys are upper-cased when stored, so the name is upper-cased here to match. A null name
        // throws a NullPointerException.
        String nameCheck = name.toUpperCase();

        if (extensionInformations.containsKey(nameCheck)) {
            returnAttributeInformation = extensionInformations.get(nameCheck);
        } else if (inherited) {
            ClassInformation classInfo = this;
            int baseClassId = classInfo.getBaseClassId();
            // A base class id of 0 marks the root class and stops the walk up the inheritance
            // chain.
            if (baseClassId != 0) {
                classInfo = Ta.getClassInformationManagerImpl().getClassInformation(baseClassId);
                returnAttributeInformation = classInfo.getExtensionInformationOrNull(name, inherited);
            }
        }

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getExtensionInformationOrNull(String name = " + name + ", boolean inherited = " + inherited
                + "), returning = " + returnAttributeInformation);

        return returnAttributeInformation;
    }

    public boolean hasExtension(String name) {
        return hasExtension(name, true);
    }

    public boolean hasExtension(String name, boolean inherited) {
        String nameCheck = name.toUpperCase();

        boolean contained = false;

        if (extensionInformations.containsKey(nameCheck)) {
            contained = true;
        } else if (inherited) {
            ClassInformation classInfo = this;
            int baseClassId = classInfo.getBaseClassId();
            if (baseClassId != 0) {
                classInfo = Ta.getClassInformationManagerImpl().getClassInformation(baseClassId);
                contained = classInfo.hasExtension(name, inherited);
            }
        }

        return contained;
    }

    /**
     * Get all the extension information for this ClassInformation, including inherited ones.
     *
     * @return all extension information for this BO.
     */
    @Override
    public ArrayList getExtensionInformations() throws ClassInformationException {
        return getExtensionInformations(true);

    }

    /**
     * Method to get extension information.
     *
     * @param inherited if true then inherited extensions also returned, otherwise only this class extensions returned
     * @return Set of all extension information.
     */
    @Override
    public ArrayList getExtensionInformations(boolean inherited) throws ClassInformationException {

        // The list starts with this class's own extensions, in upper-cased name order. Inherited
        // ones from the whole base chain are appended after them.
        ArrayList ais = new ArrayList(extensionInformations.values());

        if (inherited) {
            ClassInformation classInfo = this;
            int baseClassId = classInfo.getBaseClassId();
            if (baseClassId != 0) {
                Ta.getInstance();
                classInfo = Ta.getClassInformationManagerImpl().getClassInformation(baseClassId);
                // The no-argument call on the base class returns that class's own extensions plus
                // all of its ancestors'. One call is therefore enough to gather the entire chain.
                ais.addAll(classInfo.getExtensionInformations());
            }
        }

        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer strb = new StringBuffer("");
            PrintArrayList.print(strb, ais);
            LOGGER.debug("<<getExtensionInformations(boolean inherited=" + inherited + "), returning = "
                + strb.toString());
        }

        return ais;
    }

    /**
     * Method to get inherited extension information.
     *
     * @return Set if inherited extension information.
     */
    public List getInheritedExtensionInformations() throws ClassInformationException {

        // For the root class (base id 0) this returns an empty list. Otherwise it returns the base
        // class's extensions, including its own ancestors', but not this class's.
        List ais = new ArrayList();

        int baseClassId = getBaseClassId();
        if (baseClassId != 0) {
            Ta.getInstance();
            ClassInformation classInfo = Ta.getClassInformationManagerImpl().getClassInformation(baseClassId);
            ais = classInfo.getExtensionInformations();
        }

        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer strb = new StringBuffer("");
            PrintArrayList.print(strb, ais);
            LOGGER.debug("<<getExtensionInformations(), returning = " + strb.toString());
        }

        return ais;
    }

    public CommonAttributeInformation getExtensionInformation(String name) throws ClassInformationException {
        return getExtensionInformation(name, true);
    }

    /**
     * Get extension information by name, optionally including inherited extension information.
     *
     * @param name attribute name of this extension.
     * @return extension information that can provide meta-data about this
     *         attribute.
     * @throws ClassInformationException if this extension name is not defined for the BO
     */
    public CommonAttributeInformation getExtensionInformation(String name, boolean inherited)
        throws ClassInformationException {

        CommonAttributeInformation extInfo = getExtensionInformationOrNull(name, inherited);
        if (extInfo != null)
            return extInfo;

        // Couldnt be found... throw exception
        String extraInfo = "Exception when trying to retrieve extension attribute: " + name
            + "that does not exist in this BO: className=" + getClassName();
        Object[] info = {getClassId(), name, extraInfo};
        throw new ClassInformationException(new LocalizedMessage("CLSINFO_NO_EXTENSION", info));
    }

    /**
     * Add an AttributeInformation to this <code>ClassInformation</code>
     * instance.
     *
     * @param attributeInformation the AttributeInformation to add.
     * @throws ClassInformationException if this attribute information is already defined for this BO.
     */
    public void addAttributeInformation(AttributeInformation attributeInformation) throws ClassInformationException {

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<addAttributeInformation(AttributeInformation attributeInformation = "
                + attributeInformation.toString() + ")");

        // Upper-casing the key makes names that differ only in case collide. Adding such a name
        // throws instead of adding a second entry.
        String nameCheck = attributeInformation.getName().toUpperCase();

        if (!attributeInformations.containsKey(nameCheck)) {
            attributeInformations.put(nameCheck, attributeInformation);
            byte dataType = attributeInformation.getType().getType();
            // Only these data types are also indexed by type.
            if (dataType == TypeInformation.DATE || dataType == TypeInformation.DATEONLY || dataType == TypeInformation.XML) {
                addTypedAttributeInformation(attributeInformation);
            }
        } else {
            String extraInfo =
                "Exception while trying to add existant AttributeInformation " + attributeInformation.toString();
            Object[] info = {attributeInformation.getName(), getClassId(), extraInfo};
            throw new ClassInformationException(new LocalizedMessage("CLSINFO_ATTRIBUTE_ALREADY_IN_CLASSINFO", info));
        }
    }

    /**
     * Add an UserAttributeInformation to this <code>ClassInformation</code>
     * instance.
     *
     * @param attributeInformation the UserAttributeInformation to add.
     * @throws ClassInformationException if this user attribute information is already defined for this BO.
     */
    public void addUserAttributeInformation(AttributeInformation attributeInformation) throws ClassInformationException {

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<addUserAttributeInformation(AttributeInformation attributeInformation = "
                + attributeInformation.toString() + ")");

        String nameCheck = attributeInformation.getName().toUpperCase();

        if (!userAttributeInformations.containsKey(nameCheck)) {
            userAttributeInformations.put(nameCheck, attributeInformation);
        } else {
            String extraInfo = "Exception while trying to add existant UserAttributeInformation "
                + attributeInformation.toString();
            Object[] info = {attributeInformation.getName(), getClassId(), extraInfo};
            throw new ClassInformationException(new LocalizedMessage("CLSINFO_USER_ATTRIBUTE_ALREADY_IN_CLASSINFO",
                info));
        }
    }

    /**
     * Add an <code>AttributeInformation</code>  instance for this <code>ClassInformation</code>.
     * The new <code>AttributeInformation</code> instance is created from the supplied name,
     * and given default values.
     *
     * @param name the name of the new AttributeInformation to add.
     * @throws ClassInformationException if this attribute is already defined for this BO
     * @see #addAttributeInformation
     */
    public void addAttributeInformation(String name) throws ClassInformationException {

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<addAttributeInformation(String name = " + name + ")");

        // The duplicate check searches the base classes and enum information too. So a name
        // already defined on a base class, or used by an enum, cannot be added again here. The
        // overload that takes an AttributeInformation checks only this class's own map.
        if (getAttributeInformationOrNull(name, true) == null) {
            int classId = boProperties.getClassId();
            // The new attribute takes the current class id, so boProperties must already be set.
            // Otherwise this throws a NullPointerException.
            addAttributeInformation(new AttributeInformation(name, classId));
        } else {
            String extraInfo =
                "Exception while trying to add AttributeInformation name : " + name
                    + " which is already contained in attributesInformations";
            Object[] info = {name, getClassId(), extraInfo};
            throw new ClassInformationException(new LocalizedMessage("CLSINFO_ATTRIBUTE_ALREADY_IN_CLASSINFO", info));
        }
    }

    private void addTypedAttributeInformation(AttributeInformation attributeInformation) {
        TypeInformation type = attributeInformation.getType();
        if (!attributeInformationSetPerDataType.containsKey(type)) {
            attributeInformationSetPerDataType.put(type, new HashSet<AttributeInformation>());
        }
        attributeInformationSetPerDataType.get(type).add(attributeInformation);
    }

    /**
     * Remove an <code>AttributeInformation</code>  instance from this <code>ClassInformation</code>.
     * If the attribute instance doesn't exist an exception is thrown.
     *
     * @param attributeInformation the AttributeInformation to remove.
     * @throws ClassInformationException if this attribute is not already defined for this BO
     */
    void removeAttributeInformation(AttributeInformation attributeInformation) throws ClassInformationException {

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<removeAttributeInformation(AttributeInformation attributeInformation = "
                + attributeInformation.toString() + ")");

        String nameCheck = attributeInformation.getName().toUpperCase();

        // Only the name map is updated here. The type index keeps any entry added for this
        // attribute.
        if (attributeInformations.containsKey(nameCheck)) {
            attributeInformations.remove(nameCheck);
        } else {
            String extraInfo =
                "Exception while trying to remove AttributeInformation: " + attributeInformation.toString()
                    + "which does not exist in attributeInformations";
            Object[] info = {getName(), attributeInformation.getName(), extraInfo};
            LocalizedMessage lm = new LocalizedMessage("CLSINFO_NO_ATTRIBUTE", info);
            throw new ClassInformationException(lm);
        }
    }

    /**
     * Get method to get user defined attribute information
     *
     * @param name      user defined attribute name.
     * @param inherited if true then lookup for inherited attributes as well as this classes.
     * @return attribute information.
     */
    public AttributeInformation getUserDefinedAttributeInformation(String name, boolean inherited) {

        AttributeInformation returnAttributeInformation = null;

        String nameCheck = name.toUpperCase();

        if (userAttributeInformations.containsKey(nameCheck)) {
            returnAttributeInformation = userAttributeInformations.get(nameCheck);
        } else if (inherited) {
            ClassInformation classInfo = this;
            int baseClassId = classInfo.getBaseClassId();
            if (baseClassId != 0) {
                classInfo = Ta.getClassInformationManagerImpl().getClassInformation(baseClassId);
                returnAttributeInformation = classInfo.getUserDefinedAttributeInformation(name, inherited);
            }
        }

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getUserDefinedAttributeInformation(String name = " + name + ", boolean inherited = "
                + inherited + "), return = " + returnAttributeInformation);

        return returnAttributeInformation;
    }


    /**
     * Get attribute information by name, optionally including inherited attributes,
     * falling back to the enum information.
     *
     * @param name the attribute name used to find the <code>AttributeInformation</code>.
     * @return the first <code>AttributeInformation</code> matching in this or
     *         one of the parent <code>ClassInformation</code> instances,
     *         or <code>null</code> if no match was made.
     */
    public AttributeInformation getAttributeInformationOrNull(String name, boolean inherited) {

        AttributeInformation returnAttributeInformation = null;

        String nameCheck = name.toUpperCase();

        // Lookup order is: this class's own attributes, then the base-class chain, and only then
        // enum information.
        if (attributeInformations.containsKey(nameCheck)) {
            returnAttributeInformation = attributeInformations.get(nameCheck);
        } else if (inherited) {
            ClassInformation classInfo = this;
            int baseClassId = classInfo.getBaseClassId();
            if (baseClassId != 0) {
                classInfo = Ta.getClassInformationManagerImpl().getClassInformation(baseClassId);
                // The recursion stops at a class whose base class id is 0. Each base id must be
                // registered with the manager, or the lookup on the base class has nothing to
                // call.
                returnAttributeInformation = classInfo.getAttributeInformationOrNull(name, inherited);
            }
        }

        // Also check the enum information.
        if (returnAttributeInformation == null) {
            returnAttributeInformation = getEnumInformation(name, true);
        }

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getAttributeInformationOrNull(String name = " + name + ", boolean inherited = " + inherited
                + "), return = " + returnAttributeInformation);

        return returnAttributeInformation;
    }

    /**
     * Query if this <code>ClassInformation</code> and any parents have an
     * <code>AttributeInformation</code> matching the name supplied as an
     * argument.
     *
     * @param name the attribute name used to find the <code>AttributeInformation</code>.
     * @return <code>true</code> if this or one of the parent
     *         <code>ClassInformation</code> instances has a matching
     *         <code>AttributeInformation</code>.
     */
    public boolean hasAttribute(String name) {
        return hasAttribute(name, true);
    }

    public boolean hasAttribute(String name, boolean inherited) {
        return isAttributePresent(attributeInformations, name, inherited);
    }

    /**
     * The map argument decides which kind of attribute is checked locally. The inherited step
     * searches the base class for the same kind of attribute, so for hasUserAttribute the
     * ancestors are searched as user attributes.
     */
    private boolean isAttributePresent(Map<String, AttributeInformation> attributes, String name, boolean inherited) {
        String nameCheck = name.toUpperCase();

        if (attributes.containsKey(nameCheck)) {
            return true;
        } else if (inherited) {
            ClassInformation classInfo = this;
            int baseClassId = classInfo.getBaseClassId();
            if (baseClassId != 0) {
                classInfo = Ta.getClassInformationManagerImpl().getClassInformation(baseClassId);
                return attributes == userAttributeInformations ? classInfo.hasUserAttribute(name, inherited)
                    : classInfo.hasAttribute(name, inherited);
            }
        }
        return false;
    }

    public boolean hasUserAttribute(String name, boolean inherited) {
        return isAttributePresent(userAttributeInformations, name, inherited);
    }

    /**
     * Checks if the given name is for an attribute that is inherited from a
     * parent <code>ClassInformation</code>.
     *
     * @param name the attribute name to check, either a primitive attribute or an
     * extension-id defined entry.
     * @return <code>false</code> if the attribute for the supplied name is on
     *         this class, <code>true</code> otherwise.
     */
    public boolean isInherited(String name) {
        // A name counts as inherited when it is neither a local attribute nor a local extension. A
        // name that exists nowhere in the chain also returns true.
        boolean hasAttribute = hasAttribute(name, false) || hasExtension(name, false);
        return !hasAttribute;
    }

    /**
     * Get attribute information by name, optionally including inherited attributes.
     *
     * @param name the attribute name used to find the <code>AttributeInformation</code>.
     * @return the first <code>AttributeInformation</code> matching in this or
     *         one of the parent <code>ClassInformation</code> instances.
     * @throws ClassInformationException if no matching <code>AttributeInformation</code>
     *                                   is found.
     */
    public AttributeInformation getAttributeInformation(String name, boolean inherited) {

        AttributeInformation atrrInfo = getAttributeInformationOrNull(name, inherited);
        if (atrrInfo != null)
            return atrrInfo;

        String extraInfo =
            "Exception while trying to get AttributeInformation: " + name
                + " which does not exist in attributeInformations. ClassName=" + getClassName();
        Object[] info = {getClassId(), name, extraInfo};
        LocalizedMessage localizedMessage = new LocalizedMessage("CLSINFO_NO_ATTRIBUTE", info);
        throw new ClassInformationException(localizedMessage);
    }

    @Override
    public AttributeInformation getAttributeInformation(String name) throws ClassInformationException {
        return getAttributeInformation(name, true);
    }

    public AttributeInformation getAttributeInformationIncludingCopyLive(String name) throws ClassInformationException {

        AttributeInformation attributeInformation = getAttributeInformationOrNull(name, true);
        if (attributeInformation != null)
            return attributeInformation;

        attributeInformation = getClassInformationFromExplicitCopyLiveAttributes(name);
        if (attributeInformation != null)
            return attributeInformation;

        String extraInfo =
            "Exception while trying to get AttributeInformation for CopyLive: " + name
                + " which does not exist in attributeInformations. ClassName=" + getClassName();
        Object[] info = {getClassId(), name, extraInfo};
        LocalizedMessage localizedMessage = new LocalizedMessage("CLSINFO_NO_ATTRIBUTE", info);
        throw new ClassInformationException(localizedMessage);
    }

    public CommonAttributeInformation getAttributeInformationCheckAll(String name) {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">> getAttributeInformationCheckAll(name = " + name + ")");

        CommonAttributeInformation attInfo = null;
        // Precedence is attribute first, then extension, then enum. A name defined in more than
        // one of these resolves to the earliest kind.
        if (hasAttribute(name))
            attInfo = getAttributeInformation(name);
        else if (hasExtension(name))
            attInfo = getExtensionInformation(name);
        else
            attInfo = getEnumInformation(name);

        // This fallback runs only when the normal lookups find nothing. It matches the name
        // against each attribute's persisted column name, ignoring case, so a column name that was
        // shortened still resolves. The first match in inheritance order wins.
        if (attInfo == null) {
            if (LOGGER.isInfoEnabled())
                LOGGER.info("can't find att, " + name + " may be truncated");
            List atts = getAttributeInformations(true);
            for (int i = 0; i < atts.size(); i++) {
                CommonAttributeInformation att = (CommonAttributeInformation) atts.get(i);
                String trunkName = PersistenceUtils.getColumnName(att);
                if (trunkName.equalsIgnoreCase(name)) {
                    attInfo = att;
                    break;
                }
            }
        }

        if (LOGGER.isInfoEnabled())
            LOGGER.info("<< getAttributeInformationCheckAll()");

        return attInfo;
    }

    /**
     * Get all attribute information including inherited attributes in this instance.
     *
     * @return all the <code>AttributeInformation</code> matching in this
     *         <code>ClassInformation</code> and
     *         parent <code>ClassInformation</code> instances. The
     *         <code>ClassInformation</code> of the parent instances is
     *         accessed using the base-class-id property.
     */
    @Override
    public ArrayList getAttributeInformations() throws ClassInformationException {
        return getAttributeInformations(true);
    }

    /**
     * Get all attribute information optionally including inherited attributes in this instance.
     *
     * @param inherited if true then lookup including inherited attributes with this class.
     * @return all the <code>AttributeInformation</code> matching in this
     *         <code>ClassInformation</code> including parent <code>ClassInformation</code>
     *         instances if inherited arg set to true.
     * The <code>ClassInformation</code> of the parent instances is accessed using the base-class-id property.
     */
    @Override
    public ArrayList getAttributeInformations(boolean inherited) throws ClassInformationException {

        // The base class's no-argument call brings in its own attributes and enums and all of its
        // ancestors'. The returned list is a new ArrayList that callers may change.
        List<AttributeInformation> ais = new ArrayList<AttributeInformation>(attributeInformations.values());
        ais.addAll(enumInformations);

        if (inherited) {
            ClassInformation classInformation = this;
            int baseClassId = classInformation.getBaseClassId();
            if (baseClassId != 0) {
                classInformation = Ta.getClassInformationManagerImpl().getClassInformation(baseClassId);
                ais.addAll(classInformation.getAttributeInformations());
            }
        }

        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer strb = new StringBuffer("");
            PrintArrayList.print(strb, ais);
            LOGGER.debug("<<getAttributeInformations(boolean inherited = " + inherited + "), returning = "
                + strb.toString());
        }

        return (ArrayList) ais;
    }


    /**
     * Get method to get all user defined attribute information including inherited attributes.
     *
     * @return all the user defined <code>AttributeInformation</code> in this
     *         <code>ClassInformation</code> and its parent <code>ClassInformation</code> instances.
     */
    public List<CommonAttributeInformation> getUserAttributeInformations() {
        return getUserAttributeInformations(true);
    }

    public List<CommonAttributeInformation> getUserAttributeInformations(boolean inherited) {
        List<CommonAttributeInformation> ais = new ArrayList<CommonAttributeInformation>(
            userAttributeInformations.values());

        if (inherited) {
            ClassInformation classInformation = this;
            int baseClassId = classInformation.getBaseClassId();
            if (baseClassId != 0) {
                classInformation = Ta.getClassInformationManagerImpl().getClassInformation(baseClassId);
                ais.addAll(classInformation.getUserAttributeInformations());
            }
        }

        return ais;
    }


    /**
     * The result is a fresh set that merges the indexed attributes of every requested type. Types
     * that are not indexed, or have no entries, add nothing, and an empty argument list gives an
     * empty set. Only this class's own attributes are searched, not inherited ones.
     */
    public Set<AttributeInformation> getTypedAttributeInformations(TypeInformation... typeInformations) {

        Set<AttributeInformation> returnSet = new HashSet<AttributeInformation>();
        for (TypeInformation typeInformation : typeInformations) {
            Set<AttributeInformation> attributeInformationSet = attributeInformationSetPerDataType.get(typeInformation);
            if (attributeInformationSet != null && !attributeInformationSet.isEmpty()) {
                returnSet.addAll(attributeInformationSet);
            }
        }
        return returnSet;
    }

    /**
     * Method to get extension information.
     *
     * @return collection of extensions.
     * @deprecated replaced by getExtensionInformations()
     */
    @Deprecated
    public List getExtensionAttributeInformations() throws ClassInformationException {
        return getExtensionInformations(true);

    }

    /**
     * Method to get extension information.
     *
     * @param inherited if true then inherited extensions also returned, otherwise only this class extensions returned
     * @return collection of extensions.
     * @deprecated replaced by getExtensionInformations(boolean)
     */
    @Deprecated
    public List getExtensionAttributeInformations(boolean inherited) throws ClassInformationException {

        ArrayList ais = new ArrayList(extensionInformations.values());

        if (inherited) {
            ClassInformation classInformation = this;
            int baseClassId = classInformation.getBaseClassId();
            if (baseClassId != 0) {
                classInformation = Ta.getClassInformationManagerImpl().getClassInformation(baseClassId);
                ais.addAll(classInformation.getExtensionInformations());
            }
        }

        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer strb = new StringBuffer("");
            PrintArrayList.print(strb, ais);
            LOGGER.debug("<<getExtensionAttributeInformations(boolean inherited = " + inherited + "), returning = "
                + strb.toString());
        }

        return ais;
    }

    /**
     * Method to add extension attribute information to this class.
     *
     * @param extensionInformation new extension information.
     * @deprecated replaced by {@link #addExtensionInformation}
     */
    @Deprecated
    public void addExtensionAttributeInformation(CommonAttributeInformation extensionInformation)
        throws ClassInformationException {
        addExtensionInformation(extensionInformation);
    }

    /**
     * Method to add extension attribute information to this class.
     *
     * @param extensionInformation new extension information.
     */
    public void addExtensionInformation(CommonAttributeInformation extensionInformation)
        throws ClassInformationException {

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<addExtensionInformation(CommonAttributeInformation extensionInformation = "
                + extensionInformation.toString() + ")");

        String nameCheck = extensionInformation.getName().toUpperCase();

        if (!extensionInformations.containsKey(nameCheck))
            extensionInformations.put(nameCheck, extensionInformation);
        else {
            String extraInfo =
                "Exception when trying to add , already existant ExtensionInformation "
                    + extensionInformation.toString();
            Object[] info = {extensionInformation.getName(), getName(), extraInfo};
            LocalizedMessage localizedMessage = new LocalizedMessage("CLSINFO_ATTRIBUTE_ALREADY_IN_CLASSINFO", info);
            throw new ClassInformationException(localizedMessage);
        }
    }

    public String getAttributeDisplayName(String attributeName) throws ClassInformationException {

        CommonAttributeInformation attribute = getAttributeInformationCheckAll(attributeName);
        if (attribute == null) {
            Object[] info = {attributeName, getName()};
            LocalizedMessage localizedMessage = new LocalizedMessage("CLSINFO_INVALID_ATTRIBUTE_NAME", info);
            throw new ClassInformationException(localizedMessage);
        }

        String result = attribute.getDisplayName();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("<<getAttributeDisplayName(String attributeName = " + attributeName + "), returning = "
                + result);
        }
        return result;
    }

    /**
     * Add a method to the <code>methodInformations</code> held in this <code>ClassInformation</code>.
     *
     * @param name the method name to add.
     * @throws ClassInformationException if the method is already defined on this class
     */
    public void addMethodInformation(String name) throws ClassInformationException {

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<addMethodInformation(String name = " + name + ")");

        // The duplicate check includes inherited methods, so a class cannot redeclare a method
        // that a base class already has. The overload that takes a MethodInformation checks only
        // local entries, using equals.
        if (getMethodInformationOrNull(name, true) == null) {
            methodInformations.add(new MethodInformation(name));
        } else {
            String extraInfo = "Exception when trying to add existant MethodInformation " + name;
            Object[] info = {name, getName(), extraInfo};
            LocalizedMessage localizedMessage = new LocalizedMessage("CLSINFO_METHOD_ALREADY_IN_CLASSINFO", info);
            throw new ClassInformationException(localizedMessage);
        }
    }

    /**
     * Add a fully formed <code>MethodInformation</code> to the <code>methodInformations</code> contained in this <code>ClassInformation</code>.
     *
     * @param methodInformation the new MethodInformation
     * @throws ClassInformationException if the method is already defined on this class
     */
    public void addMethodInformation(MethodInformation methodInformation) throws ClassInformationException {

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<addMethodInformation(MethodInformation methodInformation = " + methodInformation + ")");

        if (!methodInformations.contains(methodInformation)) {
            methodInformations.add(methodInformation);
        } else {
            String extraInfo = "Exception when trying to add existant MethodInformation " + methodInformation.toString();
            Object[] info = {methodInformation.getName(), getName(), extraInfo};
            LocalizedMessage localizedMessage = new LocalizedMessage("CLSINFO_METHOD_ALREADY_IN_CLASSINFO", info);
            throw new ClassInformationException(localizedMessage);
        }
    }

    /**
     * Remove a method identified by name from the <code>methodInformations</code> of this <code>ClassInformation</code>.
     *
     * @param name the name used to find the <code>MethodInformation</code>
     * @throws ClassInformationException if the method is not defined on this class
     */
    void removeMethodInformation(String name) throws ClassInformationException {

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<removeMethodInformation(String name = " + name + ")");

        // getMethodInformation searches inherited methods and throws if no method matches. If the
        // name belongs only to a base class, the remove has no effect on this class's list.
        MethodInformation mi = getMethodInformation(name);
        if (mi != null) {
            methodInformations.remove(mi);
        } else {
            String extraInfo = "Exception when trying to remove non existant MethodInformation " + name;
            Object[] info = {getName(), name, extraInfo};
            LocalizedMessage localizedMessage = new LocalizedMessage("CLSINFO_NO_METHOD", info);
            throw new ClassInformationException(localizedMessage);
        }
    }

    /**
     * Get the named <code>MethodInformation</code> from the <code>methodInformations</code> of this <code>ClassInformation</code>. Returns <code>null</code> if the
     * <code>MethodInformation</code> cannot be found.
     *
     * @param name      the name used to find the <code>MethodInformation</code>
     * @param inherited when true, also searches for method named inherited from the base <code>ClassInformation</code> instances.
     * @return the <code>MethodInformation</code> for the specified method, <code>null</code> if one could not be found.
     */
    public MethodInformation getMethodInformationOrNull(String name, boolean inherited) {

        List<MethodInformation> mis = null;
        MethodInformation methodInformation = null;

        // With inherited false, the loop works on a copy of the local list. With true, it works on
        // the merged list from this class and its ancestors, so a local method hides an inherited
        // one with the same name.
        if (!inherited)
            mis = new ArrayList<MethodInformation>(methodInformations);
        else
            mis = getMethodInformations();

        for (int i = 0; i < mis.size(); i++) {
            methodInformation = mis.get(i);
            // Method names are matched ignoring case, and the first match in the list is returned.
            if (methodInformation.getName().equalsIgnoreCase(name)) {

                if (LOGGER.isEnabledFor(Level.INFO))
                    LOGGER.info("<<getMethodInformationOrNull(String name = " + name + ", boolean inherited = "
                        + inherited + "), return = " + methodInformation.toString());

                return methodInformation;
            }
        }
        return null;
    }

    /**
     * Query this <code>ClassInformation</code> to see if a
     * <code>methodInformations</code> exists for the supplied name. This
     * will search this <code>ClassInformation</code> instance and it's parents.
     *
     * @param name the name used to find the <code>MethodInformation</code>
     * @return <code>true</code> if a <code>MethodInformation</code> could be
     *         found in this or parent instances of <code>ClassInformation</code>.
     */
    public boolean hasMethod(String name) {
        return hasMethod(name, true);
    }

    public boolean hasMethod(String name, boolean inherited) {
        return getMethodInformationOrNull(name, inherited) != null;
    }

    /**
     * Get the named <code>MethodInformation</code> from the <code>methodInformations</code> of this <code>ClassInformation</code>. This will also search inherited
     * instances of <code>ClassInformation</code>.
     *
     * @param name the name used to find the <code>MethodInformation</code>
     * @return the <code>MethodInformation</code> for the specified method. If none found an exception will be thrown.
     * @throws ClassInformationException if no matching method is found.
     */
    public MethodInformation getMethodInformation(String name) throws ClassInformationException {
        return getMethodInformation(name, true);
    }

    public MethodInformation getMethodInformation(String name, boolean inherited) throws ClassInformationException {

        MethodInformation methodInformation = getMethodInformationOrNull(name, inherited);

        if (methodInformation != null)
            return methodInformation;

        String extraInfo =
            "Exception while trying to get MethodInformation: " + name
                + " which does not exist in methodInformations. ClassName=" + getClassName();
        Object[] info = {getClassId(), name, extraInfo};
        LocalizedMessage localizedMessage = new LocalizedMessage("CLSINFO_NO_METHOD", info);
        throw new ClassInformationException(localizedMessage);
    }

    /**
     * @return All method information inlcuding inherited method information
     * @throws ClassInformationException if an error occurs
     */
    @Override
    public ArrayList getMethodInformations() throws ClassInformationException {
        return getMethodInformations(true);
    }

    @Override
    public ArrayList getMethodInformations(boolean inherited) throws ClassInformationException {

        // Local methods come first, followed by those of the whole base chain. That order gives
        // local definitions priority in getMethodInformationOrNull.
        List<MethodInformation> mis = new ArrayList<MethodInformation>(methodInformations);

        if (inherited) {
            ClassInformation classInformation = this;
            int baseClassId = classInformation.getBaseClassId();
            if (baseClassId != 0) {
                classInformation = Ta.getClassInformationManagerImpl().getClassInformation(baseClassId);
                mis.addAll(classInformation.getMethodInformations());
            }
        }

        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer strb = new StringBuffer("");
            PrintArrayList.print(strb, mis);
            LOGGER.debug("<<getMethodInformations(), returning = " + strb.toString());
        }

        return (ArrayList) mis;
    }

    /**
     * Add a <code>RelInformation</code> to the <code>relInformations</code> of this <code>ClassInformation</code>.
     *
     * @param relInformation the <code>RelInformation</code> to add
     * @throws ClassInformationException if the relationship is already defined on this class
     */
    public void addRelInformation(RelInformation relInformation) throws ClassInformationException {

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<addRelInformation(RelInformation relInformation = " + relInformation.toString() + ")");

        // Relationship names are lower-cased, so names that differ only in case count as
        // duplicates.
        String relKey = relInformation.getName().toLowerCase();

        if (!relInformations.containsKey(relKey)) {
            relInformations.put(relKey, relInformation);
        } else {
            String extraInfo =
                "Exception when trying to add already existant RelInformation " + relInformation.toString();
            // getName() and name both refer to this class's name, so the relationship's own name
            // appears only in extraInfo.
            Object[] info = {getName(), name, extraInfo};
            LocalizedMessage localizedMessage = new LocalizedMessage("CLSINFO_REL_ALREADY_IN_CLASSINFO", info);
            throw new ClassInformationException(localizedMessage);
        }
    }

    /**
     * Query if this <code>ClassInformation</code> or its base <code>ClassInformation</code> instances have a
     * <code>RelInformation</code> matching the name supplied as an argument.
     *
     * @param name      the name used to find the <code>RelInformation</code> object.
     * @return <code>true</code> if a <code>RelInformation</code> can be found in
     *         in this or base instances of <code>ClassInformation</code>.
     */
    public boolean hasRelInfo(String name) {
        return hasRelInfo(name, true);
    }

    public boolean hasRelInfo(String name, boolean inherited) {
        return getRelInformationOrNull(name, inherited) != null;
    }

    public RelInformation getRelInformationOrNull(String name, boolean inherited) {
        // Relationship lookup lower-cases the name to match how addRelInformation stores keys.
        if (relInformations.containsKey(name.toLowerCase())) {
            if (LOGGER.isEnabledFor(Level.INFO))
                LOGGER.info("<<getRelInformationOrNull(String name = " + name + ", boolean inherited = " + inherited
                    + "), return = " + relInformations.get(name.toLowerCase()).toString());

            return relInformations.get(name.toLowerCase());

        } else {
            if (inherited) {
                // getBaseClassInformation returns null at the root class, which is the class whose
                // base id is 0. That ends the recursion.
                ClassInformation baseClassInfo = getBaseClassInformation();

                if (baseClassInfo != null) {
                    return baseClassInfo.getRelInformationOrNull(name, inherited);
                }
            }
        }
        return null;
    }

    /**
     * Get the named <code>RelInformation</code> matching the name supplied as an argument. This will search inherited base-class <code>ClassInformation</code>
     * objects.
     *
     * @param name the name used to find the <code>RelInformation</code> object.
     * @return the relInformation matching the name.
     * @throws ClassInformationException if no match is found.
     */
    public RelInformation getRelInformation(String name) throws ClassInformationException {
        return getRelInformation(name, true);
    }

    public RelInformation getRelInformation(String name, boolean inherited) throws ClassInformationException {
        RelInformation relInformation = getRelInformationOrNull(name, inherited);
        if (relInformation != null)
            return relInformation;

        Object[] args = {name, getClassId(), getClassName()};
        LocalizedMessage localizedMessage = new LocalizedMessage(CLSINFO_RELINFO_NOTFOUND, args);
        throw new ClassInformationException(localizedMessage);
    }

    /**
     * Get the list of all <code>RelInformations</code> contained in this <code>ClassInformation</code>. This will include inherited relationships.
     *
     * @return a list of the <code>RelInformation</code> objects that are part of this <code>ClassInformation</code>.
     * @throws ClassInformationException if an error occurs.
     */
    @Override
    public List<RelInformation> getRelInformations() throws ClassInformationException {
        return getRelInformations(true);
    }

    /**
     * Get the list of all <code>RelInformations</code> contained in this <code>ClassInformation</code>. See the <code>inherited</code> parameter as to whether these
     * are inherited relationships.
     *
     * @param inherited when true, this will include the relationships inherited from <code>ClassInformation</code> instances of the base objects.
     * @return a sorted list of the <code>RelInformation</code> objects that are part of this <code>ClassInformation</code>.
     * @throws ClassInformationException if an error occurs.
     */
    @Override
    public List<RelInformation> getRelInformations(boolean inherited) throws ClassInformationException {

        ArrayList<RelInformation> rels = new ArrayList<RelInformation>(relInformations.values());

        if (inherited) {

            ClassInformation baseClassInfo = getBaseClassInformation();

            if (baseClassInfo != null) {
                rels.addAll(baseClassInfo.getRelInformations(inherited));
            }
        }

        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer strb = new StringBuffer("");
            PrintArrayList.print(strb, rels);
            LOGGER.debug("<<getRelInformations(), returning = " + strb.toString());
        }

        // Return the relationships in their natural sort order.
        RelInformation[] relArray = rels.toArray(new RelInformation[0]);
        Arrays.sort(relArray);
        return new ArrayList<RelInformation>(Arrays.asList(relArray));
    }

    public String getRelDisplayName(String relName) throws ClassInformationException {

        RelInformation rel = getRelInformationOrNull(relName, true);
        if (rel == null) {
            Object[] info = {relName, getName()};
            LocalizedMessage localizedMessage = new LocalizedMessage("CLSINFO_INVALID_REL_NAME", info);
            throw new ClassInformationException(localizedMessage);
        }

        String result = rel.getDisplayName();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("<<getRelDisplayName(String relName = " + relName + "), returning = " + result);
        }
        return result;
    }

    public void addEnumInformation(String name) throws ClassInformationException {

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<addEnumInformation(String name = " + name + ")");

        // The duplicate check covers enum information inherited from base classes, matched by Java
        // code name ignoring case.
        if (getEnumInformation(name) == null) {
            int classId = boProperties.getClassId();
            enumInformations.add(new EnumAttributeInformation(name, classId));
        } else {
            String extraInfo = "Exception when trying to add existant EnumInformation " + name;
            Object[] info = {name, getName(), extraInfo};
            LocalizedMessage localizedMessage = new LocalizedMessage("CLSINFO_ENUM_ALREADY_IN_CLASSINFO", info);
            throw new ClassInformationException(localizedMessage);
        }
    }

    public void addEnumInformation(EnumAttributeInformation enumInformation) throws ClassInformationException {

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<addEnumInformation(EnumAttributeInformation enumInformation= " + enumInformation + ")");

        if (!enumInformations.contains(enumInformation)) {
            enumInformations.add(enumInformation);
        } else {
            String extraInfo =
                "Exception when trying to add non existant EnumInformation " + enumInformation.toString();
            Object[] info = {enumInformation.getName(), getName(), extraInfo};
            LocalizedMessage localizedMessage = new LocalizedMessage("CLSINFO_ENUM_ALREADY_IN_CLASSINFO", info);
            throw new ClassInformationException(localizedMessage);
        }
    }


    void removeEnumInformation(String name) throws ClassInformationException {

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<removeEnumInformation(String name = " + name + ")");

        // The lookup includes base classes, so a name found only on a base class is not removed
        // from this class's list.
        EnumAttributeInformation ei = getEnumInformation(name);
        if (ei != null) {
            enumInformations.remove(ei);
        } else {
            String extraInfo = "Exception when removing non existant EnumInformation " + name;
            Object[] info = {getName(), name, extraInfo};
            LocalizedMessage localizedMessage = new LocalizedMessage("CLSINFO_NO_ENUM", info);
            throw new ClassInformationException(localizedMessage);
        }
    }

    public EnumAttributeInformation getEnumInformation(String name) throws ClassInformationException {
        return getEnumInformation(name, true);
    }

    public EnumAttributeInformation getEnumInformation(String name, boolean inherited)
        throws ClassInformationException {

        List<EnumAttributeInformation> eais = null;
        EnumAttributeInformation eai = null;

        // With inherited false, the live local list is iterated and not a copy. It must not change
        // while the loop runs.
        if (!inherited)
            eais = enumInformations;
        else
            eais = getEnumInformations();

        for (int i = 0; i < eais.size(); i++) {
            eai = eais.get(i);
            if (eai.getJavaCodeName().equalsIgnoreCase(name)) {

                if (LOGGER.isEnabledFor(Level.INFO))
                    LOGGER.info("<<getEnumInformation(String name = " + name + ", boolean inherited = " + inherited
                        + "), return = " + eai.toString());

                return eai;
            }
        }
        return null;
    }


    /**
     * Method to get enum information.
     *
     * @return collection of enum attributes
     */
    public ArrayList getEnumInformations() throws ClassInformationException {

        return getEnumInformations(true);

    }

    /**
     * Method to get enum information.
     *
     * @param inherited if true then returned inherited enum info otherwise just this classes
     * @return collection of enums
     */
    public ArrayList getEnumInformations(boolean inherited) throws ClassInformationException {

        return getEnumInformations(inherited, false);
    }

    /**
     * Method to get enum information.
     *
     * @param inherited           if true then returned inherited enum info otherwise just this classes
     * @param extensionEnumAttribs if true then enum info from extensions will be returned
     * @return collection of enums
     */
    public ArrayList getEnumInformations(boolean inherited, boolean extensionEnumAttribs)
        throws ClassInformationException {

        List<EnumAttributeInformation> eis = new ArrayList<EnumAttributeInformation>(enumInformations);

        if (inherited) {

            ClassInformation classInformation = this;
            int baseClassId = classInformation.getBaseClassId();
            if (baseClassId != 0) {
                classInformation = Ta.getClassInformationManagerImpl().getClassInformation(baseClassId);
                // Calling the no-argument form makes the base class include its whole chain.
                // Extension enums are gathered separately below.
                eis.addAll(classInformation.getEnumInformations());
            }
        }

        if (extensionEnumAttribs) {
            // Every extension entry is cast to AttributeInformation, so each one stored in
            // extensionInformations must be of that type when extension enums are requested.
            List extensionsInfo = getExtensionInformations(inherited);
            int extensionsInfoSize = extensionsInfo.size();
            for (int i = 0; i < extensionsInfoSize; ++i) {
                AttributeInformation extensionInfo = (AttributeInformation) extensionsInfo.get(i);
                // Only extensions of the enumeration data type are included.
                if (extensionInfo.getType().getType() == TypeInformation.ENUM) {
                    EnumAttributeInformation enumInfo = (EnumAttributeInformation) extensionInfo;
                    eis.add(enumInfo);
                }
            }
        }

        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer strb = new StringBuffer("");
            PrintArrayList.print(strb, eis);
            LOGGER.debug("<<getEnumInformations(boolean inherited=" + inherited + ", boolean extensions="
                + extensionEnumAttribs + "), returning = " + strb.toString());
        }

        return (ArrayList) eis;

    }

    public ArrayList getAllAttributeInformations() throws ClassInformationException {

        ClassAttributeInformationOptions.ClassAttributeInformationOptionsBuilder builder =
            new ClassAttributeInformationOptions.ClassAttributeInformationOptionsBuilder();

        builder.inheritedAttributes(true);
        builder.enumAttributes(true);
        builder.extensionAttributes(true);
        builder.rels(true);
        builder.explicitCopyLiveAttributes(false);

        return Lists.newArrayList(getAllAttributeInformations(builder.build()));

    }

    /**
     * Method to get all attributes without the explicit copy live attributes.
     *
     * @param inherited indicates whether to include inherited attributes or not.
     * @param enums     indicates whether to include enum information or not.
     * @param ext       indicates whether to include extension information or not.
     * @param rels      indicates whether to include rel information or not.
     * @return list of attribute information.
     * @see ClassInformation#getAllAttributeInformations(ClassAttributeInformationOptions)
     */
    public ArrayList getAllAttributeInformations(boolean inherited, boolean enums, boolean ext, boolean rels)
        throws ClassInformationException {

        ClassAttributeInformationOptions.ClassAttributeInformationOptionsBuilder builder =
            new ClassAttributeInformationOptions.ClassAttributeInformationOptionsBuilder();

        builder.inheritedAttributes(inherited);
        builder.enumAttributes(enums);
        builder.extensionAttributes(ext);
        builder.rels(rels);
        builder.explicitCopyLiveAttributes(false);

        return Lists.newArrayList(getAllAttributeInformations(builder.build()));
    }

    /**
     * <p>Method to get all attributes</p>
     *
     * @param opts - options to use
     * @return attributes in a collection
     */
    public Collection<CommonAttributeInformation> getAllAttributeInformations(ClassAttributeInformationOptions opts) {

        Collection<CommonAttributeInformation> attributes = Lists.newArrayList();

        if (opts.hasInheritedAttributes()) {

            ClassInformation classInformation = this;
            ClassInformationManager cim = Ta.getClassInformationManagerImpl();

            while (true) {

                // The loop walks from this class up to the root, which is the class whose base id
                // is 0. This class's own attributes come first, then each ancestor's in turn.
                attributes.addAll(classInformation.getAllThisClassAttributeInformations(opts.hasEnumAttributes(),
                                                                                       opts.hasExtensionAttributes(),
                                                                                       opts.hasRels()));

                int baseId = classInformation.getBaseClassId();
                if (baseId == 0)
                    break;

                classInformation = cim.getClassInformation(baseId);
            }

            // The @CopyLive fields are added only along with inherited attributes. With inherited
            // false, the explicitCopyLive option has no effect.
            if (opts.hasExplicitCopyLiveAttributes()) {
                attributes.addAll(ANNOTATED_COPYLIVE_FIELDS.values());
            }
        } else {
            // Without inheritance, only this class's own attributes are returned, plus the enum,
            // extension and relationship entries that were asked for.
            attributes = getAllThisClassAttributeInformations(opts.hasEnumAttributes(), opts
                .hasExtensionAttributes(), opts.hasRels());
        }

        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer sbrt = new StringBuffer("");
            PrintArrayList.print(sbrt, attributes);
            StringBuilder message = new StringBuilder("<<getAllAttributeInformations(boolean inherited = ");
            message.append(opts.hasInheritedAttributes());
            message.append(", boolean enums = ");
            message.append(opts.hasEnumAttributes());
            message.append(", boolean ext = ");
            message.append(opts.hasExtensionAttributes());
            message.append(", boolean rels = ");
            message.append(opts.hasRels());
            message.append(", boolean explicit copy live attributes = ");
            message.append(opts.hasExplicitCopyLiveAttributes());
            message.append("), returning = ");
            message.append(sbrt.toString());
            LOGGER.debug(message.toString());
        }

        return attributes;
    }


    /**
     * Method to get inherited attribute information include extensions enums and rel info.
     *
     * @param enums indicates whether to include enum information or not.
     * @param ext   indicates whether to include extension information or not.
     * @param rels  indicates whether to include rel information or not.
     * @return set of attribute information.
     */
    public List getAllInheritedAttribueInformations(boolean enums, boolean ext, boolean rels)
        throws ClassInformationException {

        List attributes = new ArrayList();

        int baseClassId = getBaseClassId();
        if (baseClassId != 0) {
            Ta.getInstance();
            ClassInformation classInformation =
                Ta.getClassInformationManagerImpl().getClassInformation(baseClassId);
            // The result is the base class's full set of attributes, including its ancestors'. For
            // a root class it is an empty list.
            attributes = classInformation.getAllAttributeInformations(true, enums, ext, rels);
        }

        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer strb = new StringBuffer("");
            PrintArrayList.print(strb, attributes);
            LOGGER.debug("<<getExtensionInformations(), returning = " + strb.toString());
        }

        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer strb = new StringBuffer("");
            PrintArrayList.print(strb, attributes);
            LOGGER.debug("<<getAllInheritedAttribueInformations(boolean enums = " + enums + ", boolean ext = "
                + ext + ", boolean rels = " + rels + "), returning = " + strb.toString());
        }

        return attributes;
    }

    /**
     * Method to get all attribute information for this BO class - NOT inherited parents.
     *
     * @param enums indicates whether to include enum information or not.
     * @param ext   indicates whether to include extension information or not.
     * @param rels  indicates whether to include rel information or not.
     * @return set of attribute information.
     */
    private Collection<CommonAttributeInformation> getAllThisClassAttributeInformations(boolean enums,
        boolean ext,
        boolean rels) {

        Collection<CommonAttributeInformation> allAttributeInfos = Lists.newArrayList();

        allAttributeInfos.addAll(attributeInformations.values());

        if (ext)
            allAttributeInfos.addAll(extensionInformations.values());
        if (rels)
            allAttributeInfos.addAll(relInformations.values());
        if (enums)
            allAttributeInfos.addAll(enumInformations);

        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer strb = new StringBuffer("");
            PrintArrayList.print(strb, allAttributeInfos);
            LOGGER.debug("<<getAllThisAttributeInformations( boolean enums = " + enums + ", boolean ext = " + ext
                + ", boolean rels = " + rels + "), returning = " + strb.toString());
        }

        return allAttributeInfos;
    }


    public Map getFields(TaBusinessEntity bo) throws ClassInformationException {

        // Only a BO whose class id equals this class id may read the cached fields. Otherwise one
        // class's declared fields would be cached for, and returned to, another class.
        if (bo.getClassId() != getClassId()) {
            String extraInfo =
                "Exception when getting fields on a BO " + bo + " that is not this Bo " + toString();
            Object[] info = {getClassId(), bo.getClassId(), extraInfo};

            throw new ClassInformationException(new LocalizedMessage("CLSINFO_FIELDS", info));
        }

        // The fields map is built once per ClassInformation, from the first matching BO passed in.
        // It uses double-checked locking: this unsynchronized null test is cheap, and
        // initialiseFields repeats the test under the lock. The volatile declaration makes the
        // published map visible to other threads.
        if (fields == null) {
            initialiseFields(bo);
        }

        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer strb = new StringBuffer("");
            PrintArrayList.print(strb, fields);
            LOGGER.debug("<<getFields(TaBusinessEntity bo = " + bo.toString() + "), returning = "
                + strb.toString());
        }

        return fields;
    }

    /**
     * Perform synchronized initialisation of helper fields cache map to avoid object creation all the time.
     *
     * @param bo business object to initialise for
     */
    private synchronized void initialiseFields(TaBusinessEntity bo) {

        // This second null check is needed because two threads can both pass the unsynchronized
        // check in getFields. Only the first one to take the lock builds the map.
        if (fields == null) {
            fields = BusinessEntityInternal.getDeclaredFields(BusinessEntityInternal.getBoImpl(bo));
        }

    }

    public Field getField(TaBusinessEntity bo, String name) throws ClassInformationException {

        // The lookup uses the key exactly as given and is case-sensitive, unlike the attribute
        // maps.
        Field field = (Field) getFields(bo).get(name);

        if (field == null) {
            String extraInfo =
                "Exception when getting fields on a BO " + bo + " that is not this Bo " + toString();
            Object[] info = {name, bo.getOid(), extraInfo};
            throw new ClassInformationException(new LocalizedMessage("CLSINFO_NO_FIELD", info));
        }

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getField(TaBusinessEntity bo  = " + bo.toString() + ", String name = " + name
                + "), return = " + field);

        return field;
    }

    /*
     * Following methods are to do with inheritance.
     */
    /*
      * Insert an immediate derivation of this class.
      */
    public void insertImmediateDerived(Integer derivedId) {

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<insertImmediateDerived(Integer derviedId = " + derivedId + ")");

        // Each id is kept only once. An id that is new as an immediate derivation is also added to
        // allDerived, so allDerived always contains every immediate id.
        if (!immediateDerived.contains(derivedId)) {
            immediateDerived.add(derivedId);
            insertAllDerived(derivedId);
        }
    }

    /*
      * Insert a derivation of this class.
      */
    public void insertAllDerived(Integer derivedId) {

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<insertAllDerived(Integer derviedId = " + derivedId + ")");

        if (!allDerived.contains(derivedId)) {
            allDerived.add(derivedId);
        }
    }

    /*
      * Get immediate derivations of this class.
      */
    public ArrayList getImmediateDerived() throws ClassInformationException {
        ClassInformationManagerImpl cim = Ta.getClassInformationManagerImpl();
        // The derived lists are filled by the manager's inheritance processing, which runs here
        // first if it has not run yet. The result is a clone, so callers cannot change the
        // internal list.
        if (!cim.isInheritenceProcessed()) {
            cim.processInheritence();
        }

        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer strb = new StringBuffer("");
            // The list is cloned before printing, so the log shows the same snapshot that is
            // returned.
            PrintArrayList.print(strb, (Collection) ((ArrayList) immediateDerived).clone());
            LOGGER.debug("<<getImmediateDerived(), returning = " + strb.toString());
        }

        return (ArrayList) ((ArrayList) immediateDerived).clone();
    }

    /*
      * Get all derivations of this class.
      */
    public ArrayList getAllDerived() throws ClassInformationException {

        // Like getImmediateDerived, this triggers inheritance processing if needed and returns a
        // copy of the list.
        ClassInformationManagerImpl cim = Ta.getClassInformationManagerImpl();

        if (!cim.isInheritenceProcessed()) {
            cim.processInheritence();
        }

        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer strb = new StringBuffer("");
            PrintArrayList.print(strb, (Collection) ((ArrayList) allDerived).clone());
            LOGGER.debug("<<getAllDerived(), returning = " + strb.toString());
        }

        return (ArrayList) ((ArrayList) allDerived).clone();
    }

    /*
      * Get the ClassInformation of the base class of this one.
      */
    private ClassInformation getBaseClassInformation() throws ClassInformationException {

        int baseId = getBaseClassId();
        if (baseId != 0) {
            ClassInformationManager cim = Ta.getClassInformationManagerImpl();
            if (LOGGER.isEnabledFor(Level.INFO))
                LOGGER.info("<<getBaseClassInformation(), return = "
                    + cim.getClassInformation(baseId).toString());

            return cim.getClassInformation(baseId);
        } else {
            return null;
        }
    }

    /**
     * This returns the BO Properties for these classInformations.
     */
    @Override
    public BoProperties getBoProperties() {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getBoProperties(), return = " + boProperties.toString());

        return this.boProperties;
    }

    /*
      * This allows the file-name the BO source is maintained in to be set.
      */
    public void setFileName(String newFileName) {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<setFileName(String fileName = " + newFileName + ")");

        this.fileName = newFileName;
    }

    /*
      * This returns the file-name where the BO source is maintained.
      */
    public String getFileName() {
        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<getFileName(), return = " + fileName);

        return this.fileName;
    }

    public void addBoProperties(BoProperties boProperties) throws ConfigurationException {

        if (LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<addBoProperties(BoProperties boProperties = " + boProperties.toString() + ")");

        // Replacing existing properties is allowed; it only logs a warning. The new instance fully
        // replaces the old one.
        if (this.boProperties != null && LOGGER.isEnabledFor(Level.WARN)) {
            String warnInfo =
                "Overwriting existing boProperties with new boProperties:\nEXISTING:\n"
                    + this.boProperties + "\n\nNEW BOPROPERTIES:\n" + boProperties;
            LOGGER.warn(warnInfo);
        }
        this.boProperties = boProperties;
    }

    public String getXmlns() {
        return xmlns;
    }

    public String getXmlnsXsi() {
        return xmlnsXsi;
    }

    public String getXsiSchemaLocation() {
        return xsiSchemaLocation;
    }

    public void setXmlns(String namespace) {
        xmlns = namespace;
    }

    public void setXmlnsXsi(String xsi) {
        xmlnsXsi = xsi;
    }

    public void setXsiSchemaLocation(String schemaLocation) {
        xsiSchemaLocation = schemaLocation;
    }

    /*
      * Get a check-sum string.
      * The check sum is the full set of meta data with no extra stuff added.
      */
    public String checkSumString() {
        // The checksum text is built from this class's metadata in a fixed order. Changing the
        // order, the labels or the sources changes the resulting string for every class. Line
        // endings follow the platform separator.
        String sep = System.getProperty("line.separator");

        // first process inheritance if not done already
        ClassInformationManagerImpl cim = Ta.getClassInformationManagerImpl();
        // Inheritance must be processed first, so the derived lists included below are complete.
        if (!cim.isInheritenceProcessed()) {
            cim.processInheritence();
        }

        // Print the fields one-by-one.
        StringBuffer strb = new StringBuffer();
        strb.append("name = ").append(super.getName()).append(sep);
        strb.append("className = ").append(getClassName()).append(sep);
        strb.append("parentClassId = ").append(boProperties.getParentClassId()).append(sep);
        strb.append("classId = ").append(boProperties.getClassId()).append(sep);
        strb.append("uuid = ").append(boProperties.getUuid()).append(sep);
        strb.append("factoryUuid = ").append(boProperties.getFactoryUuid()).append(sep);
        strb.append("exported = ").append(boProperties.getExported()).append(sep);
        strb.append("tableName = ").append(boProperties.getTableName()).append(sep);
        strb.append("columnName = ").append(boProperties.getColumnName()).append(sep);
        strb.append("packageName = ").append(boProperties.getPackageName()).append(sep);
        strb.append("persistent = ").append(boProperties.getPersistentAsString()).append(sep);
        strb.append("parentClassInheritance = ")
            .append(boProperties.getParentClassInheritanceAsString())
            .append(sep);
        strb.append("oleExported = ").append(boProperties.getOleExportedAsString()).append(sep);
        strb.append("version = ").append(boProperties.getVersion()).append(sep);
        strb.append("description = ").append(boProperties.getDescription()).append(sep);
        strb.append("metadata = ").append(boProperties.getMetaDataAsString()).append(sep);
        strb.append("attributeInformations: ").append(sep);
        PrintArrayList.print(strb, attributeInformations, true);
        strb.append("extensions: ").append(sep);
        // Extensions include inherited ones, but relationships use getRelInformations(false) and
        // so are local only. This mix is part of the checksum's content.
        PrintArrayList.print(strb, getExtensionInformations(), true);
        strb.append("enumInformations: ").append(sep);
        PrintArrayList.print(strb, enumInformations, true);
        strb.append("relInformations: ").append(sep);
        PrintArrayList.print(strb, getRelInformations(false), true);
        strb.append("methodInformations: ").append(sep);
        PrintArrayList.print(strb, methodInformations, true);

        strb.append("immediateDerived: ").append(sep);
        PrintArrayList.print(strb, getImmediateDerived(), true);
        strb.append("allDerived: ").append(sep);
        PrintArrayList.print(strb, getAllDerived(), true);

        strb.append("xmlns = ").append(getXmlns()).append(sep);
        strb.append("xmlnsXsi = ").append(getXmlnsXsi()).append(sep);
        strb.append("xsiSchemaLocation = ").append(getXsiSchemaLocation()).append(sep);
        strb.append(sep);

        return strb.toString();
    }

    /*
      * Orders class informations by their class id.
      */
    @Override
    public int compareTo(Object other) {
        // Ordering is by class id, ascending.
        return this.getClassId() - ((ClassInformation) other).getClassId();
    }

    @Override
    public String toString() {
        String sep = System.getProperty("line.separator");
        StringBuffer strb = new StringBuffer(super.toString()).append(sep);
        strb.append("className = ").append(className).append(sep);
        strb.append("fileName = ").append(fileName).append(sep);
        strb.append("fields: ").append(sep);
        PrintArrayList.print(strb, fields);
        strb.append("attributeInformations: ").append(sep);
        PrintArrayList.print(strb, attributeInformations);
        strb.append("extensions: ").append(sep);
        PrintArrayList.print(strb, extensionInformations);
        strb.append("enumInformations: ").append(sep);
        PrintArrayList.print(strb, enumInformations);
        strb.append("relInformations: ").append(sep);
        PrintArrayList.print(strb, relInformations.values());
        strb.append("methodInformations: ").append(sep);
        PrintArrayList.print(strb, methodInformations);

        strb.append("immediateDerived: ").append(sep);
        PrintArrayList.print(strb, immediateDerived);
        strb.append("allDerived: ").append(sep);
        PrintArrayList.print(strb, allDerived);

        strb.append("boProperties = ").append(boProperties).append(sep);
        strb.append("xmlns = ").append(xmlns).append(sep);
        strb.append("xmlnsXsi = ").append(xmlnsXsi).append(sep);
        strb.append("xsiSchemaLocation = ").append(xsiSchemaLocation).append(sep);
        strb.append(sep);

        return strb.toString();
    }

    /**
     * The lookup is case-sensitive and uses the declared field name. This differs from the
     * upper-cased lookups used for ordinary attributes.
     */
    public static AttributeInformation getClassInformationFromExplicitCopyLiveAttributes(String key) {
        return ANNOTATED_COPYLIVE_FIELDS.get(key);
    }

    public boolean isBoxo() {
        return boxo;
    }

    public void setBoxo(boolean newBoxo) {
        boxo = newBoxo;
    }

    /*
     * This Comparator sorts class informations by descending number of derived classes,
     * so classes with more derivations come first.
     */
    public static class SortByCILeaf implements Comparator {
        /**
         * Classes with more derivations (all levels) come first. Pairs that are not both
         * ClassInformation compare as equal. Each comparison may trigger inheritance processing
         * through getAllDerived.
         */
        @Override
        public int compare(Object object1, Object object2) {
            int compare = 0;
            if (object1 instanceof ClassInformation && object2 instanceof ClassInformation) {
                ClassInformation ci1 = (ClassInformation) object1;
                ClassInformation ci2 = (ClassInformation) object2;
                int derived1 = ci1.getAllDerived().size();
                int derived2 = ci2.getAllDerived().size();
                compare = derived2 - derived1;
            }
            return compare;
        }

        public boolean equals(Object object1, Object object2) {

            boolean equals = false;

            if (object1 instanceof ClassInformation && object2 instanceof ClassInformation) {
                ClassInformation ci1 = (ClassInformation) object1;
                ClassInformation ci2 = (ClassInformation) object2;
                equals = ci1.equals(ci2);
            }
            return equals;
        }
    }

    /**
     * The package-private accessors below return the live internal collections, not copies.
     * Changes made through them affect this instance directly.
     */
    Map<String, AttributeInformation> getAttributeInformationMap() {
        return attributeInformations;
    }

    Map<TypeInformation, Set<AttributeInformation>> getAttributeInformationSetPerDataType() {
        return attributeInformationSetPerDataType;
    }

    Map<String, CommonAttributeInformation> getExtensionInformationsMap() {
        return extensionInformations;
    }

    Map<String, RelInformation> getRelInformationsMap() {
        return relInformations;
    }

    List<EnumAttributeInformation> getEnumInformationList() {
        return enumInformations;
    }

    List<MethodInformation> getMethodInformationsList() {
        return methodInformations;
    }

    List<Integer> getImmediateDerivedList() {
        return immediateDerived;
    }

    List<Integer> getAllDerivedList() {
        return allDerived;
    }

    Map<Object, Object> getFieldsMap() {
        return fields;
    }
}
