package com.brivelio.ta.persistence.event;

import com.brivelio.ta.bo.BusinessEntity;

import java.util.EventListener;
import java.util.List;

/**
 * Listener told of a change in a business entity's status; the status arrives as a list of
 * strings, so one call can carry several.
 */
public interface BONotificationListener extends EventListener {
    /**
     * Updates the BO with info on the status of an event. Such as
     * Created, Updated or Deleting.
     * @param businessEntity the Business Entity to notify.
     * @param strEvent the status of the event.
     */
    void notify(BusinessEntity businessEntity, List<String> strEvent);
}
