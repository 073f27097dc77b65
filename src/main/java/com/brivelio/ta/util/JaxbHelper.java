/*
 * Turns XML into JAXB object trees, either validated against a W3C XML Schema with a context built
 * from a package, or without a schema using a context built from one root class. Every path parses
 * through safeSource, so the parser does not fetch external entities or DTDs. Failures of any kind
 * come out as ParserException with a short message and the cause.
 */
package com.brivelio.ta.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JaxbHelper 
{
    /**
     * Used for missing input files and, in the class-based overloads, for every JAXB or parser
     * error, so the message names the file either way.
     */
    private static final String ERROR_MASHALL 
        = "There was an error reading file ";
    private static final String ERROR_PARSE 
        = "There was an error parsing the XML";
    
    /**
     * Both names must be non-null; each file is opened as a stream up front, so a missing XML or
     * schema file fails before any schema or JAXB work, with a message ending in the file name and
     * a period.
     */
    public static Object unmarshall(
            String xmlFileName, 
            String schemaFileName, 
            Package classPackage) 
            	throws ParserException 
    {
        if (xmlFileName == null)
        {
            throw new ParserException("XML file name is null");
        }
        if (schemaFileName == null)
        {
            throw new ParserException("Schema file name is null");
        }
        File xmlFile = new File(xmlFileName);
        File schemaFile = new File(schemaFileName);   
        
        Source xmlSource = null;
        Source schemaSource;         
        
        try 
        {
        	xmlSource = new SAXSource(
        	        new InputSource(new FileInputStream(xmlFile)));
        } 
        catch (FileNotFoundException e) 
        {
            throw new ParserException(
                    ERROR_MASHALL + xmlFileName + ".", e);
        }
        
        try 
        {
            schemaSource = new SAXSource(
                    new InputSource(new FileInputStream(schemaFile)));
        }
        catch (FileNotFoundException e) 
        {
            throw new ParserException(
                    ERROR_MASHALL + schemaFileName + ".", e);
        }
        return unmarshall(xmlSource, schemaSource, classPackage);
    }

    private static Object unmarshall(
            Source xmlSource, 
            Source schemaSource, 
            Package classPackage) 
            	throws ParserException 
    {
        Object root = null;
        try {
             
            SchemaFactory sf = SchemaFactory.newInstance(
                    XMLConstants.W3C_XML_SCHEMA_NS_URI); 
            // A schema that cannot be read or parsed throws SAXException here and is reported as a
            // parse error.
            Schema mySchema = sf.newSchema(schemaSource);
            
            // Set up the JAXBContext from object factory
            JAXBContext jc = JAXBContext.newInstance(classPackage.getName());
                                    
            //get unmarshaller 
            Unmarshaller unmarshaller = jc.createUnmarshaller();
            // With the schema set, unmarshal validates the document, and a document that breaks
            // the schema fails with a JAXBException reported as ERROR_PARSE.
            unmarshaller.setSchema(mySchema);
            
            //unmarshalling  
            root = unmarshaller.unmarshal(
                    safeSource(SAXSource.sourceToInputSource(xmlSource)));            
        } 
        catch (SAXException e) 
        {
            throw new ParserException(ERROR_PARSE, e);
        }
        catch (ParserConfigurationException e) 
        {
            throw new ParserException(ERROR_PARSE, e);
        }
        catch (JAXBException e) 
        {
            throw new ParserException(ERROR_PARSE, e);
        }
        return root;
    }
    
    /**
     * Rejects a null name, then hands a File to the overload below.
     */
    public static Object unmarshall(
            String xmlFileName, 
            Class<?> rootMappingClass) 
            	throws ParserException 
    {
        if (xmlFileName == null)
        {
            throw new ParserException("XML file name is null");
        }
        
        return unmarshall(
                new File(xmlFileName), 
                rootMappingClass);
    }
    
    public static Object unmarshall(
            File xmlFile, 
            Class<?> rootMappingClass) 
            	throws ParserException
    {
        Object root = null;
        
        try 
        {
            JAXBContext jaxbContext 
                = JAXBContext.newInstance(rootMappingClass);
            Unmarshaller unmarshaller = 
            	jaxbContext.createUnmarshaller();
            // The file is given as a URI system id, so the parser opens it itself and relative
            // references resolve against the file's location.
            root = unmarshaller.unmarshal(
                    safeSource(new InputSource(xmlFile.toURI().toString())));
        }
        catch (JAXBException e) 
        {
            throw new ParserException(
                    ERROR_MASHALL 
                        + xmlFile.getAbsolutePath() + ".", e);
        }
        catch (SAXException e) 
        {
            throw new ParserException(
                    ERROR_MASHALL 
                        + xmlFile.getAbsolutePath() + ".", e);
        }
        catch (ParserConfigurationException e) 
        {
            throw new ParserException(
                    ERROR_MASHALL 
                        + xmlFile.getAbsolutePath() + ".", e);
        }
        return root;
    }

    /**
     * fileName only feeds the error message; unlike the file overloads, no period is added after
     * it.
     */
    public static Object unmarshall(
            InputSource inputSource,
            Class<?> rootMappingClass,
            String fileName) 
            	throws ParserException 
    {
        Object root = null;
        
        try 
        {
            JAXBContext jaxbContext = 
            	JAXBContext.newInstance(rootMappingClass);
            Unmarshaller unmarshaller = 
            	jaxbContext.createUnmarshaller();
            root = unmarshaller.unmarshal(safeSource(inputSource));
        }
        catch (JAXBException e) 
        {
            throw new ParserException(ERROR_MASHALL + fileName, e);
        }
        catch (SAXException e) 
        {
            throw new ParserException(ERROR_MASHALL + fileName, e);
        }
        catch (ParserConfigurationException e) 
        {
            throw new ParserException(ERROR_MASHALL + fileName, e);
        }
        return root;
    }

    /**
     * Wraps the input in a source whose parser does not resolve external entities.
     */
    private static Source safeSource(InputSource inputSource) 
            throws SAXException, ParserConfigurationException 
    {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // JAXB needs namespace-aware parsing to match elements to mapped classes.
        spf.setNamespaceAware(true);
        // Turning off external general and parameter entities keeps entity references from reading
        // outside files or URLs; the third feature is Xerces-specific and stops the external DTD
        // being loaded at all. A parser that does not support a feature throws here, which callers
        // report as ParserException.
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // A new factory and reader are made on each call, so no parser state is shared between
        // unmarshalling calls.
        return new SAXSource(spf.newSAXParser().getXMLReader(), inputSource);
    }
}
