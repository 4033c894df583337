/*
 * Pairs a server's display name with its address. Both are set only in the constructor.
 */
package net.brarinex.easywalking.been;

/**
 * 可选的服务器: 名称和地址
 */
public class Ip {

    private String name;
    private String ip;

    public Ip(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }
}
