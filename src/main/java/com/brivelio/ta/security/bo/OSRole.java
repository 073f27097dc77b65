/*
 * Declares a persistent role entity that takes all its state and behaviour from OSGroup. It
 * differs only in reporting its own class number, 1022, and its caption marks it as deprecated.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

@Entity
@UseDeprecatedNamingStrategy
@FKShortName("OSROLE")
@Published
@MetaData
@Caption(description = "Deprecated.  Role")
public class OSRole extends OSGroup {

    static final Logger STATS = Logger.getLogger(LogUtils.loggerNameStats(OSRole.class.getName()));

    public static final int CLASSID = 1022;

    @Transient
    static final long serialVersionUID = 6283600261417762170L;

    public OSRole() {
        super();
    }


    /**
     * Returns 1022 in place of whatever class number OSGroup reports, so roles can be told apart
     * from groups.
     */
    @Override
    public int getClassId() {
        return CLASSID;
    }

}
