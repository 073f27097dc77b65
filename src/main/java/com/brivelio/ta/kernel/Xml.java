/*
 * Wraps an XML string and compares instances by document content rather than by text. equals and
 * hashCode parse the text into a DOM with namespace awareness, CDATA coalescing and comment
 * removal, normalise it and serialise it with a transformer. Whitespace around line breaks is then
 * stripped, so texts that differ only in comments, CDATA sections or line layout compare equal.
 * isWellFormed checks the text separately with a SAX parse that discards every event.
 */
package com.brivelio.ta.kernel;

import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.xml.BrivelioDocumentBuilderFactory;
import com.brivelio.ta.xml.BrivelioSAXParserFactory;
import com.brivelio.ta.xml.BrivelioTransformerFactory;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class Xml implements Serializable {

	/**
	 * Used only to report parse or serialise failures inside assertEqualXmls.
	 */
	private static final Logger LOGGER = Logger.getLogger(Xml.class);
	
	/**
	 * The no-arg constructor sets this to an empty string, but the String constructor accepts
	 * null, so every method here handles both.
	 */
	private final String xmlData;
	
	
	 public Xml() {
	        this.xmlData = "";
	    }
	 
	 public Xml(String theXmlData){
		 xmlData = theXmlData;
	 }
	 
	 public String getXmlData() {
	        return xmlData;
	    }
	
	 @Override
	 public boolean equals(Object obj) {
	        if (obj instanceof Xml) {
	        	
	        	String strXml = ((Xml) obj).getXmlData();
	        	
	        	// Exactly one null side means unequal and two null sides mean equal. Otherwise a
	        	// parse failure in assertEqualXmls returns false, so two distinct instances with
	        	// the same malformed text are unequal.
	        	if ((strXml == null && xmlData!=null)||(strXml != null && xmlData==null)) {
	        		return false;
	        	} else if (strXml == null && xmlData==null){
	        		return true;
	        	}
	        	
	            
	            //First get over a "by reference" comparison and if haven't got a match, get a "by value" comparison
	            return super.equals(obj) || assertEqualXmls(strXml,xmlData);
	        } else {
	            return false;
	        }
	    }
	 
	 @Override
	 public int hashCode() {
	        if (xmlData == null) {
	        	return 0;
	        }
	        // Hash the same normalized form that equals compares; unparseable data equals only itself.
	        String canonical = canonicalXml(xmlData);
	        // Unparseable text hashes as raw text. Since such an instance equals only itself, this
	        // still gives equal objects equal hashes.
	        return canonical == null ? xmlData.hashCode() : canonical.hashCode();
	    }
	 
	 /**
	  * Must use the same factory settings and blank handling as assertEqualXmls; if the two drift
	  * apart, equal objects could hash differently.
	  */
	 private String canonicalXml(String xml) {
	        if (xml.trim().equals("")) {
	        	return "";
	        }
	        try {
	            DocumentBuilderFactory dbf = BrivelioDocumentBuilderFactory.newInstance();
	            dbf.setNamespaceAware(true);
	            dbf.setCoalescing(true);
	            dbf.setIgnoringElementContentWhitespace(true);
	            dbf.setIgnoringComments(true);
	            Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	            doc.normalizeDocument();
	            return convertDocumentToString(doc);
	        } catch (Exception ex) {
	            return null;
	        }
	    }
	 
	 /**
	  * Returns the raw text, which may be null.
	  */
	 @Override
	 public String toString() {
	        return xmlData;
	    }
	 
	 /**
	  * Null or empty data counts as well-formed without parsing. Only a SAXException from the
	  * parse means the text is not well-formed. Parser setup errors and IOException are wrapped in
	  * ConfigurationException, which does not declare them.
	  */
	 public boolean isWellFormed() {
		 boolean isWellFormed = true;
		 if (xmlData!=null && !xmlData.isEmpty()){
			 SAXParserFactory factory = BrivelioSAXParserFactory.newInstance();
				XMLReader reader = null;
				try{
					SAXParser parser = factory.newSAXParser();
					reader = parser.getXMLReader();
				}
				catch(Exception e){
					throw new ConfigurationException(e, 					
							new LocalizedMessage("CFG_SAX_EXCEPTION", 
							new Object[]{"Exception while trying to initialize Sax Parser"}));
				}
				try {
						reader.parse(new InputSource(new StringReader(xmlData)));
					//Just parse by without any handling to check if well-formed
					//When a set of characters representing a parsed entity fail to satisfy the requirements of this
					//specification, that entity cannot be considered a well-formed XML entity. If it has been identified as an XML entity,
					//the parser must report a fatal error; otherwise, it may simply treat the characters of which it consists as data.
					isWellFormed = true;
				} catch (SAXException e) {
					isWellFormed = false;
				} catch (IOException e) {
					//Wrapping of an internal exception 
					throw new ConfigurationException(e, 					
							new LocalizedMessage("CFG_SAX_EXCEPTION", 
							new Object[]{"Can not create InputSource from specified String"}));
				} 	        	
		 }
	
		 return isWellFormed;
	 }
	 
	 /**
	  * One DocumentBuilder parses both strings in turn. A null or blank side keeps its empty
	  * result, so blank and empty inputs compare equal. Any exception is logged and yields false.
	  */
	 private boolean assertEqualXmls(String xml1,String xml2){
	        boolean result = false;
	        try{
	            DocumentBuilderFactory dbf = BrivelioDocumentBuilderFactory.newInstance();
	            dbf.setNamespaceAware(true);
	            dbf.setCoalescing(true);
	            dbf.setIgnoringElementContentWhitespace(true);
	            dbf.setIgnoringComments(true);
	            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
	            
	            String str1="";
	            if (xml1!=null && !xml1.trim().equals("")){
	            	Document doc1 = docBuilder.parse(new InputSource(new StringReader(xml1)));
	                doc1.normalizeDocument();
	                str1 = convertDocumentToString(doc1);
	            }
	            
	            String str2="";
	            if (xml2!=null && !xml2.trim().equals("")){
	            	Document doc2 = docBuilder.parse(new InputSource(new StringReader(xml2)));
	            	doc2.normalizeDocument();
	                str2 = convertDocumentToString(doc2);
	            }
	             
	            result = str1.equals(str2);
	        }catch (Exception ex){
	        	LOGGER.error("Exception inside assertEqualXmls -> " + ex.toString());
	        }
	        
	        return result;
	    }
	 
	 private String convertDocumentToString(Document doc) {
	        TransformerFactory transFactory = BrivelioTransformerFactory.newInstance();
	        
	        String output = null;
	        Transformer transformer;
	        try
	        {
		        transformer = transFactory.newTransformer();
		        StringWriter writer = new StringWriter();
		        transformer.transform(new DOMSource(doc), new StreamResult(writer));
		        // Removes each line break together with the whitespace on both sides of it, for
		        // example "<a>\n  <b/>\n</a>" becomes "<a><b/></a>". Whitespace inside a single
		        // line is kept.
		        output = writer.getBuffer().toString().replaceAll("\\s*[\n\r]\\s*", "");
	       
	        } catch (TransformerException e){
                // A failed serialisation yields an empty string, which compares the same as blank
                // input.
                output = "";
            } 
	       
	       
	        
	        return output;
	    }
}
