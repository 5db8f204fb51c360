/*
 * Holds a String token set in the constructor and read through getToken.
 */
package app.data.setting;

public class TokenHolder {

    public String token;

    public TokenHolder(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
