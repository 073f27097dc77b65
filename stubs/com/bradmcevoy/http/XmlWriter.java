// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/** Writes XML (UTF-8) to a stream, element by element; names are written as given (e.g. "D:prop"). */
public class XmlWriter {
    private final Writer out;

    public XmlWriter(OutputStream out) {
        this.out = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    }

    public void writeXMLHeader() {
        write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
    }

    /** Writes a start tag without attributes. */
    public void open(String name) {
        write("<" + name + ">");
    }

    public void close(String name) {
        write("</" + name + ">");
    }

    public void writeText(String text) {
        write(escape(text));
    }

    /** Starts an element whose attributes follow; see Element. */
    public Element begin(String name) {
        write("<" + name);
        return new Element(name);
    }

    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void write(String s) {
        try {
            out.write(s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** An element begun with begin(): attributes, then open() for content, then close(). */
    public class Element {
        private final String name;
        private boolean opened;

        Element(String name) {
            this.name = name;
        }

        public Element writeAtt(String att, String value) {
            write(" " + att + "=\"" + escape(value) + "\"");
            return this;
        }

        public Element open() {
            write(">");
            opened = true;
            return this;
        }

        public Element writeText(String text) {
            XmlWriter.this.writeText(text);
            return this;
        }

        /** Ends the element: an end tag after open(), else an empty-element tag. */
        public Element close() {
            write(opened ? "</" + name + ">" : "/>");
            return this;
        }
    }
}
