/*
 * A member that also records a source raw id and raw type, filled by the loader from the reserved1
 * and reserved2 columns.
 */
package app.conversation;

public class RawConversationMember extends ConversationMember {

	public String srcRawId;
    public int srcRawType;
	
	public String getSrcRawId() {
        return srcRawId;
    }

    public int getSrcRawType() {
        return srcRawType;
    }
	
	public void setSrcRawId(String rawId) {
        this.srcRawId = rawId;
    }

    public void setSrcRawType(int rawType) {
        this.srcRawType = rawType;
    }
	
    /**
     * Appends the raw id and raw type to the base member text.
     */
    @Override
    public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toString()).append(" srcRawId = ").append(this.srcRawId).append(" srcRawType = ").append(this.srcRawType);
		return buffer.toString();
	}
}
