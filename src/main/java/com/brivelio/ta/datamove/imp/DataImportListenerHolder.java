package com.brivelio.ta.datamove.imp;

import com.brivelio.ta.datamove.event.DataImportListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * <p/>
 * DataImportListenerHolder is used for holding custom implementation(or any) of {@link DataImportListener}s and registering into the
 * data import run time.
 * <p/>
 * Could be used to add  {@link DataImportListener}.
 */
public class DataImportListenerHolder {

    /**
     * Set of {@link DataImportListener}s.
     */
    private static final Set<DataImportListener> DATA_IMPORT_LISTENERS = new LinkedHashSet<DataImportListener>();

    private DataImportListenerHolder() {
    }


    /**
     * Duplicates are found by the listener's class name, not by equals, so only one instance of
     * each listener class is kept, and the first one registered wins.
     */
    public static void addDataImportListeners(List<DataImportListener> listeners) {
        // When the set is empty, the whole list is added without the class-name check, so
        // duplicates within that first list are removed only if equals treats them as the same.
        if (DATA_IMPORT_LISTENERS.isEmpty()) {
            DATA_IMPORT_LISTENERS.addAll(listeners);
        } else {
            for (DataImportListener newListener : listeners) {
                boolean listenerAlreadyAdded = false;
                for (DataImportListener existingListener : DATA_IMPORT_LISTENERS) {
                    if (newListener.getClass().getName().equals(existingListener.getClass().getName())) {
                        listenerAlreadyAdded = true;
                    }
                }
                if (!listenerAlreadyAdded) {
                    DATA_IMPORT_LISTENERS.add(newListener);
                }
            }
        }
    }

    public static void clearAllDataImportListeners() {
        DATA_IMPORT_LISTENERS.clear();
    }

    public static List<DataImportListener> getDataImportListeners() {
        // A copy is returned, so callers can neither change the registered set nor be affected if
        // it changes later.
        return new ArrayList<DataImportListener>(DATA_IMPORT_LISTENERS);
    }
}
