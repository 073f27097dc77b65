package com.brivelio.ta.messages;

import java.util.HashSet;
import java.util.Set;

import org.testng.Assert;
import org.testng.annotations.Test;

public class MessageTest {

    /**
     * Messages equal by key and by the content of their reference arrays must hash alike, so a
     * set keeps only one.
     */
    @Test
    public void equal_messages_with_separate_reference_arrays_are_one_set_entry() {
        // Both messages share this one key object, so only the reference arrays are separate.
        MessageKey key = new MessageKey() {
        };
        Message m1 = Message.builder().severity(MessageSeverity.ERROR).key(key)
                .references(MessageReference.beanBuilder().bean("bean1").build()).build();
        // A second, separately built reference array with the same content as m1's.
        Message m2 = Message.builder().severity(MessageSeverity.ERROR).key(key)
                .references(MessageReference.beanBuilder().bean("bean1").build()).build();
        Assert.assertEquals(m1, m2);

        Set<Message> set = new HashSet<Message>();
        set.add(m1);
        set.add(m2);
        Assert.assertEquals(set.size(), 1);
    }
}
