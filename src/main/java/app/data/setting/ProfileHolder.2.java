package app.data.setting;

/**
 * Holds nothing; no fields or methods are defined.
 */
public class ProfileHolder {}
