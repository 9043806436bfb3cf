package com.lantatia.apsfl;

/**
 * Interface to configure network attributes like read timeout,connect timeout
 */
public interface NetworkPreferences {
    /*
     * Read Timeout for socket connection
     */
    int READ_TIME_OUT       = 5000;
    /*
     * Connect Timeout for socket connection
     */
    int CONNECT_TIME_OUT    = 5000;
}
