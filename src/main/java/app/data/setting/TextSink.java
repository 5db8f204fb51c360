/*
 * Offers an accept method taking a string; the body shown has no effect.
 */
package app.data.setting;

public class TextSink {

    public void accept(String text) {

    }
}
