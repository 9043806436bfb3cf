package com.lantatia.apsfl.util;

import android.util.Log;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;

/**
 * The type Utils: device addresses, checksums, sizes and error logging.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Gets the MAC address of the named interface as "AA:BB:CC:DD:EE:FF", or "" if it has none.
     *
     * @param interfaceName the interface name, e.g. "eth0"
     * @return the mac address
     */
    public static String getMACAddress(String interfaceName) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (interfaceName != null && !intf.getName().equalsIgnoreCase(interfaceName)) {
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (byte b : mac) {
                    buf.append(String.format("%02X:", b));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception e) {
            logErrorMessage(e);
        }
        return "";
    }

    /**
     * Gets the first non-loopback IP address, or "" if there is none.
     *
     * @param useIPv4 true for an IPv4 address, false for IPv6
     * @return the ip address
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (addr.isLoopbackAddress()) {
                        continue;
                    }
                    String sAddr = addr.getHostAddress();
                    boolean isIPv4 = sAddr.indexOf(':') < 0;
                    if (useIPv4 && isIPv4) {
                        return sAddr;
                    }
                    if (!useIPv4 && !isIPv4) {
                        int delim = sAddr.indexOf('%');
                        return delim < 0 ? sAddr.toUpperCase(Locale.ROOT) : sAddr.substring(0, delim).toUpperCase(Locale.ROOT);
                    }
                }
            }
        } catch (Exception e) {
            logErrorMessage(e);
        }
        return "";
    }

    /**
     * Reads the stream to its end and closes it.
     *
     * @param inputStream the input stream
     * @return the MD5 sum in lower-case hex, or "" if reading fails
     */
    public static String getMD5(InputStream inputStream) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            logErrorMessage(e);
            return "";
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                logErrorMessage(e);
            }
        }
    }

    /**
     * Formats a byte count for people, e.g. "512 B", "1.5 KB", "2.00 GB".
     *
     * @param size the size in bytes
     * @return the formatted size
     */
    public static String formatDataSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    /**
     * Logs the exception with its stack trace.
     *
     * @param e the exception
     */
    public static void logErrorMessage(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
