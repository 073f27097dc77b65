package com.brivelio.ta.entitysync;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import com.brivelio.ta.classinformation.ClassInformationHelper;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.test.TATestRunner;
import com.brivelio.ta.test.garage.bo.CarPart;

import java.util.Collections;
import java.util.List;

import org.testng.annotations.Test;

/**
 * DDL from the class information of the started framework. The code knows Oracle, DB2 and SQL Server only; the
 * SQL Server variant reads its catalogue from INFORMATION_SCHEMA, which MariaDB has too, so it is run here against
 * the test model's tables (garage-mariadb.sql) and gives the statements that would bring a SQL Server schema of
 * that shape in line with the entity.
 */
public class EntitySyncTest extends TATestRunner {

    @Test
    public void sqlServerDdlForAMappedEntity() throws Exception {
        // The catalogue is read from the test database's INFORMATION_SCHEMA, so the result depends
        // on the columns of garage-mariadb.sql.
        List<DDLStatement> ddl = new SQLServerEntitySync()
                .processEntity(ClassInformationHelper.getClassInformation(CarPart.class));
        String sql = EntitySyncHelper.asString(Collections.singletonMap(CarPart.class.getName(), ddl));

        // The text starts with a header line naming the entity class, and lines end in \n.
        assertTrue(sql.startsWith("-- ### Changes required for entity com.brivelio.ta.test.garage.bo.CarPart ###\n"), sql);
        // the MariaDB columns (INT, BIGINT, VARCHAR) differ from the SQL Server types of the class information
        assertTrue(sql.contains("alter table TCARPART alter column I decimal(10,0);\n"), sql);
        assertTrue(sql.contains("alter table TCARPART alter column C_CAR_PARTS decimal(5,0);\n"), sql);
        assertTrue(sql.contains("alter table TCARPART alter column NAME nvarchar(20);\n"), sql);
        // a DATETIME column is in sync
        assertFalse(sql.contains("LASTUPDATEDATE datetime"), sql);
        // changed tables get their view created again, last
        DDLStatement view = ddl.get(ddl.size() - 1);
        assertTrue(view.isViewDDL());
        assertTrue(view.getStatement().startsWith("create view VCARPART as\nselect C, I, FLAGS, BOEVERSION,"
                + " LASTUPDATEDATE, PARTITIONID, C_OSUSER_UPDATEDBY, I_OSUSER_UPDATEDBY, "), view.getStatement());
        // The view names the table TCarPart while the alter statements use TCARPART, so both
        // casings are checked exactly.
        assertTrue(view.getStatement().endsWith(" from TCarPart"), view.getStatement());
        // The view statement is marked for SQL Server even though it was built from a MariaDB
        // catalogue.
        assertEquals(view.getDatabase(), ServerManager.DATABASE_MS_SQL);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theEntryPointsRefuseADatabaseTheCodeDoesNotKnow() throws Exception {
        try {
            // The helper picks the sync class from the running database and throws for MariaDB;
            // only the start of the message is compared.
            EntitySyncHelper.generateDDLAsStringForEntity(CarPart.class);
            fail("generated DDL for MariaDB");
        }
        catch (TaException e) {
            assertTrue(e.getMessage().startsWith("Unknown database: 6"), e.getMessage());
        }
    }
}
