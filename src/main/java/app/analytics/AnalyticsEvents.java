package app.analytics;

public class AnalyticsEvents {
}
