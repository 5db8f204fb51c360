// Stand-in for DroidParts' HTTPResponse: the status code and body of an HTTP answer.
package org.droidparts.net.http;

public class HTTPResponse {
    public int code;
    public String body;

    @Override
    public String toString() {
        return "HTTPResponse [code=" + code + ", body=" + body + "]";
    }
}
