/*
 * createFamily gives each test a fresh family of three committed Persons, numbered insuranNo+1 for
 * the parent and +2 and +3 for the children, which persons(role) looks up. export writes a
 * temporary datamove-config that names the parent as its root, with extra elements placed before
 * and after the root list. It runs DataExportTool.dataExport and returns the file name, which
 * DataImportTool.dataImport then reads. Some tests change the database between export and import,
 * by renaming the parent or deleting a child, so the import shows whether it creates, updates or
 * leaves rows.
 */
package com.brivelio.ta.datamove;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.datamove.xml.DataMoveContainerMarshaller;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.test.TATestRunner;
import com.brivelio.ta.test.garage.bo.Person;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Copy live through the entry points the DataExportTool and DataImportTool mains run after logon
 * (dataExport(String, String), dataImport(String)), on garage Persons: a parent with two children,
 * told from the rows of other runs by insurance numbers of their own.
 */
public class DataMoveToolsTest extends TATestRunner {

    /**
     * Names insuranNo as the key attribute of class 3009, so the import finds the existing row by
     * insurance number instead of making a copy.
     */
    private static final String KEY = "<bo-key-attribute><class-id>3009</class-id><key-attribute>insuranNo"
        + "</key-attribute></bo-key-attribute>";

    private long insuranNo;
    private Person parent;

    @BeforeMethod
    public void createFamily() {
        // Nanoseconds modulo 10^8, times 10, leave a last digit of zero for the role to fill. For
        // example, 123456789012345 gives 890123450, and the roles give 890123451 to 890123453.
        insuranNo = System.nanoTime() % 100000000L * 10;
        Workspace ws = Factory.createWorkspace();
        parent = person(ws, "parent", 1);
        // The children join the parent's child relation in the same workspace, so the single
        // commit writes all three Persons and the links between them.
        parent.getChild().add(person(ws, "child1", 2));
        parent.getChild().add(person(ws, "child2", 3));
        ws.commit();
    }

    @Test
    public void exportThenImportCreatesACopyLinkedAmongItself() throws Exception {
        // With no key attribute the import creates new rows, so the parent's insurance number is
        // then found twice.
        DataImportTool.dataImport(export("", ""));

        List<Person> parents = persons(1);
        assertEquals(parents.size(), 2, "the original parent and its copy");
        // The copy is whichever of the two parents has an oid different from the original's.
        Person copy = parents.get(0).getOid().equals(parent.getOid()) ? parents.get(1) : parents.get(0);
        assertEquals(copy.getChild().size(), 2);
        for (Person child : copy.getChild()) {
            assertTrue(child.getFirstName().startsWith("child"));
            // Each child of the copy must be a newly imported row, not one of the original
            // children.
            assertFalse(parent.getChild().contains(child), "the copy's rel holds the imported children");
        }
        // Two original and two imported children share the two child numbers.
        assertEquals(persons(2).size() + persons(3).size(), 4);
    }

    @Test
    public void keyAttributeUpdatesTheRowFound() throws Exception {
        String export = export("", KEY);
        // The rename happens after the export, so the file still holds "parent". The import,
        // finding the row by insuranNo, writes that name back over "changed".
        rename("changed");

        DataImportTool.dataImport(export);

        List<Person> parents = persons(1);
        assertEquals(parents.size(), 1, "no copy made");
        assertEquals(parents.get(0).getFirstName(), "parent");
    }

    @Test
    public void newRowFromTheFileJoinsTheRowFound() throws Exception {
        String export = export("", KEY);
        // child2 is role 3. It is taken out of the parent's relation and deleted after the export,
        // so the file holds a child the database no longer has.
        Person child2 = persons(3).get(0);
        Workspace ws = Factory.createWorkspace();
        // Both Persons are locked, and the locks committed, before they are changed; rename
        // follows the same order for the parent.
        ws.lock(parent);
        ws.lock(child2);
        ws.commitLocks();
        parent.getChild().remove(child2);
        ws.save(parent);
        ws.delete(child2);
        ws.commit();

        DataImportTool.dataImport(export);

        // The import must create child2 again as a single new row and link it to the parent it
        // found by key.
        List<Person> created = persons(3);
        assertEquals(created.size(), 1);
        assertEquals(persons(1).size(), 1);
        assertTrue(persons(1).get(0).getChild().contains(created.get(0)));
    }

    @Test
    public void abortIfUpdateLeavesTheRowFound() throws Exception {
        // With abort-if-update the row found is left as it is, so "changed" stays instead of being
        // replaced by "parent".
        String export = export("<abort-if-update>true</abort-if-update>", KEY);
        rename("changed");

        DataImportTool.dataImport(export);

        List<Person> parents = persons(1);
        assertEquals(parents.size(), 1);
        assertEquals(parents.get(0).getFirstName(), "changed");
    }

    @Test
    public void reportOnlyImportsNothing() throws Exception {
        // report-only must leave the database as it was: still one parent and one first child.
        DataImportTool.dataImport(export("<report-only>true</report-only>", ""));

        assertEquals(persons(1).size(), 1);
        assertEquals(persons(2).size(), 1);
    }

    @Test
    public void exportOfBusinessObjectsAndEnumsTogetherIsRefused() throws Exception {
        try {
            // An enums element with domain 1001 added after the root business objects makes the
            // configuration invalid, and the export must fail with key DM_INVALID_USAGE.
            export("", "<enums><persistence-name>Security</persistence-name><domains><domain-id>1001</domain-id>"
                + "</domains></enums>");
            fail("an export is of business objects or of enums");
        } catch (DataMoveException e) {
            assertEquals(e.getKey(), "DM_INVALID_USAGE");
        }
    }

    /** The container marshaller reads back both sections of a file that holds business objects and enums. */
    @Test
    public void businessObjectsAndEnumsInOneFileAreBothReadBack() throws Exception {
        DataMoveConfig config = new DataMoveConfig();
        // Setting one enum domain id is what is expected to give exactly one entry in
        // getExportEnums after the round trip through a string.
        config.setEnumDomainIDs(1001);
        DataMoveContainer container = new DataMoveContainer(config);
        container.getAllBusinessObjects().add(parent);

        DataMoveContainer read = DataMoveContainerMarshaller.createDataMoveAndPopulateFromString(
            DataMoveContainerMarshaller.convertDataMoveToString(container));

        assertEquals(read.getAllBusinessObjects().size(), 1);
        assertEquals(read.getExportEnums().size(), 1);
    }

    private Person person(Workspace ws, String firstName, long role) {
        // Each Person is only saved into the caller's workspace; createFamily commits all three at
        // once.
        Person person = (Person) Factory.create(Person.CLASSID);
        person.setFirstName(firstName);
        person.setInsuranNo(insuranNo + role);
        ws.save(person);
        return person;
    }

    /**
     * Exports the parent's graph with a configuration holding the given elements before and after
     * the root oid, and returns the export file's name.
     */
    private String export(String before, String after) throws IOException {
        File config = File.createTempFile("datamove", ".xml");
        File export = File.createTempFile("export", ".xml");
        config.deleteOnExit();
        export.deleteOnExit();
        // The root oid is written as a fixed prefix followed by the parent's index id, with before
        // and after placed on either side of root-business-objects.
        Files.write(config.toPath(), ("<datamove-config>" + before + "<root-business-objects><oid>PE:3009:"
            + parent.getOid().getIndexId() + "</oid></root-business-objects>" + after + "</datamove-config>")
            .getBytes(StandardCharsets.UTF_8));
        DataExportTool.dataExport(config.getPath(), export.getPath());
        return export.getPath();
    }

    private void rename(String firstName) {
        Workspace ws = Factory.createWorkspace();
        ws.lock(parent);
        ws.commitLocks();
        parent.setFirstName(firstName);
        ws.save(parent);
        ws.commit();
    }

    /** The Persons of this method's family with the given role (1 parent, 2 and 3 children). */
    @SuppressWarnings("unchecked")
    private List<Person> persons(long role) {
        Query query = Factory.createQuery(Person.CLASSID, "p");
        // Matches the INSURANNO column against insuranNo + role, for example 890123451 for the
        // parent.
        query.addWhere("p.INSURANNO", Query.EQUAL, Long.valueOf(insuranNo + role));
        query.setRestrictInheritance(true);
        return Workspace.query(query);
    }
}
