/*
 * Declares progressMessage, the one callback through which a caller passes a step key, its
 * parameters and a percentage, together with the step keys and percentages used for exports and
 * imports. Each step key's value is its own constant name, and most keys have a matching _PROGRESS
 * int placing that step on a 1 to 100 scale. Export and import share that scale, so both begin at
 * 1 and end at 100. The interface keeps no state; an implementer only receives the three values.
 */
package com.brivelio.ta.datamove.event;

/**
 * ProgressListener interface to be implemented when various DataMove progress messages should be reported.
 */
public interface ProgressListener
{
   /**
    * Constant message indicating progress of your datamove.
    */
   public static final String DEFAULT_DATAMOVE = "com.brivelio.ta.datamove.DataMove";

   /**
    * Its leading and trailing spaces are part of the value, so text built by concatenating it
    * keeps them; trimming it changes that text.
    */
   public static final String PROGRESS_COMPLETION_PROGRESS = " Completion progress: ";  

   /**
    * Constants to indicate progress of various tasks during exports.
    */
   public static final String BEGIN_EXPORT = "BEGIN_EXPORT";
   /**
    * Each value equals its constant name, so a listener can match the message parameter against
    * these constants with equals; changing a value without its name breaks such matching.
    */
   public static final String END_EXPORT = "END_EXPORT";
   public static final String INIT_EXPORT = "INIT_EXPORT";
   public static final String INIT_EXPORT_COMPLETE = "INIT_EXPORT_COMPLETE";
   public static final String POPULATE_EXPORT = "POPULATE_EXPORT";
   public static final String POPULATE_EXPORT_BO_COMPLETE = "POPULATE_EXPORT_BO_COMPLETE";
   public static final String POPULATE_EXPORT_ENUM_COMPLETE = "POPULATE_EXPORT_ENUM_COMPLETE";
   public static final String PROCESS_SECURITY_BOS = "PROCESS_SECURITY_BOS";
   public static final String PROCESS_SECURITY_BOS_STATUS = "PROCESS_SECURITY_BOS_STATUS";
   public static final String CONVERT_TO_XML = "CONVERT_TO_XML";
   public static final String CONVERT_TO_XML_COMPLETE = "CONVERT_TO_XML_COMPLETE";
   public static final String CONVERT_XML_TO_FILE = "CONVERT_XML_TO_FILE";
   public static final String CONVERT_XML_TO_FILE_COMPLETE = "CONVERT_XML_TO_FILE_COMPLETE";

   /**
    * Constants to indicate progress of various tasks during exports.  Corresponds to the percentage of completion.
    */
   public static final int BEGIN_EXPORT_PROGRESS = 1;
   /**
    * Declared out of value order; sorted, the export steps run 1, 3, 4, 5, 60, 60, 61, 62, 63, 80,
    * 81, 95, 100, and 2 is unused.
    */
   public static final int END_EXPORT_PROGRESS = 100;
   public static final int INIT_EXPORT_PROGRESS = 3;
   public static final int INIT_EXPORT_COMPLETE_PROGRESS = 4;
   public static final int POPULATE_EXPORT_PROGRESS = 5;
   /**
    * Populating spans 5 to 60, 55 points, the largest share of the export scale.
    */
   public static final int POPULATE_EXPORT_BO_COMPLETE_PROGRESS = 60;
   /**
    * Same value as the BO step, so reporting both completions leaves the percentage at 60 after
    * the second one.
    */
   public static final int POPULATE_EXPORT_ENUM_COMPLETE_PROGRESS = 60;
   public static final int PROCESS_SECURITY_BOS_PROGRESS = 61;
   public static final int PROCESS_SECURITY_BOS_STATUS_PROGRESS = 62;
   /**
    * XML conversion spans 63 to 80, then writing the file spans 81 to 95.
    */
   public static final int CONVERT_TO_XML_PROGRESS = 63;
   public static final int CONVERT_TO_XML_COMPLETE_PROGRESS = 80;
   public static final int CONVERT_XML_TO_FILE_PROGRESS = 81;
   public static final int CONVERT_XML_TO_FILE_COMPLETE_PROGRESS = 95;

   /**
    * Constants to indicate progress of various tasks during imports.
    */
   public static final String BEGIN_IMPORT = "BEGIN_IMPORT";
   public static final String END_IMPORT = "END_IMPORT";
   public static final String BEGIN_IMPORT_TO_DB = "BEGIN_IMPORT_TO_DB";
   public static final String END_IMPORT_TO_DB = "END_IMPORT_TO_DB";
   public static final String BEGIN_READ_EXPORT_FILE = "BEGIN_READ_EXPORT_FILE";
   public static final String END_READ_EXPORT_FILE = "END_READ_EXPORT_FILE";
   public static final String BEGIN_PROCESSS_SECURITY_RELS = "BEGIN_PROCESSS_SECURITY_RELS";
   public static final String END_PROCESSS_SECURITY_RELS = "END_PROCESSS_SECURITY_RELS";
   public static final String BEGIN_SURROGATE_FINDERS = "BEGIN_SURROGATE_FINDERS";
   public static final String END_SURROGATE_FINDERS = "END_SURROGATE_FINDERS";
   public static final String BEGIN_PROCESS_EXCLUDED_BOS = "BEGIN_PROCESS_EXCLUDED_BOS";
   public static final String END_PROCESS_EXCLUDED_BOS = "END_PROCESS_EXCLUDED_BOS";
   public static final String BEGIN_MERGE_SURROGATE_ATTRIBUTES = "BEGIN_MERGE_SURROGATE_ATTRIBUTES";
   public static final String END_MERGE_SURROGATE_ATTRIBUTES = "END_MERGE_SURROGATE_ATTRIBUTES";
   public static final String BEGIN_MERGE_SURROGATE_RELS = "BEGIN_MERGE_SURROGATE_RELS";
   public static final String END_MERGE_SURROGATE_RELS = "END_MERGE_SURROGATE_RELS";
   public static final String BEGIN_MERGE_NON_SURROGATE_RELS = "BEGIN_MERGE_NON_SURROGATE_RELS";
   public static final String END_MERGE_NON_SURROGATE_RELS = "END_MERGE_NON_SURROGATE_RELS";
   public static final String BEGIN_SAVING_BOS = "BEGIN_SAVING_BOS";
   public static final String END_SAVING_BOS = "END_SAVING_BOS";
   public static final String BEGIN_ENUM_IMPORT = "BEGIN_ENUM_IMPORT";
   public static final String END_ENUM_IMPORT = "END_ENUM_IMPORT";
   public static final String BEGIN_COMMIT = "BEGIN_COMMIT";
   public static final String END_COMMIT = "END_COMMIT";
   
   /**
    * Constants to indicate progress of various tasks during imports.  Corresponds to the percentage of completion.
    */
   public static final int BEGIN_IMPORT_PROGRESS = 1;
   /**
    * Sorted by value the import steps run 1, 2, 3, 5, then 6 up to 90 through the merge, save,
    * enum and commit stages, then 95 and 100; 4 is unused.
    */
   public static final int END_IMPORT_PROGRESS = 100;
   public static final int BEGIN_PROCESSS_SECURITY_RELS_PROGRESS = 2;
   public static final int END_PROCESSS_SECURITY_RELS_PROGRESS = 3;
   /**
    * The database step from 5 to 95 encloses every sub-step below, from surrogate finders at 6
    * through commit end at 90, so its begin and end bracket them.
    */
   public static final int BEGIN_IMPORT_TO_DB_PROGRESS = 5;
   public static final int END_IMPORT_TO_DB_PROGRESS = 95;
   public static final int BEGIN_SURROGATE_FINDERS_PROGRESS = 6;
   public static final int END_SURROGATE_FINDERS_PROGRESS = 10;
   public static final int BEGIN_PROCESS_EXCLUDED_BOS_PROGRESS = 11;
   public static final int END_PROCESS_EXCLUDED_BOS_PROGRESS = 15;
   public static final int BEGIN_MERGE_SURROGATE_ATTRIBUTES_PROGRESS = 16;
   public static final int END_MERGE_SURROGATE_ATTRIBUTES_PROGRESS = 20;
   public static final int BEGIN_MERGE_SURROGATE_RELS_PROGRESS = 21;
   public static final int END_MERGE_SURROGATE_RELS_PROGRESS = 25;
   public static final int BEGIN_MERGE_NON_SURROGATE_RELS_PROGRESS = 26;
   public static final int END_MERGE_NON_SURROGATE_RELS_PROGRESS = 30;
   /**
    * Saving spans 31 to 50, 19 points, against 4 points for each finder, excluded or merge step.
    */
   public static final int BEGIN_SAVING_BOS_PROGRESS = 31;
   public static final int END_SAVING_BOS_PROGRESS = 50;
   public static final int BEGIN_ENUM_IMPORT_PROGRESS = 51;
   public static final int END_ENUM_IMPORT_PROGRESS = 60;
   /**
    * Commit spans 61 to 90, 29 points, the widest import sub-step; 91 to 94 stay unused before the
    * database step ends at 95.
    */
   public static final int BEGIN_COMMIT_PROGRESS = 61;
   public static final int END_COMMIT_PROGRESS = 90;

   /**
    * Let's the caller know specifically where the datamove is in its process.
    * @param message
    * @param params
    * @param progress
    */
    public void progressMessage(String message, Object[] params, int progress);
}
