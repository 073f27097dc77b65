/*
 * Round-trips test objects through the converter from XMLConverterFactory.getInstance() and checks
 * the results: marshall to a string, unmarshal back, then compare with the original by its equals
 * method. Most tests then store the unmarshalled object into the IProduct-typed field
 * xmlStorableField by reflection, which also checks the result's type, so the tests share and
 * overwrite that one field. Other tests feed hand-written XML to check missing and extra elements,
 * the list of unmapped fields, XStream annotations, a persisted business object reference, and two
 * threads using one converter at once. The inner Product classes and copyFields support the
 * superclass and copy checks.
 */
package com.brivelio.ta.persistence.xml;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.Xml;
import com.brivelio.ta.persistence.EntityHelper;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.persistence.xml.xstream.XStreamXMLConverter;
import com.brivelio.ta.test.TATestRunner;
import com.brivelio.ta.test.garage.bo.Person;
import com.brivelio.ta.util.DateOnly;
import com.brivelio.ta.util.DateTime;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.testng.AssertJUnit;
import org.testng.annotations.Test;

public class XMLConverterIT extends TATestRunner {

    /**
     * Target of the reflective Field.set calls; because its declared type is IProduct, Field.set
     * throws IllegalArgumentException when an unmarshalled object does not implement IProduct, so
     * a wrong result type fails the test even before the equality check.
     */
    private IProduct xmlStorableField;

    @Test
    public void testSimpleConversions() {

        // Values cover int, String, double, float and char, so each primitive kind and a string
        // pass through the XML text form and back.
        LifeProductADIWithPrimitives bo = new LifeProductADIWithPrimitives();
        bo.setI(1);
        bo.setS("Hello World");
        bo.setD(1.23456789);
        bo.setF(123456.79f);
        bo.setC('c');

        IXMLConverter converter = XMLConverterFactory.getInstance();
        String iXML = converter.marshall(bo);
        // Prints the marshalled XML to standard output for inspection; nothing asserts on its
        // contents here.
        System.out.println("testSimpleConversion, iXML = \n\t" + iXML);
        Object iObj = converter.unmarshal(iXML);

        AssertJUnit.assertTrue(bo.equals(iObj));

        // Now go via the copy approach
        LifeProductADIWithPrimitives boDest = new LifeProductADIWithPrimitives();
        // Both checks are needed: isAssignableFrom alone would also pass for a subclass, while the
        // name comparison pins the exact class whose declared fields copyFields then reads from
        // iObj.
        AssertJUnit.assertTrue(LifeProductADIWithPrimitives.class.isAssignableFrom(iObj.getClass()));
        AssertJUnit.assertEquals(LifeProductADIWithPrimitives.class.getName(), iObj.getClass().getName());
        // Copies the fields declared by LifeProductADIWithPrimitives from iObj into a fresh
        // instance, and the next assertion expects that copy to match the original as well.
        copyFields(iObj, boDest);
        AssertJUnit.assertTrue(bo.equals(boDest));

    }

    @Test
    public void testNullHandling() {
        IXMLConverter converter = XMLConverterFactory.getInstance();
        // A null input is expected to give null back rather than throw.
        Object deserializedObj = converter.unmarshal(null);
        AssertJUnit.assertNull("Should be null", deserializedObj);
    }

    @Test
    public void testPrimitiveConversions() throws NoSuchFieldException, SecurityException, InstantiationException, IllegalAccessException {

        LifeProductADIWithPrimitives bo = new LifeProductADIWithPrimitives();
        bo.setI(1);
        bo.setS("Hello World");
        bo.setD(1.23456789);
        bo.setF(123456.79f);
        bo.setC('c');

        IXMLConverter converter = XMLConverterFactory.getInstance();
        String iXML = converter.marshall(bo);
        Object iObj = converter.unmarshal(iXML);

        AssertJUnit.assertTrue(IProduct.class.isAssignableFrom(iObj.getClass()));

        // getDeclaredField finds the private field because it is declared on this class; the set
        // call then applies the IProduct type check described at the field.
        Field destField = this.getClass().getDeclaredField("xmlStorableField");
        destField.set(this, iObj);

        AssertJUnit.assertTrue(bo.equals(xmlStorableField));

    }

    @Test
    public void testArrayConversions() throws NoSuchFieldException, SecurityException, InstantiationException, IllegalAccessException {

        // Three distinct strings in a fixed order give the array round trip something to drop,
        // duplicate or reorder.
        String[] arr = new String[3];
        arr[0] = "One";
        arr[1] = "Two";
        arr[2] = "Three";

        LifeProductADIWithArray bo = new LifeProductADIWithArray();
        bo.setStrArr(arr);

        IXMLConverter converter = XMLConverterFactory.getInstance();
        String iXML = converter.marshall(bo);
        Object iObj = converter.unmarshal(iXML);

        AssertJUnit.assertTrue(IProduct.class.isAssignableFrom(iObj.getClass()));

        Field destField = this.getClass().getDeclaredField("xmlStorableField");
        destField.set(this, iObj);

        AssertJUnit.assertTrue(bo.equals(xmlStorableField));

    }

    @Test
    public void testDateTimeConversions() throws NoSuchFieldException, SecurityException, InstantiationException, IllegalAccessException {

        // The current instant, so the value carries whatever sub-second part the clock gives, and
        // a lossy date format would show up in the getTime comparison below.
        DateTime now = new DateTime();

        LifeProductADIWithTaDates bo = new LifeProductADIWithTaDates();
        bo.setI(1);
        // A fixed calendar date beside the current date-time puts both date types into one object.
        bo.setDateOnly(new DateOnly(1972, DateTime.JUNE, 29));
        bo.setDateTime(now);

        IXMLConverter converter = XMLConverterFactory.getInstance();
        String iXML = converter.marshall(bo);
        Object iObj = converter.unmarshal(iXML);

        AssertJUnit.assertTrue(IProduct.class.isAssignableFrom(iObj.getClass()));

        Field destField = this.getClass().getDeclaredField("xmlStorableField");
        destField.set(this, iObj);

        AssertJUnit.assertTrue(bo.equals(xmlStorableField));

        // Compares the raw getTime values directly, independent of what the BO's equals checks for
        // its date fields.
        AssertJUnit.assertEquals("DateTimes should be equal", now.getTime(), ((LifeProductADIWithTaDates) (iObj)).getDateTime().getTime());
    }

    @Test
    public void testMissingElements() throws NoSuchFieldException, SecurityException, InstantiationException, IllegalAccessException {

        LifeProductADIWithPrimitives bo = new LifeProductADIWithPrimitives();
        bo.setI(1);
        bo.setS("Hello World");
        bo.setD(1.23456789);
        bo.setF(123456.79f);
        bo.setC('c');

        // Hand-written XML for the same values with the s element left out; the root element is
        // the fully qualified class name, from which the converter is expected to choose the class
        // to build.
        String missing_S_XML = "<com.brivelio.ta.persistence.xml.LifeProductADIWithPrimitives><i>1</i><c>c</c><f>123456.79</f><d>1.23456789</d></com.brivelio.ta.persistence.xml.LifeProductADIWithPrimitives>";

        IXMLConverter converter = XMLConverterFactory.getInstance();
        Object iObj = converter.unmarshal(missing_S_XML);

        AssertJUnit.assertTrue(IProduct.class.isAssignableFrom(iObj.getClass()));

        Field destField = this.getClass().getDeclaredField("xmlStorableField");
        destField.set(this, iObj);

        // The "s" element is missing from the XML, so null out s in the original BO before the equality test
        bo.setS(null);
        AssertJUnit.assertTrue(bo.equals(xmlStorableField));

    }

    @Test
    public void testExtraElements() throws NoSuchFieldException, SecurityException, InstantiationException, IllegalAccessException {

        LifeProductADIWithPrimitives bo = new LifeProductADIWithPrimitives();
        bo.setI(1);
        bo.setS("Hello World");
        bo.setD(1.23456789);
        bo.setF(123456.79f);
        bo.setC('c');

        // Note this contains a non existent "x" element
        // which should be reported as an unmapped field
        String extra_X_XML = "<com.brivelio.ta.persistence.xml.LifeProductADIWithPrimitives><i>1</i><c>c</c><s>Hello World</s><f>123456.79</f><d>1.23456789</d><x>999</x></com.brivelio.ta.persistence.xml.LifeProductADIWithPrimitives>";

        IXMLConverter converter = XMLConverterFactory.getInstance();
        Object iObj = converter.unmarshal(extra_X_XML);

        // The unmapped-field list is read after unmarshal; the expected single entry is prefixed
        // with java.lang.Object rather than with the BO's class name.
        List<String> unmappedFields = converter.getUnmappedFields();
        AssertJUnit.assertEquals(1, unmappedFields.size());
        AssertJUnit.assertEquals("java.lang.Object.x", unmappedFields.get(0));

        AssertJUnit.assertTrue(IProduct.class.isAssignableFrom(iObj.getClass()));

        Field destField = this.getClass().getDeclaredField("xmlStorableField");
        destField.set(this, iObj);

        // The extra element is skipped rather than failing the read, so the result still equals
        // the fully populated original.
        AssertJUnit.assertTrue(bo.equals(xmlStorableField));

    }

    /**
     * Verify that declaration based XStream annotations still work:
     * the omitted "s" field is never written, so it remains null after reading.
     */
    @Test
    public void testXStreamAnnotations() throws NoSuchFieldException, SecurityException, InstantiationException, IllegalAccessException {

        // Configure this converter to process the annotations of the test class
        IXMLConverter converter = XMLConverterFactory.getInstance();
        // The annotations are registered only when the factory returns the XStream-based
        // converter; the assertions on the XML text below depend on the omission and alias being
        // in effect.
        if (converter instanceof XStreamXMLConverter) {
            XStreamXMLConverter xStreamConverter = (XStreamXMLConverter) converter;

            xStreamConverter.getXStream().processAnnotations(LifeProductADIWithPrimitivesOmit.class);
        }

        LifeProductADIWithPrimitivesOmit bo = new LifeProductADIWithPrimitivesOmit();
        bo.setI(1);
        bo.setS("Hello World");
        bo.setD(1.23456789);
        bo.setF(123456.79f);
        bo.setC('c');
        // altS gets a value different from s, so the XML checks below can tell the aliased s2
        // element apart from an omitted s.
        bo.setAltS("Ardvaark");

        String iXML = converter.marshall(bo);

        // Verify that the "s" field was correctly omitted from the XML and the "altS"
        // field was correctly aliased to "s2"
        AssertJUnit.assertTrue("XML should omit \"s\" field", !iXML.contains("<s>"));
        AssertJUnit.assertTrue("XML should alias  \"altS\" to \"s2\" field", iXML.contains("<s2>"));
        AssertJUnit.assertFalse("XML should not contain \"altS\" field", iXML.contains("<altS>"));

        Object iObj = converter.unmarshal(iXML);

        AssertJUnit.assertTrue(IProduct.class.isAssignableFrom(iObj.getClass()));

        Field destField = this.getClass().getDeclaredField("xmlStorableField");
        destField.set(this, iObj);

        // This test should ensure that the original (bo) object with "s" set to
        // a non null value is not equal to the deserialized object in which "s" should
        // always be null. So this will zero out the "s" value in the original BO and
        // verify that all field are then equal.
        bo.setS(null);
        AssertJUnit.assertTrue(bo.equals(xmlStorableField));

    }

    @Test
    public void testWithAllTaTypes() throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {

        String xmlData = "<data><a>1</a></data>";

        Workspace ws = null;
        Person oPerson = null;

        try {
            // The person is saved and committed first, so the BO reference set on bo points to a
            // stored entity; the later checks read its names back through the unmarshalled object.
            oPerson = (Person) Factory.create(Person.CLASSID);
            ws = Factory.createWorkspace();
            oPerson.setFirstName("Donald");
            oPerson.setLastName("Trump");
            ws.save(oPerson);
            ws.commit();

            LifeProductADIWithAllTypes bo = new LifeProductADIWithAllTypes();
            bo.setB(true);
            // Built from a double, this BigDecimal holds the exact binary value of that double
            // rather than the decimal digits written, and the round trip has to keep every one of
            // those digits.
            bo.setbDec(new BigDecimal(123456.78));
            bo.setBlob(EntityHelper.createBlob(new byte[] { 10, 20, 30, 40 }));
            bo.setDateOnly(new DateOnly(1972, DateTime.JUNE, 29));
            bo.setDateTime(new DateTime());
            bo.setE(Factory.createEnumDomainId(3001));
            bo.setL(12345l);
            bo.setM(new Money("365.25"));
            bo.setS("Ardvarrk");
            bo.setXml(new Xml("<data><a>1</a></data>"));
            bo.setBo(oPerson);

            IXMLConverter converter = XMLConverterFactory.getInstance();
            String iXML = converter.marshall(bo);
            System.out.println(iXML);

            // Clears the business entity contexts between marshalling and unmarshalling, so the
            // person checked below is obtained after that reset rather than alongside the original
            // save.
            Factory.getBusinessEntityManager().resetBOContexts();

            Object iObj = converter.unmarshal(iXML);
            AssertJUnit.assertTrue(IProduct.class.isAssignableFrom(iObj.getClass()));

            Field destField = this.getClass().getDeclaredField("xmlStorableField");
            destField.set(this, iObj);

            AssertJUnit.assertTrue(bo.equals(xmlStorableField));

            // getBo on the IProduct-typed field returns the Person; checking both names shows the
            // reference came back with the stored values.
            Person person = xmlStorableField.getBo();
            AssertJUnit.assertNotNull("Expected unmarshalled BO", person);
            AssertJUnit.assertEquals("Donald", person.getFirstName());
            AssertJUnit.assertEquals("Trump", person.getLastName());
        } catch (PersistenceException | BOException e) {
            throw e;
        } finally {
            // ws is assigned only after the person is created, so cleanup runs only when both
            // exist; it locks the person, commits the lock, then deletes and commits, removing
            // what was saved even when an assertion above failed.
            if (ws != null) {
                if (oPerson != null) {
                    ws.lock(oPerson);
                    ws.commitLocks();
                    ws.delete(oPerson);
                    ws.commit();
                }
            }

        }

    }

    @Test
    public void testThreadSafeExtraElements() throws NoSuchFieldException, SecurityException, InstantiationException, IllegalAccessException,
    InterruptedException {

        LifeProductADIWithPrimitives bo = new LifeProductADIWithPrimitives();
        bo.setI(1);
        bo.setS("Hello World");
        bo.setD(1.23456789);
        bo.setF(123456.79f);
        bo.setC('c');

        final IXMLConverter converter = XMLConverterFactory.getInstance();

        // Run two threads, one unmarshalling standard XML and the other XML with an extra
        // element, to check that each only sees its own unmapped fields.
        final int iterations = 500;

        // Each thread counts this down and then waits on it, so neither loop starts until both
        // threads are running.
        final CountDownLatch startLatch = new CountDownLatch(2);
        // Counted down once per thread, either at the end of run or by the failure handler below,
        // because a thrown assertion skips the countDown at the end of run.
        final CountDownLatch endLatch = new CountDownLatch(2);

        // We pause briefly to yield the thread to any other ready Threads:
        final int threadSleep = 10;

        // Both threads share one converter; each sleeps between unmarshal and getUnmappedFields,
        // giving the other thread time to unmarshal its own XML in between, so unmapped fields
        // shared across threads would show up as a wrong count.
        Thread normalXML = new Thread() {
            String normal_XML = "<com.brivelio.ta.persistence.xml.LifeProductADIWithPrimitives><i>1</i><c>c</c><s>Hello World</s><f>123456.79</f><d>1.23456789</d></com.brivelio.ta.persistence.xml.LifeProductADIWithPrimitives>";

            @Override
            public void run() {
                // Opposite priorities for the two threads vary how they interleave; priority is
                // only a hint to the scheduler.
                setPriority(Thread.MIN_PRIORITY);
                startLatch.countDown();

                try {
                    // An interrupt while waiting is ignored and the loop starts anyway.
                    startLatch.await();
                } catch (InterruptedException e) {
                    // Ignore this.
                }

                // 500 iterations with a 10 ms sleep each take at least about 5 seconds per thread.
                for (int i = 0; i < iterations; i++) {

                    converter.unmarshal(normal_XML);

                    try {
                        Thread.sleep(threadSleep);
                    } catch (InterruptedException e) {
                        // Ignore this.
                    }

                    List<String> unmappedFields = converter.getUnmappedFields();
                    // After normal XML no fields may be reported, even though the other thread
                    // keeps producing one unmapped x element.
                    AssertJUnit.assertEquals(0, unmappedFields.size());

                }

                endLatch.countDown();
            }
        };

        Thread extraXML = new Thread() {
            String extra_X_XML = "<com.brivelio.ta.persistence.xml.LifeProductADIWithPrimitives><i>1</i><c>c</c><s>Hello World</s><f>123456.79</f><d>1.23456789</d><x>999</x></com.brivelio.ta.persistence.xml.LifeProductADIWithPrimitives>";

            @Override
            public void run() {
                setPriority(Thread.MAX_PRIORITY);
                startLatch.countDown();

                try {
                    startLatch.await();
                } catch (InterruptedException e) {
                    // Ignore this.
                }

                for (int i = 0; i < iterations; i++) {
                    converter.unmarshal(extra_X_XML);

                    try {
                        Thread.sleep(threadSleep);
                    } catch (InterruptedException e) {
                        // Ignore this.
                    }

                    List<String> unmappedFields = converter.getUnmappedFields();
                    AssertJUnit.assertEquals(1, unmappedFields.size());
                    AssertJUnit.assertEquals("java.lang.Object.x", unmappedFields.get(0));

                }

                endLatch.countDown();
            }
        };

        // A thread that fails counts down as well, and its failure fails the test.
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        // Records the throwable and counts down for the failed thread; if both fail, the later one
        // overwrites the earlier. Example: extraXML fails at its third iteration, the handler
        // counts down once, and the wait below ends when normalXML finishes its 500.
        Thread.UncaughtExceptionHandler onFailure = (thread, e) -> { failure.set(e); endLatch.countDown(); };
        normalXML.setUncaughtExceptionHandler(onFailure);
        extraXML.setUncaughtExceptionHandler(onFailure);
        // Start the Threads and then wait for them both to finish.
        normalXML.start();
        extraXML.start();
        // Blocks until both threads have finished all 500 iterations each or failed.
        endLatch.await();
        // An assertion error thrown inside a thread does not fail the test by itself, so the
        // recorded one is rethrown here on the test thread.
        if (failure.get() != null) throw new AssertionError(failure.get());

    }

    @Test
    public void testSuperclassMarshalling() {

        // productName lives only in Product and rebrandedProductName only in RebrandedProduct, so
        // equality needs fields from both levels of the hierarchy to survive the round trip.
        RebrandedProduct p = new RebrandedProduct("marathon","snickers");
        IXMLConverter converter = XMLConverterFactory.getInstance();
        String pXML = converter.marshall(p);
        // The cast to Product accepts the subclass; p.equals uses RebrandedProduct's override,
        // which returns false unless p2 was rebuilt as a RebrandedProduct.
        Product p2 = (Product) converter.unmarshal(pXML);
        AssertJUnit.assertTrue("Round trip equality test failed",p.equals(p2));
    }

    // Copies the values of the destination class's declared fields from the source object by reflection
    static private void copyFields(Object sourceObj, Object destObj) {
        // With either argument null, nothing is copied and no warning is printed.
        if ((sourceObj == null) || (destObj == null)) {

        } else {
            // Only fields declared by the destination's own class are visited, so inherited fields
            // are not copied; each is read from the source with the same Field object, which
            // throws IllegalArgumentException when the source is not an instance of that class.
            Field[] destDeclaredFields = destObj.getClass().getDeclaredFields();
            for (Field field : destDeclaredFields) {
                // Do not copy synthetic references to enclosing instances
                if (field.getName().startsWith("this$")) {

                } else {
                    try {
                        // A failed read goes to the outer catch and a failed write to the inner
                        // one, so the warning names which side failed; either way the loop
                        // continues with the next field.
                        Object sourceFieldValue = field.get(sourceObj);
                        try {
                            field.set(destObj, sourceFieldValue);
                        } catch (IllegalArgumentException | IllegalAccessException e) {
                            System.err.println("WARN : Failed to set field [" + field.getName() + "] in destination object");
                        }
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        System.err.println("WARN : Failed to find field [" + field.getName() + "] in source object");
                    }
                }
            }
        }
    }

    /**
     * Null-safe equality: two nulls are equal, exactly one null is unequal, otherwise the first
     * argument's equals decides.
     */
    static boolean objectEquals(Object a, Object b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * Non-static inner class, so each instance also holds a reference to the enclosing test
     * instance.
     */
    class Product {
        private String productName;

        public Product(String productName) {
            this.productName = productName;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }        

        @Override
        public boolean equals(Object otherObj) {
            if ((otherObj == null) || (!(otherObj instanceof Product))) {
                return false;
            } else {
                Product otherP = (Product) (otherObj);
                // compareTo returning 0 on two non-null Strings matches String.equals; two null
                // names count as equal and exactly one null name as unequal.
                if (((productName == null) && (otherP.getProductName() == null)) || ((productName != null) && (otherP.getProductName() != null) && (productName.compareTo(otherP.getProductName()) == 0))) {
                    return true;
                } else {
                    return false;
                }
            }
        }

    }

    class RebrandedProduct extends Product {
        private String rebrandedProductName;

        public RebrandedProduct(String productName, String rebrandedProductName) {
            super(productName);
            this.rebrandedProductName = rebrandedProductName;
        }

        public String getRebrandedProductName() {
            return rebrandedProductName;
        }

        public void setRebrandedProductName(String rebrandedProductName) {
            this.rebrandedProductName = rebrandedProductName;
        }

        @Override
        public boolean equals(Object otherObj) {
            // Checks rebrandedProductName here and leaves productName to Product.equals; a plain
            // Product argument is rejected even when its productName matches, while Product.equals
            // accepts a RebrandedProduct argument.
            if ((otherObj == null) || (!(otherObj instanceof RebrandedProduct))) {
                return false;
            } else {
                RebrandedProduct otherP = (RebrandedProduct) (otherObj);
                if (
                        // Check the product names are equal
                        (((rebrandedProductName == null) && (otherP.getRebrandedProductName() == null))
                                || ((rebrandedProductName != null) && (otherP.getRebrandedProductName() != null) && (rebrandedProductName.compareTo(otherP.getRebrandedProductName()) == 0)))
                        // And that the super class is also equal
                        && (super.equals(otherObj))) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }
}
