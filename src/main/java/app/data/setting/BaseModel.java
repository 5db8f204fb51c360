/*
 * Empty class with no fields or methods, so its instances hold no state.
 */
package app.data.setting;

public class BaseModel {
}
