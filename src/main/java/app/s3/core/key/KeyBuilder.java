package app.s3.core.key;

import app.s3.UploadConfig;

/**
 * Builds the key an upload is stored under in its bucket: the bucket's root folder, the
 * configured directory (the user's number), then the object name, as
 * "&lt;rootPrefix&gt;&lt;directory&gt;/&lt;objectName&gt;".
 */
public class KeyBuilder {

    /**
     * rootPrefix is "" or a folder name ending in "/", e.g. "d1/". An empty directory leaves the
     * object at the root folder.
     */
    public static String buildKey(UploadConfig uploadConfig, String rootPrefix) {
        StringBuilder key = new StringBuilder();
        if (rootPrefix != null) {
            key.append(rootPrefix);
        }
        String directory = uploadConfig.getDirectory();
        if (directory != null && !directory.isEmpty()) {
            key.append(directory);
            if (!directory.endsWith("/")) {
                key.append('/');
            }
        }
        key.append(uploadConfig.getObjectName());
        return key.toString();
    }
}
