package com.brivelio.ta.xmlTypes.castor;

/**
 * A service entry (Service element): the kind of service it holds. Local is the one the
 * framework runs.
 */
public class BaseServiceType {
    /**
     * Local is the only kind held, so getChoiceValue returns this same field, which is null when
     * unset.
     */
    private BaseServiceInstance local;

    public BaseServiceInstance getLocal() { return local; }
    public void setLocal(BaseServiceInstance local) { this.local = local; }

    /** The service held, whichever kind it is. */
    public Object getChoiceValue() { return local; }
}
