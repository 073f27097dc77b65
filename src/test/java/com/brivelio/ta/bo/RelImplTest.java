/*
 * Exercises RelImpl relation state on the garage test model: sorting, serializing and
 * deserializing, and recording additions and deletions. Several tests commit a Motorcycle with two
 * Mechanics through newMotorcycleWithMechanics. Tests that change a relation afterwards call
 * BusinessEntityRefresher.refresh(false) and open a new transaction, in which they find the
 * entities again with EntityHelper.find. Relation state is taken by role name, either from
 * Factory.getBusinessEntityManager().preAccessPersistentRelState or from ref().getRelImpl. Those
 * transactions end in rollback in finally, so their changes are never committed.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.persistence.EntityHelper;
import com.brivelio.ta.persistence.PartitionFacade;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.test.TATestRunner;
import com.brivelio.ta.test.garage.bo.Mechanic;
import com.brivelio.ta.test.garage.bo.Motorcycle;
import com.brivelio.ta.test.garage.bo.WorkOrder;
import com.brivelio.ta.transaction.TransactionManager;
import com.brivelio.ta.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mockit.Mock;
import mockit.MockUp;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.testng.Assert;
import org.testng.annotations.Test;

public class RelImplTest extends TATestRunner {

    @Test
    public void sorted_rel_keeps_its_order_and_can_be_serialized() throws Exception {
        Motorcycle moto = newMotorcycleWithMechanics("b", "a");

        // The mechanics are created with emails "b" then "a", so sorting by email must move the
        // second one to the front, and get(0) is read from the relation itself.
        moto.getMechanics().sort(new Comparator<Mechanic>() {
            @Override
            public int compare(Mechanic m1, Mechanic m2) {
                return m1.getEmail().compareTo(m2.getEmail());
            }
        });

        Assert.assertEquals(((Mechanic) moto.getMechanics().get(0)).getEmail(), "a");
        RelImpl rel = Factory.getBusinessEntityManager().preAccessPersistentRelState(moto.ref(), "mechanics");
        // The sorted relation state only has to be written by Java serialization without throwing.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(rel);
    }

    @Test
    public void association_deletion_in_the_owners_workspace_is_added_to_the_saves() {
        Motorcycle moto = newMotorcycleWithMechanics("c", "d");
        Oid mechanicOid = ((Mechanic) moto.getMechanics().get(0)).getOid();
        // refresh(false) followed by a new transaction means the remove below runs on entities
        // found in that transaction, not on the instances committed above.
        BusinessEntityRefresher.refresh(false);

        TransactionManager.create();
        try {
            Motorcycle moto2 = (Motorcycle) EntityHelper.find(moto.getOid());
            Mechanic mechanic = (Mechanic) EntityHelper.find(mechanicOid);
            moto2.getMechanics().remove(mechanic);

            // getDeletionsForAssociations fills this map; the removed mechanic's oid is expected
            // among its keys.
            Map<Oid, TaBusinessEntity> persistentSaves = new HashMap<Oid, TaBusinessEntity>();
            Factory.getBusinessEntityManager().preAccessPersistentRelState(moto2.ref(), "mechanics")
                    .getDeletionsForAssociations(persistentSaves);

            Assert.assertTrue(persistentSaves.containsKey(mechanicOid), "saves: " + persistentSaves.keySet());
        } finally {
            TransactionManager.rollback();
        }
    }

    @Test
    public void adding_by_oid_records_the_addition_when_asked_without_reading() {
        TransactionManager.create();
        try {
            Motorcycle moto = new Motorcycle();
            Mechanic mechanic = new Mechanic();
            RelImpl rel = moto.ref().getRelImpl("mechanics");

            // After the new Mechanic is added by its oid with these flags, exactly one entry must
            // be recorded in getAdditions.
            rel.add(mechanic.getOid(), false, false, true);

            Assert.assertEquals(rel.getAdditions().size(), 1);
        } finally {
            TransactionManager.rollback();
        }
    }

    @Test
    public void addition_refused_by_the_store_is_not_kept_in_additions() {
        TransactionManager.create();
        WorkOrder order = new WorkOrder();
        Mechanic mechanic = new Mechanic();
        // The mechanic is already among the order's workers when this commits, so adding it again
        // in the next transaction is expected to throw a RelException.
        order.getWorkers().add(mechanic);
        TransactionManager.commit();
        BusinessEntityRefresher.refresh(false);

        TransactionManager.create();
        try {
            WorkOrder order2 = (WorkOrder) EntityHelper.find(order.getOid());
            RelImpl rel = order2.ref().getRelImpl("workers");
            try {
                rel.add((Mechanic) EntityHelper.find(mechanic.getOid()), false, false, true, true);
                Assert.fail("the mechanic already works on the order");
            } catch (RelException e) {
                // The refused mechanic must not be left in getAdditions after the exception.
                Assert.assertTrue(rel.getAdditions().isEmpty(), "additions: " + rel.getAdditions());
            }
        } finally {
            TransactionManager.rollback();
        }
    }

    @Test
    public void deletions_skip_an_entry_found_restricted_when_read() {
        Motorcycle moto = newMotorcycleWithMechanics("g", "h");
        Oid mechanicOid = ((Mechanic) moto.getMechanics().get(0)).getOid();
        BusinessEntityRefresher.refresh(false);

        TransactionManager.create();
        try {
            Mechanic mechanic = (Mechanic) EntityHelper.find(mechanicOid);
            RelImpl rel = Factory.getBusinessEntityManager().preAccessPersistentRelState(mechanic.ref(), "motorcycle", false);
            // mock-ups set up in a test are taken down after it
            new MockUp<PartitionFacade>() {
                @Mock
                boolean isPartitioningEnabled() {
                    return true;
                }
            };
            new MockUp<Workspace>() {
                @Mock
                void read(TaBusinessEntity bo) {
                    ((BusinessEntityRef) bo).getBoImpl().setPartitionRestricted(true);
                }
            };

            List<TaBusinessEntity> relBoList = new ArrayList<TaBusinessEntity>();
            // getDeletions fills both the map and the list; an entry found restricted when read
            // must not be put into relBoList.
            rel.getDeletions(new HashMap<Oid, TaBusinessEntity>(), relBoList);

            Assert.assertTrue(relBoList.isEmpty(), "listed: " + relBoList);
        } finally {
            TransactionManager.rollback();
        }
    }

    @Test
    public void rel_is_deserialized_with_debug_logging() throws Exception {
        TransactionManager.create();
        Motorcycle moto = new Motorcycle();
        TransactionManager.commit();
        // The relation of a committed Motorcycle without mechanics is serialized before the level
        // changes, so only reading it back runs at DEBUG.
        byte[] bytes = serialize(Factory.getBusinessEntityManager().preAccessPersistentRelState(moto.ref(), "mechanics"));

        Logger logger = Logger.getLogger(LogUtils.loggerName(RelImpl.class.getName()));
        Level level = logger.getLevel();
        logger.setLevel(Level.DEBUG);
        try {
            Assert.assertTrue(deserialize(bytes) instanceof RelImpl);
        } finally {
            logger.setLevel(level);
        }
    }

    @Test
    public void rel_is_deserialized_with_its_entries() throws Exception {
        Motorcycle moto = newMotorcycleWithMechanics("k", "l");
        byte[] bytes = serialize(Factory.getBusinessEntityManager().preAccessPersistentRelState(moto.ref(), "mechanics"));

        // sizeNoRead on the copy read back must still count both mechanics, which shows the
        // entries travel with the serialized state.
        Assert.assertEquals(((RelImpl) deserialize(bytes)).sizeNoRead(), 2);
    }

    private static byte[] serialize(Object object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(object);
        return bytes.toByteArray();
    }

    private static Object deserialize(byte[] bytes) throws Exception {
        return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
    }

    /**
     * Creates and commits a Motorcycle with two Mechanics, each built with the motorcycle as its
     * constructor argument; the two emails tell them apart, and tests compare or sort on them.
     */
    private static Motorcycle newMotorcycleWithMechanics(String email1, String email2) {
        TransactionManager.create();
        Motorcycle moto = new Motorcycle();
        moto.setBrand("Honda");
        new Mechanic(moto).setEmail(email1);
        new Mechanic(moto).setEmail(email2);
        TransactionManager.commit();
        return moto;
    }
}
