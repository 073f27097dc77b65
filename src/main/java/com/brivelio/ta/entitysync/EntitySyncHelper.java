/*
 * Static entry points that obtain a vendor-specific DatabaseEntitySync, collect DDL per entity
 * keyed by class name, and then render it as SQL text, write that text to a timestamped file, or
 * execute it. Every generate call creates a new sync instance, so the database column cache is
 * read afresh each time. Execution makes two passes over the map, all non-view statements first
 * and view statements second, so views are built only after their tables have their columns.
 */
package com.brivelio.ta.entitysync;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationHelper;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.resources.PersistenceUtils;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.security.bo.OSSysParameters;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.FastDateFormat;

public class EntitySyncHelper {

    /**
     * Classes are resolved to class information one by one; a class given twice is processed
     * twice, and the later result replaces the earlier under the same class name.
     */
    public static Map<String, List<DDLStatement>> generateDDLStatementsForEntity(Class<? extends BusinessEntity>... entityClasses) throws Exception {
        Map<String, List<DDLStatement>> allDDL = new HashMap<>();
        DatabaseEntitySync dbEntSync = DatabaseEntitySync.instance();

        for(Class<? extends BusinessEntity> entityClass: entityClasses) {
            ClassInformation ci = ClassInformationHelper.getClassInformation(entityClass);
            List<DDLStatement> ddl = dbEntSync.processEntity(ci);
            allDDL.put(ci.getClassName(), ddl);
        }
        return allDDL;
    }

    /**
     * Uses each entity's runtime class, so several instances of one class yield a single map
     * entry.
     */
    public static Map<String, List<DDLStatement>> generateDDLStatementsForEntity(BusinessEntity... entities) throws Exception {
        Map<String, List<DDLStatement>> allDDL = new HashMap<>();
        DatabaseEntitySync dbEntSync = DatabaseEntitySync.instance();

        for(BusinessEntity entity: entities) {
            ClassInformation ci = ClassInformationHelper.getClassInformation(entity.getClass());
            List<DDLStatement> ddl = dbEntSync.processEntity(ci);
            allDDL.put(ci.getClassName(), ddl);
        }
        return allDDL;
    }

    public static Map<String, List<DDLStatement>> generateDDLStatementsForAllEntities() throws Exception {
        return DatabaseEntitySync.instance().processAllEntities();
    }

    public static String generateDDLAsStringForEntity(Class<? extends BusinessEntity>... entityClasses) throws Exception {
        Map<String, List<DDLStatement>> ddlStatements = generateDDLStatementsForEntity(entityClasses);
        return asString(ddlStatements);
    }

    public static String generateDDLAsStringForEntity(BusinessEntity... entities) throws Exception {
        Map<String, List<DDLStatement>> ddlStatements = generateDDLStatementsForEntity(entities);
        return asString(ddlStatements);
    }

    public static String generateDDLAsStringForAllEntities() throws Exception {
        Map<String, List<DDLStatement>> allDDL = DatabaseEntitySync.instance().processAllEntities();
        return asString(allDDL);
    }

    public static void saveStatements(Map<String, List<DDLStatement>> ddlStatements) throws IOException {
        // An empty map writes no file.
        if(ddlStatements.isEmpty()) {
            return;
        }
        String database;
        // The file name is built from the database prefix and a 14-digit timestamp, for example
        // entitysync.ora. plus the timestamp plus .sql for Oracle. The database check mirrors
        // DatabaseEntitySync.instance, so an unsupported type throws before anything is written.
        String date = FastDateFormat.getInstance("yyyyMMddHHmmss").format(new Date());
        int databaseType = PersistenceUtils.getDatabaseType(OSSysParameters.CLASSID);
        if (databaseType == ServerManager.DATABASE_ORACLE) {
            database = "ora.";
        } else if (databaseType == ServerManager.DATABASE_DB2) {
           database = "db2.";
        } else if (databaseType == ServerManager.DATABASE_MS_SQL) {
           database = "ssql.";
        } else {
            throw new TaException("Unknown database: " + databaseType);
        }
        // The path is relative, so the file lands in the process working directory; false
        // overwrites any file of the same name.
        FileWriter fw = new FileWriter("entitysync." + database + date + ".sql", false);
        fw.append(asString(ddlStatements));
        fw.close();
    }

    /**
     * Entities are visited in the map's iteration order in both passes; within each pass, an
     * entity's statements run in list order.
     */
    public static void execStatements(Map<String, List<DDLStatement>> ddlStatements) {
        // Iterate just changing tables. This way, we know that any new columns are defined before creating any views
        for(Map.Entry<String, List<DDLStatement>> entry: ddlStatements.entrySet()) {
            for (DDLStatement statement: entry.getValue()) {
                if(!statement.isViewDDL()) {
                    statement.execute();
                }
            }
        }

        // Iterate again, only doing views this time (this is split from the previous iteration so that tables are updated before we try to create new views)
        for(Map.Entry<String, List<DDLStatement>> entry: ddlStatements.entrySet()) {
            for (DDLStatement statement: entry.getValue()) {
                if(statement.isViewDDL()) {
                    statement.execute();
                }
            }
        }
    }

    // Entry points
    public static void logUpgradeStatements() throws Exception {
        // Write all table and view SQL statements to a file so they can be executed manually **OUTSIDE** of TA
        // to bring the tables in sync with the Entity definition.
        Map<String, List<DDLStatement>> ddlStatements = generateDDLStatementsForAllEntities();
        saveStatements(ddlStatements);

    }

    public static void runUpgradeStatements() throws Exception {
        // Pick up any changes in Entity definition and execute the result **INSIDE** of TA to bring the tables/views in sync.
        Map<String, List<DDLStatement>> ddlStatements = generateDDLStatementsForAllEntities();
        execStatements(ddlStatements);
    }

    /**
     * Concatenates one section per entity in map iteration order.
     */
    public static String asString(Map<String, List<DDLStatement>> ddlStatements) {
        StringBuilder output = new StringBuilder();
        for(Map.Entry<String, List<DDLStatement>> entry: ddlStatements.entrySet()) {
            output.append(asString(entry.getKey(), entry.getValue()));
        }
        return output.toString();
    }


    /**
     * Example: a list with one comment and one alter yields the header, the comment plus a
     * newline, and the alter plus a semicolon and newline. Because a non-comment statement was
     * seen, it then adds the history-table note, followed by a blank line. An empty list still
     * yields the header and the blank line.
     */
    private static String asString(String entityName, List<DDLStatement> ddlStatements) {
        StringBuilder output = new StringBuilder();
        boolean structuralChange = false;
        output.append("-- ### Changes required for entity " + entityName + " ###\n");
        for (DDLStatement ddl: ddlStatements) {
            output.append(ddl.getStatement());
            if(ddl.isComment()) {
                output.append("\n");
            }
            else {
                output.append(";\n");
                structuralChange = true;
            }
        }
        if(structuralChange) {
            output.append("-- History tables and triggers should be updated for this entity (if present)\n");
        }
        output.append("\n");
        return output.toString();
    }
}
