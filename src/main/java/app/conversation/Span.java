package app.conversation;

public class Span {
    public long start = 0;
    public long end = 0;
    
    /**
     * Only start and end are kept; the senders argument is not stored.
     */
    public Span(final String senders, final long start, final long end) {
        this.start = start;
        this.end = end;
    }
    
    public long getStart() {
        return start;
    }
    
    public long getEnd() {
        return end;
    }
}
