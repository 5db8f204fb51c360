/*
 * Holds one token string, set at construction and read through getToken.
 */
package app.data.setting;

public class Token {
    public String token;

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
