package com.brivelio.ta.security.control;

import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX license file unmarshaller from XML to license objects 
 */
public class SaxLicenseUnmarshaller extends DefaultHandler
{
	static final Logger logger = Logger.getLogger(
            LogUtils.loggerName(SaxLicenseUnmarshaller.class.getName()));
	
	/**
	 * Holds the chain licenseInfo, then group, then the current component license. endElement
	 * relies on the group sitting directly under a license element.
	 */
	private Stack stack;
	private boolean isStackReadyForText = false;
	private Locator locator;

    private LicenseInfo licenseInfo;

    /**
     * Constructor
     */
    public SaxLicenseUnmarshaller()
    {
        super();
        // Every unmarshaller fills its own new LicenseInfo. An instance is meant for one parse,
        // because group fields are overwritten and components are appended.
        stack = new Stack();
        licenseInfo = new LicenseInfo();
        isStackReadyForText = false;
        
        if (logger.isInfoEnabled())
            logger.info("<<SaxLicenseUnmarshaller(), this=" + this);
    }

    /**
     * override debug method to give visibility to the state of the unmarshaller
     * @return String
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer(this.getClass().getName());

        sb.append(" isStackReadyForTest=" + this.isStackReadyForText);
        sb.append(" stack=" + this.stack);
        sb.append(" locator=" + this.locator);
        sb.append(" licenseInfo=" + this.licenseInfo);

        return sb.toString();
    }

    /**
     * getLicenseInfo return the license info found when unmarshalling
     * @return LicenseInfo the Licensing information
     */
    public LicenseInfo getLicenseInfo()
    {
        if (logger.isInfoEnabled())
            logger.info("<<getLicenseInfo(), return=" + licenseInfo);

        return licenseInfo;
    }

    /**
     * record the document locator for future reference
     * 
     * @param locator
     */
	@Override
	public void setDocumentLocator(Locator locator)
	{
		if (logger.isInfoEnabled())
			logger.info(">>setDocumentLocator()");

		this.locator = locator;
	}

    /**
     * Text processing - element text is not used, it is only logged
     */
	@Override
	public void characters(char[] data, int start, int length)
	{
		if (logger.isInfoEnabled())
			logger.info(
			   ">>characters(char[] data=" + data 
			       + " , int start= " + start 
			       + ", int length=" + length
                   + ")");
	}

	/**
	 * handle the end of an XML element. 
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if (logger.isInfoEnabled())
			logger.info(
			   ">>endElement(String uri=" + uri 
				   + " , String localName= " + localName 
				   + ", String qName=" + qName
                   + ")");
		
		isStackReadyForText = false;	
		
		// get object from top of stack
		Object elem = stack.pop();

		if (localName.equalsIgnoreCase("brivelio-license"))
		{}

		else if (localName.equalsIgnoreCase("license-group"))
		{}

		else if (localName.equalsIgnoreCase("license"))
		{
			// add license to license group, but license group is
			// second from top of stack now that license is popped off the
			// top
			((LicenseGroup) stack.peek()).addComponentLicense((ComponentLicense)elem);
		}
		else
			stack.push(elem);
	}

    /**
     * need to handle start of element
     */
	@Override
	public void startElement(
		String uri,
		String localName,
		String qName,
		Attributes attribs)
	{
		if (logger.isInfoEnabled())
			logger.info(
			   ">>startElement(String uri=" + uri 
			       + " , String localName= " + localName 
			       + ", String qName=" + qName
                   + ", Attributes attribs=" + attribs
                   + ")");
		
		isStackReadyForText = false;
				
		if (localName.equalsIgnoreCase("brivelio-license"))
		{
			// license object is already created. Place on stack
			stack.push(licenseInfo);
		}

		else if (localName.equalsIgnoreCase("license-group"))
		{
			// extract LicenseGroup object from licenseInfo and place on stack
			LicenseGroup licenseGroup = licenseInfo.getLicenseGroup();
			stack.push(licenseGroup);

            // The group object is pushed before its attributes are read. Every missing attribute
            // gets a default, so the setters always receive a non-null string.
            licenseGroup.setProduct(resolveAttrib(
                    uri,
                    "product",
                    attribs, 
                    "any"));

            licenseGroup.setLicensee(resolveAttrib(
                    uri,
                    "licensee",
                    attribs, "unknown"));

            licenseGroup.setNrUsers(resolveAttrib(
                    uri,
                    "users",
                    attribs, "0"));
			
            licenseGroup.setExpiration(resolveAttrib(
                    uri,
                    "expiration",
                    attribs, "never"));

            licenseGroup.setUserCreatedBy(resolveAttrib(
                    uri,
                    "user-created-by",
                    attribs, "unknown"));

            licenseGroup.setHostCreatedOn(resolveAttrib(
                    uri,
                    "host-created-on",
                    attribs, "unknown"));
            
            // A file with no creation-date attribute is stamped with today's date in the same
            // short format that toXmlString writes.
            String strCurrentDate  = LicenseUtils.getShortDateFormatter().format(
                    new DateTime().getTime());
            
            licenseGroup.setCreationDate(resolveAttrib(
                    uri,
                    "creation-date",
                    attribs, strCurrentDate));

            licenseGroup.setSignature(resolveAttrib(
                    uri,
                    "signature",
                    attribs, ""));
        }
        else if (localName.equalsIgnoreCase("license"))
        {
            // create license and place on stack
            ComponentLicense componentLicense = new ComponentLicense(licenseInfo.getLicenseGroup());
            stack.push(componentLicense);

            componentLicense.setName(resolveAttrib(
                    uri,
                    "component",
                    attribs, "unknown"));

            componentLicense.setExpiration(resolveAttrib(
                    uri,
                    "expiration",
                    attribs, "never"));

            componentLicense.setFeatures(resolveAttrib(
                    uri,
                    "features",
                    attribs, ""));

            componentLicense.setUnits(resolveAttrib(
                    uri,
                    "units",
                    attribs, "0"));

            componentLicense.setSignature(resolveAttrib(
                    uri,
                    "signature",
                    attribs, ""));
            
	    }
	}

	/**
	 * resolve one attribute value 
     * 
     * @param uri
	 * @param localName
	 * @param attribs
	 * @param defaultValue
	 * @return String the value of the attribute
	 */	
    private String resolveAttrib(
		String uri,
		String localName,
		Attributes attribs,
		String defaultValue)
	{
		if (logger.isInfoEnabled())
			logger.info(
			    ">>resolveAttrib(String uri=" + uri 
			        + " , String localName= " + localName 
			        + ", Attributes attribs=" + attribs
			        + ", String defaultValue=" + defaultValue
			        + ")");
		
		// The lookup uses the element's namespace uri together with the local name. An attribute
		// written with a different namespace is not found, and the default is returned instead.
		String value = attribs.getValue(uri, localName);
		return (value != null) ? value : defaultValue ;
	}
}
