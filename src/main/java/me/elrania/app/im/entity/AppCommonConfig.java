package me.elrania.app.im.entity;

/**
 * Common settings the server sends as one JSON object (AppConfig keeps the JSON and parses it with
 * Gson into this class). A missing part stays null, a missing number 0.
 */
public class AppCommonConfig {
    public PlanConfig planConfig;

    /**
     * S3 upload settings (NewS3FileUploader reads the accelerate list). Kept non-null so a config
     * without this part means "no accelerate zones".
     */
    public NewS3Config newS3Config = new NewS3Config();

    /**
     * Settings for calling and number plans.
     */
    public static class PlanConfig {
        /**
         * 1 opens the US free trial; any other value keeps it closed.
         */
        public int openUsFreeTrial;

        @Override
        public String toString() {
            return "PlanConfig{openUsFreeTrial=" + openUsFreeTrial + "}";
        }
    }

    @Override
    public String toString() {
        return "AppCommonConfig{planConfig=" + planConfig + "}";
    }
}
