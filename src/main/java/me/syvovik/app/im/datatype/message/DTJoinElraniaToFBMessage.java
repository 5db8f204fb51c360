package me.syvovik.app.im.datatype.message;

/**
 * Tells Facebook friends that the user joined, with the user's Elrania id and Facebook name.
 */
public class DTJoinElraniaToFBMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private long m_elraniaId;
    private long m_facebookId;
    private String m_facebookName;

    public long getM_elraniaId() {
        return m_elraniaId;
    }

    public void setM_elraniaId(long m_elraniaId) {
        this.m_elraniaId = m_elraniaId;
    }

    public long getM_facebookId() {
        return m_facebookId;
    }

    public void setM_facebookId(long m_facebookId) {
        this.m_facebookId = m_facebookId;
    }

    public String getM_facebookName() {
        return m_facebookName;
    }

    public void setM_facebookName(String m_facebookName) {
        this.m_facebookName = m_facebookName;
    }

    @Override
    public String toString() {
        return "DTJoinElraniaToFBMessage{" + "m_elraniaId=" + m_elraniaId + ", m_facebookId=" + m_facebookId
                + ", m_facebookName=" + m_facebookName + "}" + " " + super.toString();
    }
}
