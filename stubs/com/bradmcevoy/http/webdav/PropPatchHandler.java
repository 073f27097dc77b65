// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http.webdav;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Reads a PROPPATCH body (DAV: propertyupdate) into the fields to set and to remove. */
public class PropPatchHandler {

    /** The properties a PROPPATCH sets (with their text) and removes. */
    public static class Fields {
        public final List<Field> setFields = new ArrayList<>();
        public final List<Field> removeFields = new ArrayList<>();

        @Override
        public String toString() {
            return "set=" + setFields + " remove=" + removeFields;
        }
    }

    public static class Field {
        public final QName name;
        public final String value;

        public Field(QName name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return name + "=" + value;
        }
    }

    /** Reads the fields of a parsed DAV: propertyupdate element. */
    public static Fields parse(Element root) {
        Fields fields = new Fields();
        // propertyupdate / (set | remove) / prop / property elements
        for (Node op = root.getFirstChild(); op != null; op = op.getNextSibling()) {
            if (!(op instanceof Element)) {
                continue;
            }
            List<Field> target = "remove".equals(op.getLocalName()) ? fields.removeFields : fields.setFields;
            for (Node prop = op.getFirstChild(); prop != null; prop = prop.getNextSibling()) {
                for (Node p = prop.getFirstChild(); p != null; p = p.getNextSibling()) {
                    if (p instanceof Element) {
                        target.add(new Field(new QName(p.getNamespaceURI(), p.getLocalName()), p.getTextContent()));
                    }
                }
            }
        }
        return fields;
    }
}
