/*
 * Empty class with no fields or methods, so it holds nothing.
 */
package app.data.setting;

public class EmptyModelF {
}
