/*
 * Sends one UDP datagram on a background thread, taking host, port and payload as the three string
 * parameters. Nothing is sent back to the caller, and socket, lookup and I/O failures are only
 * printed.
 */
package com.lantatia.apsfl.network;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class AMSSendTask extends AsyncTask<String,Void,Void> {

    @Override
    protected Void doInBackground(String... params)
    {
        // host, port and payload are all required
        if (params.length<3)
            return null;
        String ipAddresss = params[0];
        String port = params[1];
        String data = params[2];

        // Get the Internet address of the specified host
        try (DatagramSocket clientSocket = new DatagramSocket()) {

            // Name lookup may block on DNS, one reason this runs off the main thread.
            InetAddress address = InetAddress.getByName(ipAddresss);

            // Encoded with the platform default charset.
            byte[] buffer = data.getBytes();

            clientSocket.setSoTimeout(8000);

            // The port string must be a decimal integer from 0 to 65535.
            DatagramPacket packet = new DatagramPacket(buffer,buffer.length,address, Integer.parseInt(port));

            clientSocket.send(packet);
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }



        return null;
    }

}
