package app.im.base.core.event;

/**
 * Message storage sizes in bytes: first is video, second is photo, third is voice and fourth is
 * text.
 */
public class MessageSizesEvent {
    public long firstValue;
    public long secondValue;
    public long thirdValue;
    public long fourthValue;
}
