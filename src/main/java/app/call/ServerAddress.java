/*
 * Host and port pair, both kept as strings, used in route lists; setRegion accepts a region but
 * has an empty body, so the region is discarded.
 */
package app.call;

public class ServerAddress {
    public String host;
    public String port;

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }
    
    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setRegion(String region) {
    }
}
