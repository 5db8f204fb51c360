/*
 * Empty class with no members; it only supplies the type.
 */
package app.stubs;

public class EmptyStubA {
}
