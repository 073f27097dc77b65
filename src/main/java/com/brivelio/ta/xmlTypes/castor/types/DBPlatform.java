/*
 * A typed enumeration of two database platforms, ISERIES with code 1 and ISERIESUDB with code 3,
 * looked up in a Hashtable keyed by the lowercase forms of their names. valueOf matches keys
 * exactly, so valueOf("iseries") returns ISERIES, while valueOf("iSeries"), the string toString
 * returns, throws IllegalArgumentException.
 */
package com.brivelio.ta.xmlTypes.castor.types;

public class DBPlatform implements java.io.Serializable {
  /** Field ISERIES_TYPE          */
   public final static int ISERIES_TYPE = 1;
   public final static DBPlatform ISERIES = new DBPlatform(ISERIES_TYPE, "iSeries");

  /** Field ISERIESUDB_TYPE          */
   public final static int ISERIESUDB_TYPE = 3;
   public final static DBPlatform ISERIESUDB = new DBPlatform(ISERIESUDB_TYPE, "iSeriesUDB");

   /** Field _memberTable          */
   private static java.util.Map<String, DBPlatform> _memberTable = init();

   /** Field type          */
   private int type = -1;

   /** Field stringValue          */
   private java.lang.String stringValue = null;

   private DBPlatform(int type, java.lang.String value) {
      this.type = type;
      this.stringValue = value;
   }

   /**
    * Method enumerate
    */
   public static java.util.Enumeration enumerate() {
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
   private static java.util.Map<String, DBPlatform> init() {
      java.util.Map<String, DBPlatform> members = new java.util.Hashtable<String,DBPlatform>();
      // The keys are lowercase, unlike the mixed-case names given to the constructor.
      members.put("iseries", ISERIES);
       members.put("iseriesudb", ISERIESUDB);
      return members;
   }

   /**
    * Method readResolve
    */
   private java.lang.Object readResolve() {
      // The stored name is lowercased with the root locale to match the keys, so "iSeriesUDB"
      // becomes "iseriesudb" and resolves to ISERIESUDB whatever the default locale is.
      return DBPlatform.valueOf(this.stringValue.toLowerCase(java.util.Locale.ROOT));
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
   public static DBPlatform valueOf(java.lang.String string) {
      java.lang.Object obj = null;

      if (string != null) {
         obj = _memberTable.get(string);
      }

      if (obj == null) {
         String err = "'" + string +  "' is not a valid DBPlatform";

         throw new IllegalArgumentException(err);
      }

      return (DBPlatform) obj;
   }
}
