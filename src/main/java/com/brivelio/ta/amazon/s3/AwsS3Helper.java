package com.brivelio.ta.amazon.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.AmazonS3URI;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.TransferManagerBuilder;
import com.brivelio.ta.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Access to the objects of one S3 bucket, plus the reading and writing of the externalised
 * properties files the S3 properties helpers work on. Those may also be named by http(s) and
 * file: URIs, which need no S3 access.
 */
public class AwsS3Helper {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(AwsS3Helper.class.getName()));

    /** user:password for basic authentication on http(s) properties URLs. */
    static final String ACCESS_KEY_SETTING = "BRIVELIO_CONFIG_PROPERTIES_ACCESS_KEY";

    private static AmazonS3 amazonS3Client;

    private final AmazonS3 s3;

    private final String bucketName;

    private AwsS3Helper(AmazonS3 s3, String bucketName) {
        this.s3 = s3;
        this.bucketName = bucketName;
    }

    /**
     * The shared client; region and credentials come from the SDK's default provider chains
     * (environment, system properties, profile, instance). Buckets in other regions are reached too.
     */
    public static synchronized AmazonS3 getAmazonS3Client() {
        if (amazonS3Client == null) {
            amazonS3Client = AmazonS3ClientBuilder.standard().withForceGlobalBucketAccessEnabled(Boolean.TRUE).build();
        }
        return amazonS3Client;
    }

    public static AwsS3Helper getAwsS3BucketHelper(String bucketName) {
        return new AwsS3Helper(getAmazonS3Client(), bucketName);
    }

    public static void deleteObject(AmazonS3URI s3URI) {
        getAmazonS3Client().deleteObject(s3URI.getBucket(), s3URI.getKey());
    }

    public static String formatAmazonServiceException(AmazonS3Exception aEx) {
        StringBuilder err = new StringBuilder(aEx.getMessage() != null ? aEx.getMessage() : aEx.getClass().getName())
                .append("\n\tError Code  : ").append(aEx.getErrorCode())
                .append("\n\tError Msg   : ").append(aEx.getErrorMessage())
                .append("\n\tStatus Code : ").append(aEx.getStatusCode());
        Throwable cause = aEx.getCause();
        if (cause != null) {
            err.append("\n\tCause       : ").append(cause.getMessage() != null ? cause.getMessage() : cause.toString());
        }
        return err.toString();
    }

    public void putObject(String key, File file) {
        s3.putObject(bucketName, key, file);
    }

    public void putObject(String key, InputStream in) throws IOException {
        putBytes(key, in.readAllBytes(), new ObjectMetadata());
    }

    public void putObject(String key, ByteArrayOutputStream out) {
        putBytes(key, out.toByteArray(), new ObjectMetadata());
    }

    private void putBytes(String key, byte[] bytes, ObjectMetadata metadata) {
        metadata.setContentLength(bytes.length);
        s3.putObject(bucketName, key, new ByteArrayInputStream(bytes), metadata);
    }

    /**
     * Uploads in parts where the size calls for it (large files), waiting for the upload to end.
     */
    public void putObjectMultipartUpload(String key, File file, ObjectMetadata metadata) {
        upload(new PutObjectRequest(bucketName, key, file).withMetadata(metadata));
    }

    public void putObjectMultipartUpload(String key, byte[] bytes, ObjectMetadata metadata) {
        metadata.setContentLength(bytes.length);
        upload(new PutObjectRequest(bucketName, key, new ByteArrayInputStream(bytes), metadata));
    }

    private void upload(PutObjectRequest request) {
        TransferManager transferManager = TransferManagerBuilder.standard().withS3Client(s3).build();
        try {
            transferManager.upload(request).waitForCompletion();
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AmazonClientException("Upload of " + request.getKey() + " to " + bucketName + " interrupted", e);
        }
        finally {
            transferManager.shutdownNow(false);
        }
    }

    /**
     * @throws AmazonS3Exception when there is no such object
     */
    public S3Object getObject(String key) {
        return s3.getObject(bucketName, key);
    }

    public InputStream getObjectAsStream(String key) {
        return getObject(key).getObjectContent();
    }

    public boolean existsInS3(String prefix, String name) {
        return s3.doesObjectExist(bucketName, prefix == null || prefix.isEmpty() ? name : prefix + "/" + name);
    }

    public void deleteObject(String key) {
        s3.deleteObject(bucketName, key);
    }

    public void deleteObjectsWithPrefix(String prefix) {
        for (String key : getAllKeys(prefix).keySet()) {
            s3.deleteObject(bucketName, key);
        }
    }

    /**
     * @return the summaries of every object whose key starts with the prefix, by key
     */
    public Map<String, S3ObjectSummary> getAllKeys(String prefix) {
        Map<String, S3ObjectSummary> keys = new LinkedHashMap<String, S3ObjectSummary>();
        ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(bucketName).withPrefix(prefix);
        ListObjectsV2Result result;
        do {
            result = s3.listObjectsV2(request);
            for (S3ObjectSummary summary : result.getObjectSummaries()) {
                keys.put(summary.getKey(), summary);
            }
            request.setContinuationToken(result.getNextContinuationToken());
        } while (result.isTruncated());
        return keys;
    }

    public void copyFileFromS3(String key, File file) {
        s3.getObject(new GetObjectRequest(bucketName, key), file);
    }

    /**
     * Copies every object under the prefix into the directory, each under the last part of its key.
     */
    public void copyFilesFromS3(String prefix, String dir) {
        for (String key : getAllKeys(prefix).keySet()) {
            String name = key.substring(key.lastIndexOf('/') + 1);
            if (name.length() > 0) {
                copyFileFromS3(key, new File(dir, name));
            }
        }
    }

    /**
     * A setting read from the system property of that name, else from the environment.
     */
    static String getSetting(String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }

    /**
     * The comma separated locations of a setting, trimmed; none when it is unset or blank.
     */
    static List<String> getLocations(String settingName) {
        List<String> locations = new ArrayList<String>();
        String setting = getSetting(settingName);
        if (setting != null) {
            for (String location : setting.split(",")) {
                if (location.trim().length() > 0) {
                    locations.add(location.trim());
                }
            }
        }
        return locations;
    }

    /**
     * Reads a properties file from an s3:// or S3 https URL, a file: URI or any other URL.
     *
     * @throws IllegalStateException naming the location, when it cannot be read
     */
    static Properties readProperties(String location) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>readProperties(location=" + location + ")");
        }
        try {
            URI uri = new URI(location);
            InputStream in;
            AmazonS3URI s3URI = toS3URI(uri);
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                in = Files.newInputStream(Paths.get(uri));
            }
            else if (s3URI != null) {
                in = getAwsS3BucketHelper(s3URI.getBucket()).getObjectAsStream(s3URI.getKey());
            }
            else {
                URLConnection connection = uri.toURL().openConnection();
                String accessKey = getSetting(ACCESS_KEY_SETTING);
                if (accessKey != null && accessKey.length() > 0) {
                    connection.setRequestProperty("Authorization", "Basic "
                            + Base64.getEncoder().encodeToString(accessKey.getBytes(StandardCharsets.UTF_8)));
                }
                in = connection.getInputStream();
            }
            try (InputStream input = in) {
                Properties properties = new Properties();
                properties.load(input);
                return properties;
            }
        }
        catch (Exception e) {
            throw new IllegalStateException("Cannot read the properties at " + location + ": " + e, e);
        }
    }

    private static AmazonS3URI toS3URI(URI uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        try {
            return new AmazonS3URI(uri);
        }
        catch (IllegalArgumentException notS3) {
            return null;
        }
    }

    /**
     * Writes the properties to S3; secure ones are stored encrypted by S3 (SSE-S3).
     */
    static void writeProperties(AmazonS3URI s3URI, Properties properties, boolean secure) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            properties.store(out, null);
        }
        catch (IOException e) {
            throw new IllegalStateException("Cannot write the properties to " + s3URI, e);
        }
        ObjectMetadata metadata = new ObjectMetadata();
        if (secure) {
            metadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
        }
        getAwsS3BucketHelper(s3URI.getBucket()).putBytes(s3URI.getKey(), out.toByteArray(), metadata);
    }
}
