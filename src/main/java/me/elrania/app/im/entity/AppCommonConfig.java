package me.elrania.app.im.entity;

/**
 * Common settings the server sends as one JSON object (AppConfig keeps the JSON and parses it with
 * Gson into this class). A missing part stays null, a missing number 0; the upload settings start
 * empty, so a config without them reads as no accelerated countries.
 */
public class AppCommonConfig {
    public PlanConfig planConfig;

    /**
     * Upload settings: which edge zones use the accelerated bucket.
     */
    public NewS3Config newS3Config = new NewS3Config();

    /**
     * Nonzero switches video messages to the new recorder.
     */
    public int useNewVideoRecord;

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
        return "AppCommonConfig{planConfig=" + planConfig + ", newS3Config=" + newS3Config
                + ", useNewVideoRecord=" + useNewVideoRecord + "}";
    }
}
