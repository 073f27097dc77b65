/*
 * Reads and writes the partitioninfo element of the configuration XML, backed by a Model held in
 * configElement. While parsing, every nested elementlink start tag records its neighbourhood and
 * numeric element id as an XmlElementLink on the model; no other nested tag is handled in this
 * class. When writing, toXml emits the opening tag with name and id, and then an elementlink for
 * each entry in three model lists: partition class information, enums and extensions. Each link is
 * built by resolving the entry to an XmlElement through the resolver, and the closing tag follows
 * the links.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class XmlModel extends com.brivelio.ta.configuration.XmlElement
{
	private static final Logger LOGGER = Logger.getLogger (LogUtils.loggerName(XmlModel.class.getName()));
	/**
	 * Used for both the opening and the closing tag in toXml.
	 */
	static final String XMLTAG = "partitioninfo";

	public XmlModel()
	{
		super();
		// Starts from an empty Model that parsing fills with element links.
		configElement = new Model();
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<XmlModel(), returning  this = " + this);}
	}
		
	public XmlModel(Model model)
	{
		super();
		configElement = model;
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<XmlModel(Model model = " + model + 
		"), returning  this = " + this);}
	}
	
	@Override
	public void startElement(String name, Attributes attrs)
			throws ConfigurationException
	{
		try 
		{
			if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<startElement(String name = " + name + ", " +
				"Attributes attrs = " + attrs + ")"); }
			super.startElement(name, attrs);
			
			// elementid must parse as an int; Integer.parseInt throws NumberFormatException on a
			// missing or non-numeric value, and the catch below does not handle it.
			if(name.compareTo("elementlink")==0) 
			{
				String elementId = attrs.getValue("elementid");
				String neighbourhood = attrs.getValue("neighbourhood");
				XmlElementLink link = new XmlElementLink(neighbourhood, Integer.parseInt(elementId));
				this.getModel().addElementLink(link);			
			}
		}
		catch (ConfigurationException ce)
		{
			if (LOGGER.isEnabledFor(Level.ERROR)) {LOGGER.info(ce.getLocalizedMessage(), ce);}
			throw ce;
		}
	}

	@Override
	public void endElement(String name) 
		throws SAXException
	{
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<endElement(String name = " + name + ")");}
		// This class never assigns currentElement itself; clearing it on every end tag ensures
		// text after a closed nested element is not forwarded.
		super.endElement(name);
		
		// Belt and braces for nested elements...
		currentElement = null;
	}
	
	@Override
	public String getXmlTag()
	{
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<getXmlTag(), return = " + XMLTAG);}
		return XMLTAG;
	}
	
	@Override
	public void characters(char[] buf, int offset, int len)
	{
		// Arrays.toString logs the whole buffer, not just the slice from offset for len
		// characters.
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<characters(char buf [] = " + Arrays.toString(buf) + ", int offset = " + offset +
		 ", int len = " + len + ")");}
		
		// Belt and braces
		if ( currentElement != null )
		{
			currentElement.characters(buf, offset, len);
		}
	}
	
	@Override
	public void toXml(OutputStreamWriter osw, int indent) throws ConfigurationException
	{
		try
		{
			if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<toXml(OutputStreamWriter osw = " + osw + ", " +
			"int indent = " + indent + ")");}
			// Name and id attributes share the opening tag's line.
			StringBuffer beginTag = new StringBuffer ("<" + getXmlTag() + " " + nameToXml() + " " + idToXml() + ">" + "\n"); 
			try
			{
				osw.write(indent(indent));
				osw.write(beginTag.toString());

				//handle the partition class informations
				partitionClassInformationToXml(osw, indent + 1);
							
				//handle the partition enums 
				partitionEnumsToXml(osw, indent + 1);		
				
				//handle the partition extensions 
				partitionExtensionsToXml(osw, indent + 1);		
				
				StringBuffer endTag = new StringBuffer ("</" + getXmlTag() + ">" + "\n");
				osw.write(indent(indent));
				osw.write(endTag.toString());
			}
			catch (IOException ioe)
			{
				// Any write failure, including one inside the helpers, becomes a
				// ConfigurationException with the CFG_XML_WRITE_ERROR key.
				throw new ConfigurationException (ioe,
					new LocalizedMessage("CFG_XML_WRITE_ERROR", (ioe.getMessage())));
			}		

		}
		catch (ConfigurationException ce)
		{
			if (LOGGER.isEnabledFor(Level.ERROR)) {LOGGER.info(ce.getLocalizedMessage(), ce);}
			throw ce;
		}
	}

	private void partitionClassInformationToXml(OutputStreamWriter osw, int indent)
		throws ConfigurationException
	{
		try
		{
			if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<partitionClassInformationToXml(OutputStreamWriter osw = " + osw +
			 ", int indent = " + indent + ")");}
			IIdResolver resolver = this.getResolver();
			List partitionClassInformationList = this.getModel().getPartitionClassInformationList();
			
			for( int pcl=0; pcl < partitionClassInformationList.size(); pcl++ )
			{
				// Entries must be ConfigurationElements. The resolver turns each one into an
				// XmlElement only to read its neighbourhood name and id, so only a link reference
				// is written here, not the element's own content.
				ConfigurationElement partitionClassInformation = (ConfigurationElement) partitionClassInformationList.get(pcl);
				
				XmlElement xmlElement = resolver.createXmlElementFromConfigurationElement(partitionClassInformation);
								
				XmlElementLink xmlElementLink = new XmlElementLink (
													xmlElement.getNeighbourhoodName(),
													xmlElement.getId()
									);
				
				xmlElementLink.toXml(osw, indent+1);			
			}
		}
		catch (ConfigurationException ce)
		{
			if (LOGGER.isEnabledFor(Level.ERROR)) {LOGGER.info(ce.getLocalizedMessage(), ce);}
			throw ce;
		}
	}
	
	private void partitionEnumsToXml(OutputStreamWriter osw, int indent)
	throws ConfigurationException
	{
		try
		{
			if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<partitionenumsToXml(OutputStreamWriter osw = " + osw +
			 ", int indent = " + indent + ")");}
			IIdResolver resolver = this.getResolver();
			List partitionEnumsList = this.getModel().getPartitionEnumsList();
			
			// Same link-writing pattern as for class information, over the model's enum list.
			for( int pcl=0; pcl < partitionEnumsList.size(); pcl++ )
			{
				ConfigurationElement partitionEnums = (ConfigurationElement) partitionEnumsList.get(pcl);
				
				XmlElement xmlElement = resolver.createXmlElementFromConfigurationElement(partitionEnums);
								
				XmlElementLink xmlElementLink = new XmlElementLink (
													xmlElement.getNeighbourhoodName(),
													xmlElement.getId()
									);
				
				xmlElementLink.toXml(osw, indent+1);			
			}
		}
		catch (ConfigurationException ce)
		{
			if (LOGGER.isEnabledFor(Level.ERROR)) {LOGGER.info(ce.getLocalizedMessage(), ce);}
			throw ce;
		}
	}
	
	private void partitionExtensionsToXml(OutputStreamWriter osw, int indent)
	throws ConfigurationException
	{
		try
		{
			if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<partitionExtensionsToXml(OutputStreamWriter osw = " + osw +
			 ", int indent = " + indent + ")");}
			IIdResolver resolver = this.getResolver();
			List partitionExtensionsList = this.getModel().getPartitionExtensionsList();
			
			// Same link-writing pattern, over the model's extension list.
			for( int pcl=0; pcl < partitionExtensionsList.size(); pcl++ )
			{
				ConfigurationElement partitionExtensions = (ConfigurationElement) partitionExtensionsList.get(pcl);
				
				XmlElement xmlElement = resolver.createXmlElementFromConfigurationElement(partitionExtensions);
								
				XmlElementLink xmlElementLink = new XmlElementLink (
													xmlElement.getNeighbourhoodName(),
													xmlElement.getId()
									);
				
				xmlElementLink.toXml(osw, indent+1);			
			}
		}
		catch (ConfigurationException ce)
		{
			if (LOGGER.isEnabledFor(Level.ERROR)) {LOGGER.info(ce.getLocalizedMessage(), ce);}
			throw ce;
		}
	}
	
	public Model getModel()
	{
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<getModel(), return = " + configElement);}
		// Both constructors store a Model in configElement, which this casts back.
		return (Model)configElement;
	}
	@Override
	public String toString() 
	{
		// Adds the tag name to the base class's text.
		StringBuffer sb = new StringBuffer( super.toString() );
        
        sb.append( "XMLTAG = " + XMLTAG + 
    		System.getProperty("line.separator") );
        
        return( sb.toString() );
	}
}
