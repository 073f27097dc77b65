package com.brivelio.ta.util.encoding;

import com.brivelio.ta.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;

/**
 * Library to ZIP and uUenCode, uDeZip and Decode files
 */

public class EncodingUtility {
    
    final static Logger logger = Logger.getLogger(LogUtils.loggerName(EncodingUtility.class.getName())); 
    private static final String TEMP_FILE_PROPERTY = "java.io.tmpdir";
    public static final int BUFFER = 2048;
    
    /**
     * Decode the passed uuencoded string and store the results in a file
     * <p>
     * Create a InputStream from the passed uuencoded string and unzip it and
     * store the data in the specified file.
     * @param encodedFile
     * @param dest
     * @return
     * @throws Exception 
     */
    public static File decodeFile(String encodedFile, File dest) throws Exception {
        return decodeFile(encodedFile, dest, EncodingType.UUENCODE);
    }
    
    /**
     * Decode the passed string encoded with the passed encoding and store the results in a file
     * <p>
     * Create a InputStream from the passed encoded string and unzip it and
     * store the data in the specified file.
     * @param encodedFile
     * @param dest
     * @return
     * @throws Exception 
     */
    public static File decodeFile(String encodedFile, File dest, EncodingType encoding) throws Exception {
        if (logger.isInfoEnabled()) { logger.info(">>decodeFile dest=" + (dest == null ? null : dest.getAbsolutePath()) + ", Encoding: " + encoding.getString()); }
        File answer = null;
        try {
            // getBytes uses the platform default charset; the encoded text is expected to be
            // ASCII, so the charset only matters for stray non-ASCII input.
            ByteArrayInputStream in = new ByteArrayInputStream(encodedFile.getBytes());
            InputStream ips = MimeUtility.decode(in, encoding.getString());
            // The decoded bytes must form a zip archive; plain encoded data without a zip wrapper
            // yields no entries here.
            ZipInputStream zipIn = new ZipInputStream(ips);
            answer = unzip(zipIn, dest);
            // Only reached when unzip succeeds; on an exception the streams are left to the
            // garbage collector.
            zipIn.close();
        } catch (Exception e) {
            logger.error("Error decode file to destination " + dest, e);
            throw e;
        }
        if (logger.isInfoEnabled()) { logger.info("<<decodeFile)"); }
        return answer;
    }
    
    /**
     * Decode the passed uuencoded string
     * <p>
     * Decode the passed uuencoded string to and input stream, return the
     * input stream
     * @param encodedFile
     * @return
     * @throws Exception 
     */
    public static InputStream decodeFile(String encodedFile) throws Exception {
        return decodeFile(encodedFile, EncodingType.UUENCODE);
    }

    /**
     * Decode the passed string with the specified encoding
     * <p>
     * Decode the passed encoded string to and input stream, return the
     * input stream
     * @param encodedFile
     * @param encoding
     * @return
     * @throws Exception 
     */
    public static InputStream decodeFile(String encodedFile, EncodingType encoding) throws Exception {
        if (logger.isInfoEnabled()) { logger.info(">>decodeFile(String), Encoding: " + encoding.getString());}
        InputStream ips = null;
        try {
           ByteArrayInputStream in = new ByteArrayInputStream(encodedFile.getBytes());
           // The returned stream decodes lazily, so malformed input can surface as an IOException
           // on read rather than here.
           ips = MimeUtility.decode(in, encoding.getString());
        } catch (Exception e) {
            logger.error("Error decoding String", e);
            throw e;
        }
        if (logger.isInfoEnabled()) { logger.info("<<decodeFile(String)");}
        return ips;
       
    }
    
    public static OutputStream encode(OutputStream baos, EncodingType encoding)  
            throws MessagingException{
        return MimeUtility.encode(baos, encoding.getString());
    }

    public static InputStream decode(InputStream is, EncodingType encoding)  
            throws MessagingException{
        return MimeUtility.decode(is, encoding.getString());
    }

    /**
     * Zip and uuencode the file and return the uuencoded file as a string
     * @param file
     * @param includeSupportFiles
     * @return
     * @throws Exception 
     */
    public static String encodeFile(File file, boolean includeSupportFiles) throws Exception {
        return encodeFile(file, includeSupportFiles, EncodingType.UUENCODE);
    }

    /**
     * Zip and then encode the passed file with the specified encoding and return the contents as a string
     * @param file
     * @param includeSupportFiles
     * @return
     * @throws Exception 
     */
    public static String encodeFile(File file, boolean includeSupportFiles, EncodingType encoding) throws Exception {
        if (logger.isInfoEnabled()) {logger.info(">>encodeFile "+file.getAbsolutePath()+"includeSupportFiles="+includeSupportFiles + "Encoding: " + encoding.getString());}
        try {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(2048);
            // The "zipfile" name only fills the uuencode begin line; other encodings ignore it.
            OutputStream os = MimeUtility.encode(bytesOut, encoding.getString(), "zipfile");
            ZipOutputStream zipOut = new ZipOutputStream(os);
            zip(file, zipOut);
            if (includeSupportFiles) {
                // Uses the first dot, so "a.b.htm" looks for "a_files", not "a.b_files".
                int dotIndex = file.getName().indexOf('.');
                String name = dotIndex < 0 ? file.getName() : file.getName().substring(0, dotIndex);
                File filesDir = new File(file.getParentFile(), name + "_files");
                if (filesDir.exists()) {
                    zip(filesDir, zipOut);
                }
            }
            // finish writes the zip central directory before close flushes the encoder; bytesOut
            // is read only after close so the encoder's trailer is included.
            zipOut.finish();
            zipOut.close();
            bytesOut.flush();
            // Converts with the default charset, which is fine because the encoders emit ASCII.
            return bytesOut.toString();
        } catch (Exception e) {
            throw e;
        }
    }
    
    /**
     * Unzip the passed zip stream
     * @param zipIn The zip stream to unzip
     * @param dest The destination - if null the temporary directory is used. If it is
     * an existing file, the first entry is written to it; otherwise every entry is
     * written below it.
     * @return the file of the first entry written
     * @throws IOException If an entry can't be read or written
     */
    private static File unzip(ZipInputStream zipIn, File dest) throws IOException {
        File answer = null;
        
        if (dest == null) {
            final String defaultTempLoc = System.getProperty(TEMP_FILE_PROPERTY);
            dest = new File(defaultTempLoc);
        }
        // An existing file receives only the first entry; any further entries are ignored. Its
        // return value is not checked, so an empty archive writes an empty file.
        if (dest.isFile()) {
            zipIn.getNextEntry();
            saveZipEntry(zipIn, dest);
            answer = dest;
        } else {
            ZipEntry entry;
            boolean firstTime = true;
            // Every entry goes below dest; the first entry's file is returned, and an empty
            // archive returns null.
            while ((entry = zipIn.getNextEntry()) != null) {
                File outputFile = getUnzipFile(entry, dest);
                if (entry.isDirectory()) {
                    // getUnzipFile has already created the directory
                    zipIn.closeEntry();
                    continue;
                }
                saveZipEntry(zipIn, outputFile);
                if (firstTime) {
                    firstTime = false;
                    answer = outputFile;
                }
            }
        }
        return answer;
    }
    
    private static void saveZipEntry(ZipInputStream zipIn, File outputFile) throws IOException {
        FileOutputStream fos = new FileOutputStream(outputFile);
        copy(zipIn, fos);
        fos.close();
        // closeEntry positions the stream at the next entry; without it getNextEntry would have to
        // skip the unread remainder.
        zipIn.closeEntry();
    }

    /**
     * Flushes but never closes either stream, so callers keep ownership and can reuse a
     * ZipInputStream across entries.
     */
    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {

        BufferedInputStream bufIn = new BufferedInputStream(inputStream);
        byte[] data = new byte[BUFFER];
        BufferedOutputStream bufOut = new BufferedOutputStream(outputStream, BUFFER);
        int currentByte = 0;
        while ((currentByte = bufIn.read(data, 0, BUFFER)) != -1) {
            bufOut.write(data, 0, currentByte);
        }
        bufOut.flush();
    }
    
    /**
     * Create a file to be used to save a zip entry
     * @param entry
     * @param parentDir
     * @return
     * @throws IOException if the entry would resolve outside the parent directory
     */
    private static File getUnzipFile(ZipEntry entry, File parentDir) throws IOException {

        File outputFile = new File(parentDir.getAbsolutePath() + File.separator + entry.getName());
        // Reject entries such as '../x' that would be written outside the parent directory
        String parentPath = parentDir.getCanonicalPath();
        // The trailing separator stops a sibling such as "/tmp/outX" from matching the prefix
        // "/tmp/out".
        if (!parentPath.endsWith(File.separator)) {
            parentPath = parentPath + File.separator;
        }
        if (!outputFile.getCanonicalPath().startsWith(parentPath)) {
            throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
        }

        String zipDirName = "";
        // Entry names may use either separator; forward slash is checked first and backslash is
        // only used when none is present.
        int idx = entry.getName().lastIndexOf("/");
        if (idx < 0) {
            idx = entry.getName().lastIndexOf("\\");
        }
        if (idx >= 0) {
            zipDirName = File.separator + entry.getName().substring(0, idx);
        } 
        // Ensure that the directory exists
        File zipDir = new File(parentDir.getAbsolutePath() + zipDirName);
        if (!zipDir.exists()) {
            zipDir.mkdirs();
        }
        
        return outputFile;
        
    }

    /**
     * Add the passed HTML file to the passed ZipOutputstream
     * 
     * @param htmFile
     * @param zipOut
     * @param zipEntryName The file name used in the zip output stream
     * @throws IOException
     */
    private static void zipFile(File htmFile, ZipOutputStream zipOut, String zipEntryName) throws IOException {

        ZipEntry entry = new ZipEntry(zipEntryName);
        zipOut.putNextEntry(entry);
        
        byte[] data = new byte[BUFFER];
            
        BufferedInputStream origin = new BufferedInputStream(new FileInputStream(htmFile), BUFFER);
        int count = 0;
        while ((count = origin.read(data, 0, BUFFER)) != -1) {
            zipOut.write(data, 0, count);
        } 
        origin.close();
        zipOut.closeEntry();
        
    }

    private static void zip(File inFile, ZipOutputStream zipOut) throws IOException {
        if (!inFile.isDirectory()) {
            zipFile(inFile, zipOut, inFile.getName());
        } else {
            File[] files = inFile.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    // Entries are named "dirName/fileName" with the local separator, so
                    // subdirectories are not recursed into and nested directories are skipped.
                    if (file.isDirectory()) {
                        continue;
                    }
                    zipFile(file, zipOut, file.getParentFile().getName() + File.separator + file.getName());
                }
            }
        }
    }
}
