package com.brivelio.ta.datamove.imp.bomerge;

import com.brivelio.ta.bo.Oid;

/**
 * Wraps Oid with some data.<br>
 * Allows clients to understand what processing to do and whether read only,<br>
 * atts only update
 * 
 *
 */
public final class FindSurrogateResult {

	/** Surrogate BO Oid */
	private Oid surrogateOid;

	/** Minimal relationship update without attributes update */
	private boolean minimalRelUpdateNoAttsSurrogate = false;
	
	/**
	 * Null when built with the boolean-only constructor, so isAttsOnlyUpdate throws if such a
	 * result is ever given a non-null Oid path; with a null Oid it short-circuits first.
	 */
	private SurrogateType surrogateType;
	
	/** If true then no surrogate and dont import */
	private boolean notSurrogateAndDontImport = false;
	
    /**
     * Don't allow default constructor.
     */
    private FindSurrogateResult() {
         throw new UnsupportedOperationException("Cant call default constructor");
    }

	/**
	 * @param surrogateOid
	 * @param minimalRelUpdateNoAttsSurrogate if true then minimal relationship update without attributes update, else full update
	 */
	public FindSurrogateResult(Oid surrogateOid, boolean minimalRelUpdateNoAttsSurrogate) {
		this.surrogateOid = surrogateOid;
		this.minimalRelUpdateNoAttsSurrogate = minimalRelUpdateNoAttsSurrogate;
		// The boolean form can only produce the minimal-no-atts or full types, never
		// MINIMAL_REL_UPDATE_ATTS_UPDATE.
		if (minimalRelUpdateNoAttsSurrogate)
			surrogateType = SurrogateType.MINIMAL_REL_UPDATE_NO_ATTS_UPDATE;
		else
			surrogateType = SurrogateType.FULL_UPDATE;
			
	}

	/**
	 * @param surrogateOid
	 * @param surrogateType
	 */
	public FindSurrogateResult(Oid surrogateOid, SurrogateType surrogateType) {
		this.surrogateOid = surrogateOid;
		this.surrogateType = surrogateType;
		// The flag is kept consistent with the type, but forced false when there is no Oid.
		this.minimalRelUpdateNoAttsSurrogate = surrogateOid != null && surrogateType.equals(SurrogateType.MINIMAL_REL_UPDATE_NO_ATTS_UPDATE);			
	}

	/**
	 * @param notSurrogateAndDontCreate true if the import BO has no surrogate and must not be imported
	 */
	public FindSurrogateResult(boolean notSurrogateAndDontCreate) {
		// Leaves surrogateOid and surrogateType null; callers should check
		// isNotSurrogateAndDontImport first.
		this.notSurrogateAndDontImport = notSurrogateAndDontCreate;			
	}

	/**
	 * @return Returns the surrogateOid.
	 */
	public Oid getSurrogateOid() {
		return surrogateOid;
	}

	/** 
	 * @return true if not null surrogateOid
	 */
	public boolean isSurrogateBO() {
		return surrogateOid != null;
	}
	
	/**
	 * @return true if surrogateOid not null and minimal relationship update without attributes update
	 */
	public boolean isMinimalRelUpdateNoAttsSurrogate() {
		// A minimal update only applies to an actual surrogate, so a null Oid always gives false
		// whatever the flag says.
		return surrogateOid != null && minimalRelUpdateNoAttsSurrogate;
	}
	
	/**
	 * @return true if surrogate BO and only attributes to be updated. false if not surrogate or full update.
	 */
	public boolean isAttsOnlyUpdate() {
		return surrogateOid != null && surrogateType.equals(SurrogateType.MINIMAL_REL_UPDATE_ATTS_UPDATE);
	}
	
	/** If true then no surrogate and don't import the BO */
	public boolean isNotSurrogateAndDontImport() {
		return notSurrogateAndDontImport;
	}
	
	/**
	 * @return Returns the surrogateType.
	 */
	public SurrogateType getSurrogateType() {
		return surrogateType;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(this.getClass().getName());
		sb.append(" surrogateOid=" + surrogateOid);
		// Labelled readOnlySurrogate, but it prints the minimal-relationship-update flag.
		sb.append(", readOnlySurrogate=" + minimalRelUpdateNoAttsSurrogate);
		sb.append(", notSurrogateAndDontImport=" + notSurrogateAndDontImport);
		sb.append(", surrogateType=" + surrogateType);
		return sb.toString();
	}

	public enum SurrogateType {
		MINIMAL_REL_UPDATE_NO_ATTS_UPDATE,
		FULL_UPDATE,
		MINIMAL_REL_UPDATE_ATTS_UPDATE;
	}
}
