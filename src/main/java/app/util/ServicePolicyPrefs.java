package app.util;

public class ServicePolicyPrefs {
}
