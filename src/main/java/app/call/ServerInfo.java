package app.call;

/**
 * One call server of the server list screen: its name, ip and domain. CallUtil keeps the measured
 * servers; ServerListAdapter shows them and appends the ones the user types in.
 */
public class ServerInfo {
    public String name;
    public String ip;
    public String domain;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
