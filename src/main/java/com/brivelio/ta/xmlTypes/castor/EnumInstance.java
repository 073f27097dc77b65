/*
 * A mutable bean for one enum value in its domain: its names, numeric ids, sort order, retired
 * flag, an optional validity window and a link to the names of its subsets. The primitive fields
 * read 0 or false when never set, so an unset id looks the same as id 0. The Date and subset
 * fields read null.
 */
package com.brivelio.ta.xmlTypes.castor;

import java.util.Date;

/**
 * One instance of an enum domain with its ids, order, retired flag, validity dates (absent for
 * none) and the subsets it belongs to.
 */
public class EnumInstance {
    private String enumName;
    private String domainName;
    private int domainId;
    /**
     * This is a long, wider than the int domain id, so a full id outside the int range still fits.
     */
    private long fullId;
    private int order;
    private boolean retired;
    /**
     * The Date is stored by reference, not copied, so changing the Date object that was passed in
     * also changes this instance's dates.
     */
    private Date startDate;
    private Date endDate;
    private EnumSubsets subsets;

    public String getEnumName() { return enumName; }
    public void setEnumName(String enumName) { this.enumName = enumName; }

    public String getDomainName() { return domainName; }
    public void setDomainName(String domainName) { this.domainName = domainName; }

    public int getDomainId() { return domainId; }
    public void setDomainId(int domainId) { this.domainId = domainId; }

    public long getFullId() { return fullId; }
    public void setFullId(long fullId) { this.fullId = fullId; }

    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }

    public boolean getRetired() { return retired; }
    public void setRetired(boolean retired) { this.retired = retired; }

    public Date getStartDate() { return startDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }

    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }

    public EnumSubsets getSubsets() { return subsets; }
    public void setSubsets(EnumSubsets subsets) { this.subsets = subsets; }
}
