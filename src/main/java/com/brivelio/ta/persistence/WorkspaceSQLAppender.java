/*
 * Groups SQL statement lists under string keys, backed by a LinkedHashMap so the groups come back
 * in the order their keys were first added. put refuses empty lists, while putAll copies entries
 * straight into the map with no such check. Reads hand out unmodifiable wrappers, so callers
 * cannot change the map's contents through them. getSqlString, getSQLStatements and
 * getNumberOfSqlStatements walk every group in key order to flatten or count the statements. Most
 * calls log at info level, with SQL passed through LogUtils.getSqlLog.
 */
package com.brivelio.ta.persistence;

import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class WorkspaceSQLAppender implements Map<String, List<String>> {

    /*
     * A LinkedHashMap keeps the group keys in insertion order.
     */
    private LinkedHashMap<String, List<String>> linkedHashMap = new LinkedHashMap<String, List<String>>();

    private static final Logger logger = Logger.getLogger(LogUtils
            .loggerName(WorkspaceSQLAppender.class.getName()));

    /**
     * @see java.util.Map#size()
     */
    @Override
    public int size() {

        // This counts group keys, not statements. With A→[s1,s2] and B→[s3] it returns 2, while
        // getNumberOfSqlStatements returns 3.
        int sizeToReturn = linkedHashMap.size();

        if (logger.isDebugEnabled()) {
            logger.debug("<<size(), return=" + sizeToReturn);
        }

        return sizeToReturn;

    }

    /**
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    @Override
    public List<String> put(String groupKey, List<String> statements) {

        if (logger.isInfoEnabled()) {
            logger.info(">>put(groupKey=" + groupKey + ", statements="
                    + LogUtils.getSqlLog(statements) + ")");
        }

        // A non-empty list or null is stored, but an empty list is dropped and null is returned,
        // so an empty group never replaces an existing one.
        if (statements != null) {
            if (statements.size() == 0) {
                if (logger.isInfoEnabled()) {
                    logger.info("Not adding empty list");
                }
            	return null;
            }
        }

        // Putting an existing key replaces its list, but the LinkedHashMap keeps that key in its
        // original position in the iteration order.
        List<String> previousValues = linkedHashMap.put(groupKey, statements);
        List<String> returnPreviousValues = null;
        if (previousValues != null) {
            // The old list is no longer in the map; it is returned read-only.
            returnPreviousValues = Collections
                    .unmodifiableList(previousValues);
        }

        return returnPreviousValues;

    }

    /**
     * @see java.util.Map#remove(java.lang.Object)
     */
    @Override
    public List<String> remove(Object groupKey) {

        if (logger.isInfoEnabled()) {
            logger.info(">>remove(groupKey=" + groupKey + ")");
        }

        List<String> returnValue = linkedHashMap.remove(groupKey);
        List<String> unmodifiableReturnValue = null;

        if (returnValue != null) {
            unmodifiableReturnValue = Collections.unmodifiableList(returnValue);
        }

        return unmodifiableReturnValue;

    }

    /**
     * @see java.util.Map#containsKey(java.lang.Object)
     */
    @Override
    public boolean containsKey(Object name) {

        boolean returnValue = linkedHashMap.containsKey(name);

        if (logger.isInfoEnabled()) {
            logger.info("<<containsKey(name=" + name + "), return="
                    + returnValue);
        }

        return returnValue;

    }

    /**
     * @see java.util.Map#containsValue(Object)
     */
    @Override
    public boolean containsValue(Object table) throws UnsupportedOperationException {

    	// Always throws, whatever argument is passed.
    	throw new UnsupportedOperationException();
    }

    /**
     * @see java.util.Map#values()
     */
    @Override
    public Collection<List<String>> values() {

        // The returned wrapper is a live view, so later puts and removes show through it.
        Collection<List<String>> values = linkedHashMap.values();
        Collection<List<String>> returnValues = null;
        if (values != null) {
            returnValues = Collections.unmodifiableCollection(values);
        }

        if (logger.isInfoEnabled()) {
            logger.info("<<values(), return="
                    + logSqlStatements(returnValues));
        }

        return returnValues;

    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        Iterator<String> keys = linkedHashMap.keySet().iterator();

        while (keys.hasNext()) {

            // Each group starts with a line separator, and each statement is preceded by another
            // one. With A→[s1] the result is LS "GroupKey:=A,SQL=" LS s1.
            sb.append(TextUtils.LS);

            String key = keys.next();

            sb.append("GroupKey:=" + key + ",SQL=");

            List<String> sqlStatements = linkedHashMap.get(key);

            // A key stored with a null list would throw here, since put accepts null.
            for (String sqlStatement : sqlStatements) {
                sb.append(TextUtils.LS);

                sb.append(sqlStatement);
            }

        }

        String returnString = sb.toString();

        if (logger.isInfoEnabled()) {
            logger.info("<<toString(), return = "
                    + LogUtils.getSqlLog(returnString));
        }

        return returnString;
    }

    /**
     * Returns all the SQL strings as a string in the GroupKey order in which
     * they were inserted.
     * 
     * @return the SQL strings.
     */
    public String getSqlString() {
        StringBuffer sb = new StringBuffer();

        Iterator<String> keys = linkedHashMap.keySet().iterator();

        while (keys.hasNext()) {

            // Gives the same layout as toString without the key headers. With A→[s1,s2] and B→[s3]
            // the output is LS LS s1 LS s2 LS LS s3.
            sb.append(TextUtils.LS);

            String key = keys.next();

            List<String> sqlStatements = linkedHashMap.get(key);

            for (String sqlStatement : sqlStatements) {
                sb.append(TextUtils.LS);

                sb.append(sqlStatement);
            }
        }

        String returnString = sb.toString();

        if (logger.isInfoEnabled()) {
            logger.info("<<getSqlString(), return = "
                    + LogUtils.getSqlLog(returnString));
        }

        return returnString;
    }

    public int getNumberOfSqlStatements() {

        int numberOfStatements = 0;

        Iterator<String> keys = linkedHashMap.keySet().iterator();

        while (keys.hasNext()) {

            String key = keys.next();
            List<String> statements = linkedHashMap.get(key);

            // Adds up the statements across every group, so a key stored with a null list would
            // throw here.
            numberOfStatements += statements.size();
        }

        if (logger.isInfoEnabled()) {
            logger.info("<< getNumberOfSqlStatements(), return="
                    + numberOfStatements);
        }

        return numberOfStatements;

    }

    /**
     * @see
     * java.util.Map#get(java.lang.Object)
     */
    @Override
    public List<String> get(Object groupKey) {

        List<String> values = linkedHashMap.get(groupKey);

        List<String> returnValues = null;
        if (values != null) {
            // Wraps the stored list rather than copying it, so a caller sees later changes to that
            // list but cannot make them. A missing key gives null.
            returnValues = Collections.unmodifiableList(values);
        }

        if (logger.isInfoEnabled()) {
            logger.info("<< get(groupKey=" + groupKey + "), returnValues="
                    + LogUtils.getSqlLog(returnValues));
        }

        return returnValues;

    }

    /**
     * @see java.util.Map#putAll(java.util.Map)
     */
    @Override
    public void putAll(Map<? extends String, ? extends List<String>> m) {

        if (logger.isInfoEnabled()) {
            logger.info(">> putAll(Map m=" + m + ")");
        }

        // Copies the entries directly into the map, so empty lists are stored here, unlike in put.
        linkedHashMap.putAll(m);

    }

    /**
     * @see java.util.Map#clear()
     */
    @Override
    public void clear() {

        if (logger.isInfoEnabled()) {
            logger.info(">> clear()");
        }

        linkedHashMap.clear();

    }

    /**
     * @see java.util.Map#keySet()
     */
    @Override
    public Set<String> keySet() {

        Set<String> set = linkedHashMap.keySet();

        Set<String> returnedSet = null;
        if (set != null) {
            // The returned set cannot be changed in size, so callers cannot remove groups through
            // it.
            returnedSet = Collections.unmodifiableSet(set);
        }

        if (logger.isInfoEnabled()) {
            logger.info("<< keySet(), return=" + returnedSet);
        }

        return returnedSet;

    }

    /**
     * @see java.util.Map#entrySet()
     */
    @Override
    public Set<Map.Entry<String, List<String>>> entrySet() {

        Set<Map.Entry<String, List<String>>> set = linkedHashMap.entrySet();

        Set<Map.Entry<String, List<String>>> returnedSet = null;
        if (set != null) {
            returnedSet = Collections.unmodifiableSet(set);
        }

        if (logger.isInfoEnabled()) {
            logger.info("<< entrySet(), return=" + returnedSet);
        }

        return returnedSet;

    }

    /**
     * @see java.util.Map#isEmpty()
     */
    @Override
    public boolean isEmpty() {

        boolean emptyValue = linkedHashMap.isEmpty();

        if (logger.isInfoEnabled()) {
            logger.info("<< isEmpty(), return value = " + emptyValue);
        }

        return emptyValue;

    }

    public List<String> getSQLStatements() {

        List<String> allSqlStatements = new ArrayList<String>();

        // Goes through values(), so it also writes that method's info log before flattening.
        Collection<List<String>> values = values();

        for (List<String> singleList : values) {
            // Copies the statements into a new list in key order, giving a snapshot: later puts do
            // not change the returned list.
            allSqlStatements.addAll(singleList);
        }

        List<String> returnValues = null;
        if (allSqlStatements != null) {
            returnValues = Collections.unmodifiableList(allSqlStatements);
        }

        if (logger.isInfoEnabled()) {
            logger.info("getSQLStatements(), return="
                    + LogUtils.getSqlLog(returnValues));
        }

        return returnValues;

    }

    /**
     * Turns the groups into log text: null gives "", dev mode gives the raw toString, and
     * otherwise each list is passed through LogUtils.getSqlLog and the results are joined with
     * nothing between them.
     */
    private String logSqlStatements(Collection<List<String>> colListStatements) {

        if (colListStatements == null) {
            return "";
        }

        if (LogUtils.isDevMode()) {
            return colListStatements.toString();
        }

        StringBuilder sb = new StringBuilder();

        for (List listStatements : colListStatements) {
            sb.append(LogUtils.getSqlLog(listStatements));
        }

        return sb.toString();

    }

}
