/*
 * Holds conId and num, both strings, through plain getters and setters with no checks.
 */
package me.elrania.app.im.entity;

public class UnreadEntity{

    public String conId;
    public String num;

    public String getConId() {
        return conId;
    }

    public String getNum() {
        return num;
    }

    public void setConId(String conId) {
        this.conId = conId;
    }

    public void setNum(String num) {
        this.num = num;
    }


}
