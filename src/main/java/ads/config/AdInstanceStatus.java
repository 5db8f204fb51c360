/*
 * Status object with no fields, shared by configurations built from one builder.
 */
package ads.config;

public class AdInstanceStatus {
}
