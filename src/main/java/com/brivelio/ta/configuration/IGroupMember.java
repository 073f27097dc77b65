package com.brivelio.ta.configuration;

/**
 * This interface is used internally by the configuration component.
 * <code>Host</code> objects are members of groups 
 * within a <code>Neighbourhood</code>, (see <code>getMemberInAGroupErrorKey</code>), and each 
 * belong to one or more <code>Category</code> object 
 * (see <code>getNoCategoryErrorKey</code>).
 * 
 * This interface enables <code>MemberCollection</code>s
 * to hold members of a variety of types instead of just one type.
 * 
 * @see Host
 */

interface IGroupMember extends IName {

}
