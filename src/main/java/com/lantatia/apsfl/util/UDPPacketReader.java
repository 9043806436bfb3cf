package com.lantatia.apsfl.util;

import android.os.AsyncTask;

import com.lantatia.apsfl.MainActivity;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class UDPPacketReader extends AsyncTask<String, Void, Boolean> {

    final String playBackURL;
    UdpPacketInterFace udpInterfaceListener = null;
    public UDPPacketReader(String url) {
        this.playBackURL = url;
    }

    public UDPPacketReader(UdpPacketInterFace listener, String url, MainActivity mainActivity) {
        try {
            this.udpInterfaceListener = listener;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.playBackURL = url;
    }

    public void setUdpInterfaceListener(UdpPacketInterFace udpInterfaceListener) {
        this.udpInterfaceListener = udpInterfaceListener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        MulticastSocket clientSocket = null;
        try {
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            NetworkInterface ni = null;
            // Stops at the interface named eth0; if none has that name, ni is left as the last
            // interface enumerated.
            while (netInterfaces.hasMoreElements()) {
                ni = netInterfaces.nextElement();
                if (ni.getName().equals("eth0"))
                    break;
            }
            clientSocket = new MulticastSocket(Integer.parseInt(playBackURL.substring(playBackURL.lastIndexOf(':') + 1).trim()));
            clientSocket.setReuseAddress(true);
            // If no packet arrives within 5 seconds, receive throws, and the catch path reports
            // true just as it does for empty data.
            clientSocket.setSoTimeout(5 * 1000);
            // Group address sits between "@" and the last ":" of a udp://@host:port URL
            clientSocket.joinGroup(new InetSocketAddress(playBackURL.substring(playBackURL.lastIndexOf("@") + 1, playBackURL.lastIndexOf(":")),
                    Integer.parseInt(playBackURL.substring(playBackURL.lastIndexOf(':') + 1).trim())), ni);


            byte[] receiveData = new byte[2048];
            DatagramPacket receivePacket = new DatagramPacket(receiveData,
                    receiveData.length);
            if (!clientSocket.isClosed()) {
                clientSocket.receive(receivePacket);
                String receivedText = new String(
                        receivePacket.getData(), 0, receivePacket.getLength());
                // True when the packet, read as text, is blank after trimming, so a packet holding
                // only whitespace or control bytes counts as no data.
                boolean isNullData = receivedText.trim().isEmpty();
                clientSocket.close();
                return isNullData;
            } else {
                clientSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(clientSocket != null) {
            clientSocket.close();
        }
        // Reached after any exception or a closed socket, so a failure and a timeout both read as
        // no data.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean isNullData) {
        super.onPostExecute(isNullData);
        if(udpInterfaceListener != null) {
            udpInterfaceListener.dataUpdated(isNullData);
        }
    }

    public static interface UdpPacketInterFace {
        public void dataUpdated(boolean isNullData);
    }
}
