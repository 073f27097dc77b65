package com.brivelio.ta.ws.composer.marshalling;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.classinformation.ClassAttributeInformationOptions;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.CommonAttributeInformation;
import com.brivelio.ta.datamove.datatype.DatatypeConverter;
import com.brivelio.ta.util.IntegerHolder;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.ws.composer.config.WSComposerConfig;
import com.brivelio.ta.ws.composer.rels.WSComposerRelNode;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

/**
 * Writes business entities as XML for a composed web service, following the rels of a
 * WSComposerRelNode tree.
 */
public final class WSComposerBusinessEntityMarshaller {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(WSComposerBusinessEntityMarshaller.class.getName()));

    private WSComposerBusinessEntityMarshaller() {
    }

    /**
     * Writes the entity as an element named by its alias, holding one element per attribute that
     * has a value (transient attributes included) named by the attribute alias, followed by the
     * entities of each rel named by the node's children, each written the same way inside it. A
     * node whose outputBO is false writes no element for its entity, but its children are still
     * followed. An entity excluded for its rel path is skipped with everything below it.
     *
     * @param bo the entity to write
     * @param xmlWriter where to write
     * @param relNode the node the entity was reached through (the root node for the first entity)
     * @param config the service configuration
     * @param numberBOs the number of entities written so far for this response; counts this one
     * @param relPath the rel names followed to reach the entity, joined by '/' (null or empty at
     *            the root)
     * @throws WSComposerMarshallingException when the response already holds the most entities the
     *             service allows
     */
    public static void marshallBOToXML(TaBusinessEntity bo, XMLStreamWriter xmlWriter, WSComposerRelNode relNode,
            WSComposerConfig config, IntegerHolder numberBOs, String relPath) throws XMLStreamException {
        // Checked before this entity is counted. With a max of 2 and a count starting at 0, the
        // counts 0, 1 and 2 pass, and the fourth entity throws at count 3.
        if (numberBOs.getValue() > config.getMaxNumberBos()) {
            throw new WSComposerMarshallingException(new LocalizedMessage("WS_COMPOSER_TOO_MANY_BOS",
                    new Object[] {config.getServiceName(), config.getMaxNumberBos()}));
        }
        ClassInformation classInfo = Ta.getClassInformationManagerImpl().getClassInformation(bo.getClassId());
        // An excluded entity is neither counted nor followed, so nothing below it is written.
        if (config.isBoExcluded(relPath, classInfo)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("marshallBOToXML: excluded " + classInfo.getName() + " at [" + relPath + "]");
            }
            return;
        }
        // Counted even when outputBO is false, so entities followed only for their rels also use
        // up the limit.
        numberBOs.setValue(numberBOs.getValue() + 1);

        String boName = classInfo.getName();
        boolean output = relNode.getOutputBO();
        if (output) {
            xmlWriter.writeStartElement(config.getBOAliasName(boName));
            for (CommonAttributeInformation attributeInfo : getAttributeInformations(classInfo)) {
                Object value = bo.get(attributeInfo.getName());
                // A null attribute writes no element at all rather than an empty one.
                if (value != null) {
                    xmlWriter.writeStartElement(config.getAttributeAliasName(boName, attributeInfo.getName()));
                    xmlWriter.writeCharacters(DatatypeConverter.toStringObject(value));
                    xmlWriter.writeEndElement();
                }
            }
        }
        // Child rels are followed in the order of the node's child list, and the related entities
        // in the order RelRef returns them.
        for (WSComposerRelNode childNode : relNode.getChildNodes()) {
            // At the root the child path is the rel name alone, e.g. "orders"; below it the path
            // becomes "orders/items".
            String childPath = relPath == null || relPath.isEmpty() ? childNode.getRelName()
                    : relPath + '/' + childNode.getRelName();
            List<TaBusinessEntity> related = RelRef.create((BusinessEntity) bo, childNode.getRelName());
            for (TaBusinessEntity relatedBo : related) {
                marshallBOToXML(relatedBo, xmlWriter, childNode, config, numberBOs, childPath);
            }
        }
        // Closed only after the related entities are written, so their elements nest inside this
        // one.
        if (output) {
            xmlWriter.writeEndElement();
        }
    }

    /** The persistent attributes (enums included) and the transient ones, inherited ones too. */
    private static List<CommonAttributeInformation> getAttributeInformations(ClassInformation classInfo) {
        ClassAttributeInformationOptions.ClassAttributeInformationOptionsBuilder builder =
                new ClassAttributeInformationOptions.ClassAttributeInformationOptionsBuilder();
        builder.inheritedAttributes(true);
        builder.enumAttributes(true);
        builder.extensionAttributes(false);
        // Rels are not written as attributes; only the rels named by child nodes are followed, as
        // nested elements.
        builder.rels(false);
        List<CommonAttributeInformation> attributes = new ArrayList<CommonAttributeInformation>(
                classInfo.getAllAttributeInformations(builder.build()));
        // Transient attributes come after the persistent ones, so their elements are written last.
        attributes.addAll(classInfo.getUserAttributeInformations(true));
        return attributes;
    }
}
