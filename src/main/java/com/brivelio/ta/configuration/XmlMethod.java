/*
 * Reads and writes one method description in the configuration XML, backed by a MethodInformation
 * held in configElement. While parsing, startTag copies the method element's attributes onto that
 * object, and each nested element is handed to a child XmlElement kept in currentElement. The
 * child is created through the resolver on the first nested start and receives further starts,
 * text and ends until its own closing tag. At that point its result (a parameter, a thrown
 * exception or a modifier) is added to the method and currentElement is cleared. toXml goes the
 * other way: it writes the attributes, then parameters, exceptions and modifiers as nested
 * elements, then the closing tag.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.MethodInformation;
import com.brivelio.ta.classinformation.ModifierInformation;
import com.brivelio.ta.classinformation.ParameterInformation;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.StringReplace;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class XmlMethod extends com.brivelio.ta.configuration.XmlElement
{	
	private static final Logger LOGGER = Logger.getLogger (LogUtils.loggerName(XmlMethod.class.getName()));
	/**
	 * Returned by getXmlTag and used to build both the opening and the closing tag in toXml.
	 */
	static final String XMLTAG = "method";
	
	public XmlMethod()
	{
		super();
		// Starts from an empty MethodInformation that startTag and endElement fill while parsing.
		configElement = new MethodInformation();
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<XmlMethod(), returning  this = " + this);}
	}

	public XmlMethod(MethodInformation methodInfo)
	{
		super();
		// Wraps an existing method so that toXml can write it out.
		configElement = methodInfo;
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<XmlMethod(MethodInformation methodInfo = " + methodInfo +
		 ")" + ", returning  this = " + this);}
	}

	@Override
	public void startElement(String name, Attributes attrs) 
		throws ConfigurationException
	{
		try
		{
			if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<startElement(String name = " + name + ", " +
			"Attributes attrs = " + attrs + ")");}
			super.startElement(name, attrs);
			
			IIdResolver resolver = this.getResolver();
			// A null currentElement means no nested element is open, so this start tag opens a new
			// child directly under the method; the resolver picks its class from the tag name and
			// its id from the attributes.
			if ( currentElement == null )
			{
				// Create a new XmlElement (a container of some sort) and
				// delegate...
				currentElement = resolver.createXmlElementWithId(resolver.getClass(name),
						resolver.getId(attrs), null);
	
				// The child gets its own start tag's attributes; later starts below it go through
				// the else branch.
				currentElement.startTag(attrs);
			}
			else
			{
				// Delegate further things...
				currentElement.startElement(name, attrs);
			}
		}
		catch (ConfigurationException ce)
		{
			// Logged and rethrown unchanged so the caller sees the original
			// ConfigurationException.
			if (LOGGER.isEnabledFor(Level.ERROR)) {LOGGER.info(ce.getLocalizedMessage(), ce);}
			throw ce;
		}
	}
	
	@Override
	public void startTag(Attributes attrs) 
			throws ConfigurationException
	{
		try
		{
			if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<startTag(" + "Attributes attrs = " + attrs + ")");}
			super.startTag(attrs);	
	
			MethodInformation m = this.getMethod();
			m.setName(attrs.getValue("name"));
			// exclude holds targets separated by semicolons; spaces are stripped before splitting,
			// so "a; b;a" becomes the set {a, b}: the HashSet drops duplicates and StringTokenizer
			// skips empty tokens such as the one in "a;;b". When the attribute is absent,
			// setExcludedTargets is not called.
			String excludeTargets = attrs.getValue("exclude");
			if (excludeTargets != null)
			{
				excludeTargets.toLowerCase();
				excludeTargets = StringReplace.replace(excludeTargets, " ", "");
				String noSpaces ="";
				StringTokenizer st = new StringTokenizer(excludeTargets, ";");
				Set targetSet = new HashSet();
				while (st.hasMoreTokens()) 
				{
					targetSet.add(st.nextToken());
				}
				m.setExcludedTargets(targetSet);
			}
			// The accesslevel text is turned into a modifier byte by ModifierInformation.
			m.setVisibility(ModifierInformation.getModifierAsByte(attrs.getValue("accesslevel")));
			String returntype = attrs.getValue("returntype");
			m.setReturnType(returntype);
			// The derived return type is only set when the attribute is present.
			String derivedtype = attrs.getValue("derivedReturnType");
			if (derivedtype != null)
			{
				m.setDerivedReturnType(derivedtype);
			}
			// asAttachment defaults to "false"; as with the other flags, new Boolean(String)
			// yields true only for "true" in any letter case, so classonly, remote, senddol and
			// abstract are false when absent.
			String useAttachment = attrs.getValue("asAttachment");
			if (useAttachment == null)
			{
				useAttachment = "false";
			}
			m.setAsAttachment(new Boolean(useAttachment));
			m.setStatic( new Boolean(attrs.getValue("classonly")) );
			// methodid must be present and a decimal integer, otherwise new Integer throws
			// NumberFormatException, which the ConfigurationException catch below does not handle.
			m.setMethodId( new Integer(attrs.getValue("methodid")) );
			m.setRemote( new Boolean(attrs.getValue("remote")) );
			m.setSendDol( new Boolean(attrs.getValue("senddol")) );
			// An empty or missing oleexported leaves the method's existing COM setting untouched.
			if(attrs.getValue("oleexported") != null && !attrs.getValue("oleexported").equals(""))
			{
				m.setComExported(attrs.getValue("oleexported") );
			}
			// passworkspace and description are handed over as raw strings and may be null.
			m.setPassWorkspace(attrs.getValue("passworkspace"));
			m.setDescription(attrs.getValue("description"));
			m.setAbstract( new Boolean(attrs.getValue("abstract")) );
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
		super.endElement(name);
		
		String extraInfo = "";
		try
		{
			// With no child open, the closing tag belongs to this method element itself.
			if ( currentElement == null )
			{
				// End our self...
				this.endTag();
			}
			else if ( currentElement.getXmlTag().compareTo(name) == 0)
			{
				// Delegate...
				currentElement.endTag();
	
				// Add whatever we created...
				if (currentElement instanceof XmlParameter)
				{
					// endElement may only throw SAXException, so the ClassInformationException is
					// turned into one whose message names the tag and this handler.
					XmlParameter xparameter = (XmlParameter)currentElement;
					
					// Pokka!!! For the last component we add to ourselves...
					try{
						this.getMethod().addParameterInformation(xparameter.getParameter());
					}
					catch (ClassInformationException e)
					{
						extraInfo = e.getLocalizedMessage() + ".  Exception while trying to end" +
							" element, name " + name + ", in XmlMethod = " + this;
						throw new SAXException(extraInfo);
					}
					
				}
				
				if (currentElement instanceof XmlThrows)
				{
					XmlThrows xthrows = (XmlThrows)currentElement;
					
					// Pokka!!! For the last component we add to ourselves...
					try{
						this.getMethod().addException(xthrows.getThrows());
					}
					catch (ClassNotFoundException e)
					{
						extraInfo = e.getLocalizedMessage() + ".  Exception while trying to end" +
							" element, name " + name + ", in XmlMethod = " + this;
						throw new SAXException(extraInfo);
					}
				}
				
				// Adding a modifier raises no checked exception, so no wrapping is needed.
				if (currentElement instanceof XmlModifier)
				{
					XmlModifier xmodifier = (XmlModifier)currentElement;
					this.getMethod().addModifier(xmodifier.getModifier());
				}
				
				// Clearing the child lets the next nested start tag create a fresh one.
				currentElement = null;
			}
			else
			{
				// Grab the subclass to handle it...
				currentElement.endElement(name);
			}
		}
		catch (ConfigurationException ce)
		{
			// The context string goes only to the log; the SAXException carries just the original
			// message.
			extraInfo = ce.getLocalizedMessage() + ".  Exception while trying to end" +
				" element, name " + name + ", in XmlMethod = " + this;
			if (LOGGER.isEnabledFor(Level.ERROR)) {LOGGER.info(extraInfo, ce);}
			throw new SAXException (ce.getMessage());
		}
	}
	
	@Override
	public void characters(char[] buf, int offset, int len)
	{
		// Text is forwarded only to an open child; text placed directly inside the method element
		// is dropped.
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<characters(char buf [] = " + buf + ", int offset = " + offset +
		 ", int len = " + len + ")");}
		
		// Belt and braces
		if ( currentElement != null )
		{
			currentElement.characters(buf, offset, len);
		}
	}
	
	@Override
	public String getXmlTag()
	{
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<getXmlTag(), return = " + XMLTAG);}
		return XMLTAG;
	}
	
	@Override
	public void toXml(OutputStreamWriter osw, int indent) throws ClassInformationException, ConfigurationException
	{
		try
		{
			if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<toXml(OutputStreamWriter osw = " + osw + 
			", int indent = " + indent + ")");}
			// Attribute lines are separated by the platform line separator.
			String newLine = System.getProperty("line.separator");
			
			MethodInformation m = this.getMethod();
			// Attributes sit one indent level deeper than the opening tag.
			String tabs = indent(indent + 1);
			String excludedTargets = "";
			// getExcludedTargets must not be null. With no targets the exclude attribute is left
			// out entirely; with {a, b} it becomes exclude="a;b" on its own line, in the set's
			// iteration order.
			int targets = m.getExcludedTargets().size();
			if (targets>0)
			{
				StringBuffer sb = new StringBuffer("");
				ArrayList targetList = new ArrayList(m.getExcludedTargets());
				for(int i=0;i<targets;i++)
				{
					if (i>0)
					{
						sb.append(";");
					}
					sb.append(((String)targetList.get(i)).toString());
				}
				excludedTargets = sb.toString();
				excludedTargets = tabs + "exclude=" + "\"" + excludedTargets + "\"" + newLine;
			}
			
			// Each attribute is written on its own line after the tag name.
			StringBuffer beginTag = new StringBuffer (
				"<" + getXmlTag() +
				newLine + tabs + nameToXml() + "\n" +
					excludedTargets +
				tabs + "accesslevel=" + "\"" + m.getVisibilityAsString() + "\"" + 
				newLine + tabs + "returntype=" + "\"" + wellForm(m.getReturnType())  + "\"" +
				newLine + tabs + "classonly=" + "\"" + new Boolean(m.isStatic()).toString() + "\"" +
				newLine + tabs + "methodid=" + "\"" + new Integer(m.getMethodId()).toString() + "\"" +
				newLine + tabs + "remote=" + "\"" + new Boolean(m.isRemote()).toString() + "\"" +
				newLine + tabs + "senddol=" + "\"" + new Boolean(m.isSenddol()).toString() + "\"" +
				newLine + tabs + "oleexported=" + "\"" + m.isComExportedAsString() + "\"" +
				newLine + tabs + "passworkspace=" + "\"" + m.getPassWorkspaceAsString() + "\"" +
				newLine + tabs + "abstract=" + "\"" + new Boolean(m.isAbstract()).toString() + "\""  +
				newLine + tabs + "description=" + "\"" + replaceSpecialCharacters(m.getDescription()) + "\"" + ">" + newLine);
			
			try
			{
				osw.write(indent(indent));
				osw.write(beginTag.toString());
			}
			catch (IOException e)
			{
				// Write failures become a ConfigurationException with the CFG_XML_WRITE_ERROR
				// message key.
				throw new ConfigurationException (e,
					new LocalizedMessage("CFG_XML_WRITE_ERROR", (e.getMessage())));
			}
	
			// Write all the parameters...
			List parameters = this.getMethod().getParameterInformations();
			// Parameters, then exceptions, then modifiers are written one level deeper, in list
			// order, each through a temporary wrapper's own toXml.
			for (int i=0; i<parameters.size(); i++)
			{
				ParameterInformation parameter = (ParameterInformation)parameters.get(i);
				XmlParameter xparameter = new XmlParameter(parameter);
				xparameter.toXml(osw, indent+1);
			}		
			
			// Write all the exceptions...
			List exceptions = this.getMethod().getExceptions();
			for (int i=0; i<exceptions.size(); i++)
			{
				String throwsexception = (String)exceptions.get(i);
				XmlThrows xthrows = new XmlThrows(throwsexception);
				xthrows.toXml(osw, indent+1);
			}	
			
			// Write all the modifiers...
			byte [] modifiers = this.getMethod().getModifiers();
			for (int i=0; i<modifiers.length; i++)
			{
				String modifier = ModifierInformation.getModifierAsString(modifiers[i]);
				// Modifiers whose string form is "default" produce no element.
				if (!modifier.equals("default"))
				{
					XmlModifier xmodifier = new XmlModifier(modifier);
					xmodifier.toXml(osw, indent+1);
				}
			}	
	
			StringBuffer endTag = new StringBuffer ("</" + getXmlTag() + ">" + "\n");
			try
			{
				osw.write(indent(indent));
				osw.write(endTag.toString());
			}
			catch (IOException e)
			{
				throw new ConfigurationException (e,
					new LocalizedMessage("CFG_XML_WRITE_ERROR", (e.getMessage())));
			}
		}
		catch (ConfigurationException ce)
		{
			if (LOGGER.isEnabledFor(Level.ERROR)) {LOGGER.info(ce.getLocalizedMessage(), ce);}
			throw ce;
		}
	}
		
	/**
	 * Both constructors store a MethodInformation in configElement, which this casts back.
	 */
	public MethodInformation getMethod()
	{
		if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info ("<<getMethod(), return = " + configElement);}
		return (MethodInformation)configElement;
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
