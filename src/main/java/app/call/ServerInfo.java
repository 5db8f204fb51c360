package app.call;

/**
 * One server the client can be pointed at in the call settings: its address, a display name and
 * its domain.
 */
public class ServerInfo {
    public String ip;
    public String name;
    public String domain;

    public ServerInfo() {
    }

    public ServerInfo(String ip, String name, String domain) {
        this.ip = ip;
        this.name = name;
        this.domain = domain;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
