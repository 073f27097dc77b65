/*
 * Converts business entities to and from XML using only their object identifier. Marshal writes
 * the Oid's class id and index id as the attributes "c" and "i". Unmarshal parses those two
 * attributes back into an Oid and passes it to Factory.create to get the entity. Nothing else from
 * the entity is written, so the element carries just the two attributes.
 */
package com.brivelio.ta.persistence.xml.xstream;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.apache.log4j.Logger;

/**
 * Implementation of XStream BusinessEntity converter.
 */
public class XStreamBusinessEntityConverter implements Converter 
{
    /** Application logger instance */
    private static Logger LOGGER = Logger.getLogger(XStreamBusinessEntityConverter.class);

    /**
     * @see Converter#canConvert(Class)
     */
    public boolean canConvert( Class clazz )
    {
        // Matches BusinessEntity and every subtype of it, and returns false for a null class.
        return clazz != null && BusinessEntity.class.isAssignableFrom(clazz);
    }

    /**
     * @see Converter#marshal(Object, HierarchicalStreamWriter, MarshallingContext)
     */
    public void marshal( Object source, HierarchicalStreamWriter writer, 
                         MarshallingContext context )
    {
        BusinessEntity businessEntity = (BusinessEntity) source;
        Oid oid = businessEntity.getOid();
        // The index id is read back with Long.parseLong, so its text must fit in a long. The class
        // id must fit in an int.
        writer.addAttribute("c", Integer.toString(oid.getClassId()));
        writer.addAttribute("i", String.valueOf(oid.getIndexId()));
    }

    /**
     * @see Converter#unmarshal(HierarchicalStreamReader, UnmarshallingContext)
     */
    public Object unmarshal( HierarchicalStreamReader reader,
                             UnmarshallingContext context)
    {
        String cStr = reader.getAttribute("c");
        String iStr = reader.getAttribute("i");
        try {
            // A missing or non-numeric attribute makes these parse calls throw, and the catch
            // below handles it. For example, c="12" and i="345" give an Oid built with 12 and
            // 345L.
            int c = Integer.parseInt(cStr);
            long i = Long.parseLong(iStr);
            Oid oid = new Oid(true, true, c, i);
            return (BusinessEntity)Factory.create(oid);
        } catch (Exception ex) {
            // Any exception from parsing, from building the Oid or from Factory.create ends up
            // here. The message shows both raw attribute texts, using "<null>" for a missing one,
            // and is logged as a warning before being rethrown with the original cause attached.
            StringBuilder sb = new StringBuilder(
                    "Failed to unmarshal BO from XMLStorable type, BO OID (c=")
                    .append(cStr != null ? cStr : "<null>")
                    .append(", i=")
                    .append(iStr != null ? iStr : "<null>");
            LOGGER.warn(sb.toString());
            throw new IllegalArgumentException(sb.toString(), ex);
        }
    }
}
