package com.brivelio.ta.classinformation;

/**
 * This object is used to define an optional set of parameters to be used when accessing 
 * or loading attribute information for a class.
 * 
 */
public final class ClassAttributeInformationOptions {
	/**
	 * All fields are final and set only by the builder, so instances cannot change after they are
	 * built.
	 */
	private final boolean inheritedAttributes;  		 
	private final boolean enumAttributes;  
	private final boolean extensionAttributes;  
	private final boolean rels;  
	private final boolean explicitCopyLiveAttributes;  
	
	/**
	 * The values are copied from the builder when the object is built, so later changes to the
	 * builder do not affect an options object already built.
	 */
	private ClassAttributeInformationOptions(ClassAttributeInformationOptionsBuilder builder) {
		inheritedAttributes = builder.boolInheritedAttributes;
		enumAttributes = builder.boolEnumAttributes;
		extensionAttributes = builder.boolExtensionAttributes;
		rels = builder.boolRels;
		explicitCopyLiveAttributes = builder.boolExplicitCopyLiveAttributes;
	}

	/**
	 * Builder helper class
	 */
	public static class ClassAttributeInformationOptionsBuilder {
		/**
		 * Every option defaults to false, so build() on a new builder requests nothing extra.
		 */
		private boolean boolInheritedAttributes;  		 
		private boolean boolEnumAttributes;  
		private boolean boolExtensionAttributes;  
		private boolean boolRels;
		private boolean boolExplicitCopyLiveAttributes;

		/**
		 * @param inheritedAttributes indicates wether the attributes are inherited or not
		 * @return this builder
		 */
		public ClassAttributeInformationOptionsBuilder inheritedAttributes(boolean inheritedAttributes) {
			boolInheritedAttributes =  inheritedAttributes;
			return this;
		}

		/**
		 * @param enumAttributes indicate wether the attributes are enumerated or not
		 * @return this builder
		 */
		public ClassAttributeInformationOptionsBuilder enumAttributes(boolean enumAttributes) {
			boolEnumAttributes = enumAttributes;
			return this;
		}

		/**
		 * @param extensionAttributes indicates wether extension attributes are present or not
		 * @return this builder
		 */
		public ClassAttributeInformationOptionsBuilder extensionAttributes(boolean extensionAttributes) {
			boolExtensionAttributes =  extensionAttributes;
			return this;
		}

		/**
		 * @param rels indicates if rels objects are present or not
		 * @return this builder
		 */
		public ClassAttributeInformationOptionsBuilder rels(boolean rels) {
			boolRels = rels;
			return this;
		}

		/**
		 * @param explicitCopyLiveAttributes indicates wether explicit copy live attributes are present or not 
		 * @return this builder
		 */
		public ClassAttributeInformationOptionsBuilder explicitCopyLiveAttributes(boolean explicitCopyLiveAttributes) {
			boolExplicitCopyLiveAttributes = explicitCopyLiveAttributes;
			return this;
		}				
		
		/**
		 * After setting the parameters build the ClassAttributeInformationOptions object
		 * @return ClassAttributeInformationOptions
		 */
		public ClassAttributeInformationOptions build() {
			// Each call makes a new immutable object, so one builder can build several variants in
			// turn.
			return new ClassAttributeInformationOptions(this);
		}
	}

  
	/**
	 * @return if inherited attributes were requested
	 */
	public boolean hasInheritedAttributes() {
		return inheritedAttributes;  		 
	}  
	
	/**
	 * @return if enum attributes were requested
	 */
	public boolean hasEnumAttributes() {
		return enumAttributes;  		 
	}  
	
	/**
	 * @return if extension attributes were requested
	 */
	public boolean hasExtensionAttributes() {
		return extensionAttributes;  		 
	}  
	
	/**
	 * @return if rels attributes were requested
	 */
	public boolean hasRels() {
		return rels;  		 
	}  
	
	/**
	 * @return if explicit copy live attributes were requested
	 */
	public boolean hasExplicitCopyLiveAttributes() {
		return explicitCopyLiveAttributes;  		 
	}  
}
