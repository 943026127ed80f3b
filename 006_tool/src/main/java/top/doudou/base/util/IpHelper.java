/*
 * Finds a local IPv4 address by walking the network interfaces, falling back to the loopback
 * address.
 */
package top.doudou.base.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * ip工具类
 */
public class IpHelper {

    /**
     * 本机第一个非回环的IPv4地址,没有时为127.0.0.1
     */
    public static String getLocalIp() {
        try {
            // The first match depends on the order in which the operating system reports
            // interfaces, so on hosts with several addresses the result can differ between
            // machines.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // 取不到网卡时使用回环地址
        }
        // Reached both when no interface has a non-loopback IPv4 address and when enumeration
        // fails.
        return "127.0.0.1";
    }
}
