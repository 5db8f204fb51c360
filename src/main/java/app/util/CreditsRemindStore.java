package app.util;

public class CreditsRemindStore {
}
