// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.common;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Content types from file names or extensions, and the choice among them for an Accept header. */
public final class ContentTypeUtils {

    private static final String DEFAULT = "application/octet-stream";

    // Office and other document types the JDK's own table lacks
    private static final Map<String, String> EXTRA = new HashMap<>();
    static {
        EXTRA.put("doc", "application/msword");
        EXTRA.put("dot", "application/msword");
        EXTRA.put("xls", "application/vnd.ms-excel");
        EXTRA.put("ppt", "application/vnd.ms-powerpoint");
        EXTRA.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        EXTRA.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        EXTRA.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        EXTRA.put("msg", "application/vnd.ms-outlook");
        EXTRA.put("rtf", "application/rtf");
        EXTRA.put("csv", "text/csv");
        EXTRA.put("pdf", "application/pdf");
    }

    private ContentTypeUtils() {
    }

    /** The content types for a file name, ".ext" or "ext"; empty when unknown. */
    public static List<String> findContentTypes(String nameOrExt) {
        if (nameOrExt == null) {
            return Collections.emptyList();
        }
        String ext = nameOrExt.substring(nameOrExt.lastIndexOf('.') + 1).toLowerCase();
        String type = EXTRA.get(ext);
        if (type == null) {
            type = URLConnection.getFileNameMap().getContentTypeFor("x." + ext);
        }
        List<String> types = new ArrayList<>();
        if (type != null) {
            types.add(type);
        }
        return types;
    }

    /**
     * The first of the types the client accepts (Accept header, q-values ignored); the first type when the
     * client accepts none of them or sent no header; application/octet-stream when there is no type.
     */
    public static String findAcceptableContentType(List<String> types, String accepts) {
        if (types == null || types.isEmpty()) {
            return DEFAULT;
        }
        if (accepts != null) {
            for (String type : types) {
                for (String a : accepts.split(",")) {
                    String acc = a.split(";")[0].trim().toLowerCase();
                    if (acc.equals(type) || acc.equals("*/*")
                            || (acc.endsWith("/*") && type.startsWith(acc.substring(0, acc.length() - 1)))) {
                        return type;
                    }
                }
            }
        }
        return types.get(0);
    }
}
