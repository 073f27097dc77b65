package com.brivelio.ta.jmx.mbeans;

import java.lang.reflect.Constructor;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;

/**
 * Properly builds MBeanInfo instance for TA MBeans.
 *
 */
public abstract class TaMBeanDescription {

    /**
     * Constructs and returns MBeanInfo instance.
     *
     * @param theClass type that is MBean.
     * @param mBeanDescription MBean description.
     * @param constructorDescription MBean's constructor description.
     *
     * @return MBeanInfo instance.
     */
    public final MBeanInfo buildDynamicMBeanInfo(Class theClass, String mBeanDescription,
            String constructorDescription) {

        // Each part is built by an overridable hook, so subclasses change only the parts they need
        // and the MBeanInfo assembly stays fixed here.
        MBeanAttributeInfo[] dAttributes = getAttributeInfo();
        MBeanOperationInfo[] dOperations = getOperationInfo();
        MBeanConstructorInfo[] dConstructors = getConstructorInfo(theClass, constructorDescription);
        MBeanNotificationInfo[] dNofications = getNotificationsInfo(theClass);

        return new MBeanInfo(theClass.getName(),
                mBeanDescription,
                dAttributes,
                dConstructors,
                dOperations,
                dNofications);
    }

    /**
     * Gets list of all MBean attribute descriptors.
     *
     * @return List of all MBean attribute descriptors.
     */
    protected MBeanAttributeInfo[] getAttributeInfo() {
        // By default there are no attributes, so an empty array is returned rather than null.
        return new MBeanAttributeInfo[0];
    }

    /**
     * Gets list of all MBean operation descriptors.
     *
     * @return List of all MBean operation descriptors.
     */
    protected MBeanOperationInfo[] getOperationInfo() {
        // By default there are no operations; subclasses that expose operations override this.
        return new MBeanOperationInfo[0];
    }

    /**
     * Builds constructor descriptors for the MBean.
     *
     * @param theClass Type of MBean.
     * @param constructorDescription MBean's constructor description
     *
     * @return constructor descriptions.
     */
    protected MBeanConstructorInfo[] getConstructorInfo(Class theClass,
            String constructorDescription) {
        MBeanConstructorInfo[] dConstructors = new MBeanConstructorInfo[1];
        // getConstructors returns only public constructors, so a class with none makes the next
        // line throw ArrayIndexOutOfBoundsException.
        Constructor[] constructors = theClass.getConstructors();
        // Only the first public constructor is described, and the order of getConstructors is not
        // specified, so with several constructors the one chosen may vary.
        dConstructors[0] = new MBeanConstructorInfo(constructorDescription, constructors[0]);

        return dConstructors;
    }

    /**
     * Builds notifications description.
     *
     * @param theClass Type of MBean.
     *
     * @return notifications description.
     */
    protected MBeanNotificationInfo[] getNotificationsInfo(Class theClass) {
        // By default the MBean declares no notifications.
        return new MBeanNotificationInfo[0];
    }
}
