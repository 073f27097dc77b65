/*
 * TestNG tests for WSComposerBusinessEntityMarshaller.marshallBOToXML, driven by a mocked
 * WSComposerConfig and, where output matters, a StAX writer over an in-memory buffer. Before each
 * test, beforeMethod supplies a fresh CarDoor and config mock. The cases cover the BO count limit,
 * excluded BOs, a transient attribute written only once set, and a Car whose drivers relation is
 * followed. That last case shows an uncommitted change in the output before rollback and the
 * persisted value after it. Entities persisted by the last test are deleted in finally blocks.
 */
package com.brivelio.ta.ws.composer.marshalling;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.test.TATestRunner;
import com.brivelio.ta.test.garage.bo.Car;
import com.brivelio.ta.test.garage.bo.CarDoor;
import com.brivelio.ta.test.garage.bo.Person;
import com.brivelio.ta.transaction.TransactionManager;
import com.brivelio.ta.transaction.TransactionManagerInternal;
import com.brivelio.ta.ws.composer.config.WSComposerConfig;
import com.brivelio.ta.ws.composer.rels.WSComposerRelNode;
import com.brivelio.ta.xml.StaxUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.mockito.Matchers;
import org.mockito.Mockito;
import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class WSComposerBusinessEntityMarshallerTest extends TATestRunner {

    /**
     * Recreated before every test so stubbing done in one test cannot leak into another.
     */
    private WSComposerConfig configMock;
    private TaBusinessEntity entity;
    /**
     * Set as the CarDoor plan ID in one test and searched for in the output of two.
     */
    private String myPlanIDValue = "my plan id value";

    @BeforeMethod
    public void beforeMethod() {

        entity = new CarDoor();

        configMock = Mockito.mock(WSComposerConfig.class);
    }

    /**
     * The test passes only if marshallBOToXML throws WSComposerMarshallingException.
     */
    @Test(expectedExceptions=WSComposerMarshallingException.class)
    public void marshall_bo_to_xml_bo_max_count_exceeded_throws()
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, ClassNotFoundException,
            InstantiationException, XMLStreamException {

        // Null writer, node and path are enough only because the count check must throw before any
        // of them is used; touching one would raise a different exception and fail the test.
        final XMLStreamWriter xmlWriter = null;
        final WSComposerRelNode rootNode = null;
        final String relPathFollowed = null;
        // Starts at 1000, above the limit of 10 stubbed below, so the count limit is already
        // exceeded on entry.
        final com.brivelio.ta.util.IntegerHolder numberBOsHolder = new com.brivelio.ta.util.IntegerHolder(1000);

        Mockito.when(configMock.getMaxNumberBos()).thenReturn(10);

        Mockito.when(configMock.getServiceName()).thenReturn("MyMockService");

        WSComposerBusinessEntityMarshaller.marshallBOToXML(entity, xmlWriter, rootNode, configMock, numberBOsHolder, relPathFollowed);
    }

    @Test
    public void marshall_bo_to_xml_bo_excluded_is_ignored()
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, ClassNotFoundException,
            InstantiationException, XMLStreamException {

        // With a null writer, any attempt to write would throw, so completing without an exception
        // shows the excluded BO was skipped.
        final XMLStreamWriter xmlWriter = null;
        final WSComposerRelNode rootNode = null;
        final String relPathFollowed = null;
        // A count of 1 is under the limit of 10, so only the exclusion stub can stop the output.
        final com.brivelio.ta.util.IntegerHolder numberBOsHolder = new com.brivelio.ta.util.IntegerHolder(1);

        Mockito.when(configMock.getMaxNumberBos()).thenReturn(10);

        final ClassInformation entityClassInfo = com.brivelio.ta.application.Ta.getClassInformationManagerImpl().getClassInformation(entity.getClassId());
        // The stub matches only this exact class information and the null path, so the marshaller
        // must pass both unchanged to isBoExcluded.
        Mockito.when(configMock.isBoExcluded(relPathFollowed, entityClassInfo)).thenReturn(true);

        WSComposerBusinessEntityMarshaller.marshallBOToXML(entity, xmlWriter, rootNode, configMock, numberBOsHolder, relPathFollowed);

        Assert.assertNull(xmlWriter);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void marshall_bo_to_xml_ignores_null_transient_attribute_to_xml()
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, InstantiationException, XMLStreamException, IOException {

    	final String relPathFollowed = null;

    	final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    	// The writer targets an in-memory buffer so the produced XML can be searched as a string
    	// afterwards.
    	final XMLStreamWriter xmlWriter = StaxUtils.createXMLStreamWriter(outputStream);

        final WSComposerRelNode rootNodeMock = Mockito.mock(WSComposerRelNode.class);

        // Tells the marshaller the root BO itself is to be written.
        Mockito.when(rootNodeMock.getOutputBO()).thenReturn(true);

        final com.brivelio.ta.util.IntegerHolder numberBOsHolder = new com.brivelio.ta.util.IntegerHolder(1);

        Mockito.when(configMock.getMaxNumberBos()).thenReturn(10);

        final ClassInformation entityClassInfo = com.brivelio.ta.application.Ta.getClassInformationManagerImpl().getClassInformation(entity.getClassId());
        Mockito.when(configMock.getBOAliasName(entityClassInfo.getName())).thenReturn("MyMockBoAlias");
        // Both arguments match anything, so every attribute of every class gets the same alias.
        Mockito.when(configMock.getAttributeAliasName(Matchers.any(String.class), Matchers.any(String.class))).thenReturn("MyMockBoAttributeAlias");

        WSComposerBusinessEntityMarshaller.marshallBOToXML(entity, xmlWriter, rootNodeMock, configMock, numberBOsHolder, relPathFollowed);

    	// Closing the document and flushing push all buffered output into the stream before it is
    	// read.
    	xmlWriter.writeEndDocument();
    	xmlWriter.flush();

        // The plan ID was never set on this fresh CarDoor, so its value must be absent from the
        // output.
        Assert.assertFalse(outputStream.toString().contains(myPlanIDValue));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void marshall_bo_to_xml_writes_transient_attribute_to_xml()
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, InstantiationException, XMLStreamException, IOException {

    	final String relPathFollowed = null;

    	final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    	final XMLStreamWriter xmlWriter = StaxUtils.createXMLStreamWriter(outputStream);

        final WSComposerRelNode rootNodeMock = Mockito.mock(WSComposerRelNode.class);

        Mockito.when(rootNodeMock.getOutputBO()).thenReturn(true);

        final com.brivelio.ta.util.IntegerHolder numberBOsHolder = new com.brivelio.ta.util.IntegerHolder(1);

        Mockito.when(configMock.getMaxNumberBos()).thenReturn(10);

        final ClassInformation entityClassInfo = com.brivelio.ta.application.Ta.getClassInformationManagerImpl().getClassInformation(entity.getClassId());
        Mockito.when(configMock.getBOAliasName(entityClassInfo.getName())).thenReturn("MyMockBoAlias");
        Mockito.when(configMock.getAttributeAliasName(Matchers.any(String.class), Matchers.any(String.class))).thenReturn("MyMockBoAttributeAlias");

        ((CarDoor) entity).setMyPlanID(myPlanIDValue);

        // Same setup as the previous test, except the plan ID was set just above, so its value
        // must now appear in the output.
        WSComposerBusinessEntityMarshaller.marshallBOToXML(entity, xmlWriter, rootNodeMock, configMock, numberBOsHolder, relPathFollowed);

    	xmlWriter.writeEndDocument();
    	xmlWriter.flush();

        Assert.assertTrue(outputStream.toString().contains(myPlanIDValue));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void marshall_bo_to_xml_TransientFieldMarshalling()
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, InstantiationException, XMLStreamException, IOException {

    	// Declared outside the try so the finally block can delete whatever was created; either
    	// stays null if creation failed, and deleteEntity skips nulls.
    	Car car = null;
    	Person person = null;

    	try
    	{
        	final String regNo      = "171D12345";
        	final String firstName = "Donald";
        	final String lastName  = "Trump";
        	car                    = null;
        	person                 = null;

        	final BigDecimal persistentMileage = new BigDecimal(99999);

        	// Create a Person with a car
        	try
        	{
        		// Car and person are created and linked inside one transaction, and the commit
        		// persists them.
        		TransactionManager.create();
        		car = new Car();
        		car.setRegistration(regNo);
        		car.setMileage(persistentMileage);

        		person = new Person();
				person.setFirstName(firstName);
				person.setLastName(lastName);

				person.getDrives().add(car);

        		TransactionManager.commit();
			}
        	finally
        	{
        		// Runs even if creation or commit throws, clearing the transaction without raising
        		// another exception.
        		TransactionManagerInternal.clearNoException();
        	}

        	final WSComposerRelNode rootNodeMock = Mockito.mock(WSComposerRelNode.class);

            final com.brivelio.ta.util.IntegerHolder numberBOsHolder = new com.brivelio.ta.util.IntegerHolder(1);

            final String relPathFollowed = "";

            Mockito.when(configMock.getMaxNumberBos()).thenReturn(10);

            Mockito.when(rootNodeMock.getOutputBO()).thenReturn(true);

            // Child of the root that follows the car's drivers relation and writes the related
            // person BOs, which is how the person's last name reaches the car's XML.
            final WSComposerRelNode childNode = new WSComposerRelNode(rootNodeMock);
            childNode.setRelName("drivers");
            childNode.setOutputBO(true);

            final List<WSComposerRelNode> relNodes = new ArrayList<WSComposerRelNode>();
            relNodes.add(childNode);

            // The root reports only this child, so drivers is the only relation followed.
            Mockito.when(rootNodeMock.getChildNodes()).thenReturn(relNodes);

            // Set up config for car
            final ClassInformation entityClassInfoCar = com.brivelio.ta.application.Ta.getClassInformationManagerImpl().getClassInformation(car.getClassId());
            Mockito.when(configMock.getBOAliasName(entityClassInfoCar.getName())).thenReturn("CarBoAlias");
            Mockito.when(configMock.getAttributeAliasName(Matchers.any(String.class), Matchers.any(String.class))).thenReturn("MockBoAttributeAlias");

            // Set up config for person
            final ClassInformation entityClassInfoPerson = com.brivelio.ta.application.Ta.getClassInformationManagerImpl().getClassInformation(person.getClassId());
            Mockito.when(configMock.getBOAliasName(entityClassInfoPerson.getName())).thenReturn("PersonBoAlias");

        	// Left open so the last name change below stays uncommitted while the car is
        	// marshalled.
        	TransactionManager.create();

        	person.setLastName("Duck");

        	final ByteArrayOutputStream outputStreamTransient = new ByteArrayOutputStream();
        	final XMLStreamWriter xmlWriterTransient = StaxUtils.createXMLStreamWriter(outputStreamTransient);

            // Both marshalling calls share the same count holder, starting at 1 against a limit of
            // 10.
            WSComposerBusinessEntityMarshaller.marshallBOToXML(car, xmlWriterTransient, rootNodeMock, configMock, numberBOsHolder, relPathFollowed);

            xmlWriterTransient.writeEndDocument();
            xmlWriterTransient.flush();
            xmlWriterTransient.close();

            // Check the uncommitted change to the driver's last name is written
            final String transientXmlOutput = outputStreamTransient.toString();
            // The uncommitted last name is visible to the marshaller inside the open transaction.
            Assert.assertTrue(transientXmlOutput.contains("Duck"));

            // Discards the uncommitted change, so the second marshalling sees only the persisted
            // state.
            TransactionManager.rollback();

        	final ByteArrayOutputStream outputStreamPersistent = new ByteArrayOutputStream();
        	final XMLStreamWriter xmlWriterPersistent = StaxUtils.createXMLStreamWriter(outputStreamPersistent);

            WSComposerBusinessEntityMarshaller.marshallBOToXML(car, xmlWriterPersistent, rootNodeMock, configMock, numberBOsHolder, relPathFollowed);

            xmlWriterPersistent.writeEndDocument();
            xmlWriterPersistent.flush();
            xmlWriterPersistent.close();

            // After the rollback the persisted last name is written again
            final String persistentXmlOutput = outputStreamPersistent.toString();
            Assert.assertTrue(persistentXmlOutput.contains("Trump"));
            // The in-memory person also reverts to its committed last name after rollback.
            Assert.assertTrue(person.getLastName().equals("Trump"));
		}
    	finally
    	{
    		// Each delete runs in its own transaction; a failure is swallowed so the second delete
    		// still runs.
    		deleteEntity(person);
    		deleteEntity(car);
    	}
    }

	/**
	 * Deletes and commits in a fresh transaction; on any exception the transaction is cleared and
	 * the error ignored, so cleanup never fails the test.
	 */
	private void deleteEntity(final BusinessEntity entity)
	{
		if (entity != null)
		{
			try {
				TransactionManager.create();
				entity.delete();
				TransactionManager.commit();
			} catch (final Exception e) {
				TransactionManagerInternal.clearNoException();
			}
		}
	}
}
