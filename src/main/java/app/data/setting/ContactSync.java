package app.data.setting;

/**
 * Empty event posted when the non-incentive ad list changed; carries no fields.
 */
public class ContactSync {
}
