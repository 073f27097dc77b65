/*
 * A typed enumeration of five transaction isolation levels. Each is a constant pairing an int code
 * from 0 to 4 with its name. The constants go into a Hashtable keyed by their exact names, which
 * valueOf searches and enumerate walks. readResolve sends a deserialized copy through valueOf, so
 * it is replaced by the matching constant and == comparisons still hold.
 */
package com.brivelio.ta.xmlTypes.castor.types;

public class DBIsolationLevels implements java.io.Serializable {
  /** Field TRANSACTION_READ_COMMITTED_TYPE          */
   public final static int TRANSACTION_READ_COMMITTED_TYPE = 0;
   public final static DBIsolationLevels TRANSACTION_READ_COMMITTED = new DBIsolationLevels(TRANSACTION_READ_COMMITTED_TYPE, "TRANSACTION_READ_COMMITTED");

  /** Field TRANSACTION_READ_UNCOMMITTED_TYPE          */
   public final static int TRANSACTION_READ_UNCOMMITTED_TYPE = 1;
   public final static DBIsolationLevels TRANSACTION_READ_UNCOMMITTED = new DBIsolationLevels(TRANSACTION_READ_UNCOMMITTED_TYPE, "TRANSACTION_READ_UNCOMMITTED");

  /** Field TRANSACTION_REPEATABLE_READ_TYPE          */
   public final static int TRANSACTION_REPEATABLE_READ_TYPE = 2;
   public final static DBIsolationLevels TRANSACTION_REPEATABLE_READ = new DBIsolationLevels(TRANSACTION_REPEATABLE_READ_TYPE, "TRANSACTION_REPEATABLE_READ");

  /** Field TRANSACTION_SERIALIZABLE_TYPE          */
   public final static int TRANSACTION_SERIALIZABLE_TYPE = 3;
   public final static DBIsolationLevels TRANSACTION_SERIALIZABLE = new DBIsolationLevels(TRANSACTION_SERIALIZABLE_TYPE, "TRANSACTION_SERIALIZABLE");

  /** Field TRANSACTION_SQLSERVER_SNAPSHOT_TYPE          */
   public final static int TRANSACTION_SQLSERVER_SNAPSHOT_TYPE = 4;
   public final static DBIsolationLevels TRANSACTION_SQLSERVER_SNAPSHOT = new DBIsolationLevels(TRANSACTION_SQLSERVER_SNAPSHOT_TYPE, "TRANSACTION_SQLSERVER_SNAPSHOT");

   /** Field _memberTable          */
   private static java.util.Map _memberTable = init();

   /** Field type          */
   private int type = -1;

   /** Field stringValue          */
   private java.lang.String stringValue = null;

   /**
    * Private, so the five constants are the only instances apart from deserialized copies, which
    * readResolve replaces.
    */
   private DBIsolationLevels(int type, java.lang.String value) {
      this.type = type;
      this.stringValue = value;
   }

   /**
    * Method enumerate
    */
   public static java.util.Enumeration enumerate() {
      // Elements come in Hashtable order, not in declaration order.
      return ( (java.util.Hashtable) _memberTable).elements();
   }

   /**
    * Method getType
    */
   public int getType() {
      return this.type;
   }

   /**
    * Method init
    */
   private static java.util.Map init() {
      // init runs when _memberTable is initialized, which comes after the constants above it, so
      // all five are non-null here. A Hashtable rejects null values, so putting _memberTable above
      // any constant would make class initialization fail.
      java.util.Map members = new java.util.Hashtable();

      members.put("TRANSACTION_READ_COMMITTED", TRANSACTION_READ_COMMITTED);
      members.put("TRANSACTION_READ_UNCOMMITTED", TRANSACTION_READ_UNCOMMITTED);
      members.put("TRANSACTION_REPEATABLE_READ", TRANSACTION_REPEATABLE_READ);
      members.put("TRANSACTION_SERIALIZABLE", TRANSACTION_SERIALIZABLE);
      members.put("TRANSACTION_SQLSERVER_SNAPSHOT", TRANSACTION_SQLSERVER_SNAPSHOT);

      return members;
   }

   /**
    * Method readResolve
    */
   private java.lang.Object readResolve() {
      // Swaps a deserialized object for the shared constant with the same name.
      return DBIsolationLevels.valueOf(this.stringValue);
   }

   /**
    * Method toString
    */
   public java.lang.String toString() {
      return this.stringValue;
   }

   /**
    * Method valueOf
    */
   public static DBIsolationLevels valueOf(java.lang.String string) {
      java.lang.Object obj = null;

      if (string != null) {
         // The lookup is exact and case-sensitive. valueOf("TRANSACTION_SERIALIZABLE") returns the
         // constant whose type is 3, while "transaction_serializable" or null throws
         // IllegalArgumentException.
         obj = _memberTable.get(string);
      }

      if (obj == null) {
         String err = "'" + string +  "' is not a valid DBIsolationLevels";

         throw new IllegalArgumentException(err);
      }

      return (DBIsolationLevels) obj;
   }
}
