/*
 * Integration tests that drive ExportToImportOidMapping with 20000 Person BOs keyed by export-file
 * OIDs of index 0 to 19999. Each test fills a TreeBidiMap from export OID to a fresh transient
 * import BO, hands it to the mapping, then changes how the import side is identified and checks
 * that lookups in both directions still pair the right OID with the right BO. The cases cover
 * import BOs replaced by surrogate BOs carrying a read-only flag, import BOs given persistent
 * OIDs, and a batch conversion of export OIDs to transient import OIDs.
 */
package com.brivelio.ta.datamove.imp;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.datamove.imp.bomerge.FindSurrogateResult;
import com.brivelio.ta.test.garage.bo.Person;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.TreeBidiMap;
import org.testng.AssertJUnit;
import org.testng.annotations.Test;

public final class ExportToImportOidMappingIT {

    @Test
    public void testTransientBOsBecomingSurrogates() {

        final int BOS_SIZE = 20000;

        final ExportToImportOidMapping oidMapping = new ExportToImportOidMapping();
        // TreeBidiMap orders both keys and values, so Oid and Person must each be comparable for
        // put to succeed.
        final BidiMap exportToImportBOMap = new TreeBidiMap();

        final List importBOs = new ArrayList();
        //create a list of import BOs and export BO OIDs
        for (int i = 0; i < BOS_SIZE; i++) {
            // Export OIDs use the two true flags and index i, so the index equals the BO's
            // position in importBOs.
            final Oid exportFileOid = new Oid(true, true, Person.CLASSID, i);
            final Person per = (Person) Factory.create(Person.CLASSID);
            importBOs.add(per);
            exportToImportBOMap.put(exportFileOid, per);
        }

        // Every later call in this test works through this map, so it is set first.
        oidMapping.setExportOidToImportBO(exportToImportBOMap);

        //mark every BO in list as a surrogate, every second one read only
        final List surrogateBOs = new ArrayList();
        for (int i = 0; i < BOS_SIZE; i++) {
            // The surrogate index is i + 10000, so import BO 3 gets surrogate index 10003; the
            // assertions below rely on this fixed offset.
            final Oid surrogateOid = new Oid(true, true, Person.CLASSID, i + 10000);
            final Person surrogateBO = (Person) Factory.create(surrogateOid);
            surrogateBOs.add(surrogateBO);
            // Even positions are flagged read-only: i = 0 is, i = 1 is not.
            boolean readOnlySurrogate = (i % 2 == 0);
            FindSurrogateResult findSurrogateResult = new FindSurrogateResult(
                    surrogateOid, readOnlySurrogate);
            // Records that the import BO at position i is replaced by its surrogate; the lookups
            // below pass the surrogate BO, not the original import BO.
            oidMapping.recordSurrogateBO((Person) importBOs.get(i),
                    findSurrogateResult);

        }

        //now get back all the oids
        for (int i = 0; i < BOS_SIZE; i++) {
            final Person importSurrogateBO = (Person) surrogateBOs.get(i);
            final Oid exportFileOid = oidMapping
                    .getExportFileOidForImportBO(importSurrogateBO);

            // The reverse lookup from the surrogate BO must give export index i: for i = 3 the
            // export OID index is 3, and 3 + 10000 equals the surrogate's 10003.
            AssertJUnit.assertEquals(
                    "ExportToImportOidMapping.getExportFileOidForImportBO() incorrect oid",
                    exportFileOid.getIndexId() + 10000L,
                            importSurrogateBO.getOid().getIndexId());

            // The forward lookup from the export OID must now return the surrogate BO, not the
            // transient Person first put in the map.
            AssertJUnit.assertEquals(
                    "ExportToImportOidMapping.getImportBOForExportFileOid() incorrect BO returned",
                            oidMapping.getImportBOForExportFileOid(exportFileOid),
                            importSurrogateBO);

            boolean readOnlySurrogate = (i % 2 == 0);
            if (readOnlySurrogate) {
                // For even i the surrogate must count as a minimal-relationship-update surrogate
                // and not as an update surrogate; odd i is the mirror case.
                AssertJUnit.assertTrue("Expected isReadOnlySurrogateBO() to be true",
                        oidMapping.isMinimalRelUpdateSurrogate(importSurrogateBO));
                AssertJUnit.assertTrue("Expected isUpdateSurrogateBO() to be false",
                        !oidMapping.isUpdateSurrogateBO(importSurrogateBO));
            } else {
                AssertJUnit.assertTrue("Expected isUpdateSurrogateBO() to be true",
                        oidMapping.isUpdateSurrogateBO(importSurrogateBO));
                AssertJUnit.assertTrue("Expected isReadOnlySurrogateBO() to be false",
                        !oidMapping.isMinimalRelUpdateSurrogate(importSurrogateBO));
            }
        }

    }

    @Test
    public void testTransientBOsBecomingPersistent() {

        final int BOS_SIZE = 20000;

        final ExportToImportOidMapping oidMapping = new ExportToImportOidMapping();
        final BidiMap exportToImportBOMap = new TreeBidiMap();

        final List importBOs = new ArrayList();
        //create a list of import BOs and export BO OIDs
        for (int i = 0; i < BOS_SIZE; i++) {
            final Oid exportFileOid = new Oid(true, true, Person.CLASSID, i);
            final Person per = (Person) Factory.create(Person.CLASSID);
            importBOs.add(per);
            exportToImportBOMap.put(exportFileOid, per);
        }

        oidMapping.setExportOidToImportBO(exportToImportBOMap);

        //give each import BOs a persistent Oid
        for (int i = 0; i < BOS_SIZE; i++) {
            final Person importBO = (Person) importBOs.get(i);
            final Oid persistentOid = new Oid(true, true, Person.CLASSID, i + 10000);
            // The OID is changed after the map was built, so the mapping has to follow the BO's
            // new OID rather than the one it had when it was put in.
            BusinessEntityInternal.setOid(importBO, persistentOid);
        }

        //now get back all the oids
        for (int i = 0; i < BOS_SIZE; i++) {
            final Person importPersistentBO = (Person) importBOs.get(i);
            final Oid exportFileOid = oidMapping
                    .getExportFileOidForImportBO(importPersistentBO);

            // Same offset check as the surrogate test: position i maps back to export index i
            // while the BO now carries index i + 10000.
            AssertJUnit.assertEquals(
                    "ExportToImportOidMapping.getExportFileOidForImportBO() incorrect oid",
                    exportFileOid.getIndexId() + 10000L,
                            importPersistentBO.getOid().getIndexId());

            // The forward lookup still yields the same Person instance whose OID was changed.
            AssertJUnit.assertEquals(
                    "ExportToImportOidMapping.getImportBOForExportFileOid() incorrect BO returned",
                            oidMapping.getImportBOForExportFileOid(exportFileOid),
                            importPersistentBO);
        }

    }

    @Test
    public void testGetImportOidsForExportOids() {

        final int BOS_SIZE = 20000;

        final ExportToImportOidMapping oidMapping = new ExportToImportOidMapping();
        final BidiMap exportToImportBOMap = new TreeBidiMap();

        final List importBOs = new ArrayList();
        // Keeps the export OIDs in creation order so the results can be checked by position.
        final Oid[] exportFileOids = new Oid[BOS_SIZE];
        //create a list of import BOs and export BO OIDs
        for (int i = 0; i < BOS_SIZE; i++) {
            final Oid exportFileOid = new Oid(true, true, Person.CLASSID, i);
            exportFileOids[i] = exportFileOid;
            final Person per = (Person) Factory.create(Person.CLASSID);
            importBOs.add(per);
            exportToImportBOMap.put(exportFileOid, per);
        }

        oidMapping.setExportOidToImportBO(exportToImportBOMap);

        // The result must line up with the input: entry i is the OID of import BO i, which is
        // still the transient OID from Factory.create since nothing was persisted.
        final Oid[] importOids = oidMapping
                .getTransientImportOidsForExportOids(exportFileOids);

        for (int i = 0; i < BOS_SIZE; i++) {
            final BusinessEntity importBO = (BusinessEntity) importBOs.get(i);
            AssertJUnit.assertTrue(
                    "getImportOidsForExportOids() incorrect import oid",
                            importOids[i].equals(importBO.getOid()));
        }
    }
}
