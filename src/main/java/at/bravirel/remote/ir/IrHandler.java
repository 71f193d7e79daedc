/*
 * Sends stored remote-control codes to one or two kinds of box and learns new codes from them. A
 * command name is looked up in Settings. When "remotebox" is "enabled", its hex code is decoded
 * and sent as one UDP datagram to port 21000. When "maiadsrc" is "enabled", a long code is trimmed
 * to text and written over a Bluetooth serial socket. Learning shows an IrDialog, runs a worker
 * thread that waits for a UDP reply or asks the Bluetooth box with LEARN_IR, stores a usable
 * result, and then posts to learnHandler to close the dialog. The Bluetooth socket and the
 * sendThreads counter are static, shared by every instance and thread, and the counter counts
 * seconds down to decide when the socket is closed.
 */
package at.bravirel.remote.ir;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.dialogs.IrDialog;
import at.bravirel.remote.tools.Settings;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class IrHandler {
    private final static String TAG = IrHandler.class.getSimpleName();
    Context con;
    String FullIP;
    /**
     * Shared countdown of seconds the Bluetooth socket stays open after a send. A first sender
     * sets 6, a later one sets 5 to restart the count, and a learn that finds the socket open sets
     * 15. A send takes the Bluetooth path only while the counter is below 6.
     */
    static AtomicInteger sendThreads;

    // Message for receiving socket read 
    final Handler learnHandler = new Handler() {
        // Runs on the looper of the thread that built this object, after the learn thread posts.
        // Null means no read path ran (both settings off, or no Bluetooth device), so the dialog
        // is cancelled with a hint. A result longer than one character closes the dialog and,
        // through a close thread, cancels it a second later. An empty result matches neither
        // branch and leaves the dialog open.
        public void handleMessage(Message msg) {
            if (ReceivedCommand == null) {
                Toast.makeText(irD.getContext(), "Check settings or run config wizzard again with remote enabled.", Toast.LENGTH_LONG).show();
                irD.cancel();
            } else if (ReceivedCommand.length() > 1) {
                irD.close();

                new close(closeHandler).start();
            }
        }
    };

    /**
     * Posted by a close thread about one second after a successful learn, once learnHandler has
     * already called close on the dialog.
     */
    final Handler closeHandler = new Handler() {
        public void handleMessage(Message msg) {
            irD.cancel();
        }
    };

    String ipString;
    /**
     * Holds the last UDP reply as the whole 2048-byte array, zero past the packet's length.
     */
    byte[] receivedData;
    int i;
    String sendtext;
    Settings set;
    IrDialog irD;
    Handler delayCloseHandler;
    /**
     * Result of the last learn: null when no read path ran, empty when a read failed or the
     * Bluetooth reply failed its check, otherwise the hex code to store.
     */
    String ReceivedCommand;
    /**
     * Used as the destination port of every UDP send and as the local port read() binds, so
     * replies must come back to the same number.
     */
    int port = 21000;
    /**
     * When true, a failed Bluetooth connect tries the other paired boxes by name.
     */
    public static boolean sppmulti = false;
    /**
     * Read when an IrHandler is built, and replaced by send when a fallback box connects; empty
     * means no device is resolved.
     */
    public static String sppaddress = "";
    /**
     * One serial socket shared by every instance and thread, opened lazily by send or learn and
     * closed only when sendThreads is 0.
     */
    static private BluetoothSocket btSocket;
    BluetoothDevice device;

    /**
     * Acquired only around the UDP read inside a learn.
     */
    private android.net.wifi.WifiManager.MulticastLock multicastLock;
    android.net.wifi.WifiManager wifiManager;
    boolean foundDevice = false;

    BluetoothAdapter mBluetoothAdapter;

    public IrHandler(Context _con, String _FullIP, Settings _set) {
        con = _con;

        // Without a known address commands are broadcast
        FullIP = _FullIP != null ? _FullIP : "255.255.255.255";

        set = _set;
        // Each new IrHandler replaces the shared counter with a fresh one starting at 0.
        sendThreads = new AtomicInteger();

        wifiManager = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifiManager.createMulticastLock(getClass().getSimpleName());

        // With no stored address, device stays null, which turns off both Bluetooth send and
        // Bluetooth learn.
        if (!sppaddress.isEmpty()) {
            mBluetoothAdapter = getDefaultBluetoothAdapter();
            device = mBluetoothAdapter.getRemoteDevice(sppaddress);
        }
    }

    public void learn(String Command) {
        Log.d(TAG, "learn: " + Command);
        // A new learn starts only when no learn dialog is showing, so repeated taps during a learn
        // are ignored. The dialog exists before the thread so learnHandler can close it.
        if (null == irD || !irD.isShowing()) {
            irD = new IrDialog(con, "Learn Command " + Command);
            irD.show();
            new learn(learnHandler, Command).start();
        }
    }

    /**
     * Appends the name, a space and the code to commands.txt in the external storage root. No line
     * separator is written, and an I/O failure is only printed.
     */
    public void appendCommandddToTextFile(String command, String content)
    {
        try {
            FileWriter f;
            f = new FileWriter(Environment.getExternalStorageDirectory() + "/commands.txt", true);
            f.write(command + " "+ content);
            f.flush();
            f.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * True only for a stored, non-empty code, so a command saved as an empty string counts as
     * absent.
     */
    public boolean has_command(String command) {
        String str = set.getCommand(command);
        if (str == null) return false;
        return str.length()>0;
    }

    // Solves runtime exception on getDefaultAdapter because of missing looper
    public static BluetoothAdapter getDefaultBluetoothAdapter() {
        BluetoothAdapter mbb;
        try {
            mbb = BluetoothAdapter.getDefaultAdapter();
        } catch (RuntimeException e) {
            try {
                // Looper.prepare throws when the thread already has a looper; that is printed, and
                // the second getDefaultAdapter call runs outside any try, so its failure
                // propagates.
                Looper.prepare();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            mbb = BluetoothAdapter.getDefaultAdapter();
        }
        return mbb;
    }

    /**
     * All work runs on a new thread, so the call returns before anything is sent and no error
     * reaches the caller. The UDP and Bluetooth paths run one after the other and share cmd_code.
     */
    public void send(final String cmd) {
        Log.d(TAG, "send: "+cmd);
        new Thread(new Runnable() {
            private OutputStream outStream;

            public void run() {
                // A null code, as for an unknown command, skips the UDP send and every Bluetooth
                // step.
                String cmd_code = set.getCommand(cmd);
                String IRsettings = set.getCommand("remotebox");
                if (IRsettings != null && IRsettings.equals("enabled"))
                    try {
                        // Codes of 90 characters or fewer for a volume command are swapped. For
                        // example, a name containing renderer_voldown takes the stored
                        // stereobox_voldown code, and any other volume name takes stereobox_volup.
                        if (cmd_code != null && cmd_code.length() <= 90 && (cmd.contains("renderer_vol") || cmd.contains("stereobox_netvol"))) {
                            // short volume codes are replaced by the stereobox volume commands
                            if (cmd.contains("voldown")) cmd_code = set.getCommand("stereobox_voldown");
                            else cmd_code = set.getCommand("stereobox_volup");
                        }
                        if (cmd_code != null) {
                            int server_port = port;
                            DatagramSocket s;
                            s = new DatagramSocket();
                            InetAddress local = InetAddress
                                    .getByName(FullIP);
                            // Each pair of hex digits becomes one byte of the datagram; no reply
                            // is awaited here.
                            byte[] message = IrHandler.hexStringToByteArray(cmd_code);
                            DatagramPacket p = new DatagramPacket(message, message.length, local, server_port);
                            s.send(p);
                        }
                    } catch (UnknownHostException e) {
                    } catch (IOException e) {
                    }

                // Runs whether or not the UDP send worked, since UDP failures are swallowed above.
                String btsettings = set.getCommand("maiadsrc");
                if (btsettings != null && btsettings.equals("enabled")) {
                    // Same swap to the maiads codes. It can replace a code already swapped for the
                    // UDP box if that code is also 90 characters or fewer.
                    if (cmd_code != null && cmd_code.length() <= 90 && (cmd.contains("renderer_vol") || cmd.contains("stereobox_netvol"))) {
                        // short volume codes are replaced by the maia ds volume commands
                        if (cmd.contains("voldown"))
                            cmd_code = set.getCommand("maiads_voldown");
                        else
                            cmd_code = set.getCommand("maiads_volup");
                    }
                    // Only codes longer than 90 characters that carry the 008272 marker go over
                    // Bluetooth. A send arriving while the counter is 6 or more, such as during a
                    // first sender's connect or a learn's 15, skips this path.
                    if (sendThreads.intValue() < 6 && cmd_code != null && cmd_code.length() > 90) {
                        if (cmd_code.contains("008272")) {
                            if (device != null) {
                                // Setting 6 when nobody holds the socket makes this thread the one
                                // that counts down. Otherwise 5 lifts the running count back up
                                // without starting a second countdown.
                                if (sendThreads.intValue() == 0)
                                    sendThreads.set(6);
                                else
                                    sendThreads.set(5);
                                try {
                                    // The text starts after the marker. For example, 00827231AB
                                    // gives 827231AB followed by CR LF, while 008272AB gives AB
                                    // followed by CR LF.
                                    if (cmd_code.contains("00827231")) cmd_code = cmd_code.substring(cmd_code.indexOf("008272") + 2) + "\r\n";
                                    else cmd_code = cmd_code.substring(cmd_code.indexOf("008272") + 6) + "\r\n";
                                    try {
                                        // A socket left open by an earlier send or learn is
                                        // reused.
                                        if (btSocket == null) {
                                            btSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                                            btSocket.connect();
                                        }
                                    } catch (IOException e) {
                                        Log.e("BoxcotrolBT", "ON RESUME: Socket creation failed.", e);
                                        String errorpipe = e.getMessage();
                                        // On a refused connection there is no fallback and no
                                        // counter change. Other errors try other boxes when
                                        // sppmulti is set, or else lower the counter by one.
                                        if (!errorpipe.contains("refused")) {
                                            if (sppmulti) {
                                                // try the other paired boxes
                                                Set<BluetoothDevice> paired = mBluetoothAdapter.getBondedDevices();
                                                for (BluetoothDevice dev : paired) {
                                                    // Paired boxes whose names contain one of these
                                                    // texts are tried in the set's iteration order,
                                                    // skipping the current address; the first that
                                                    // connects becomes the new sppaddress.
                                                    if (dev.getName() != null && (dev.getName().toLowerCase().contains("maia ds") || dev.getName().toLowerCase().contains("remote box") || dev.getName().toLowerCase().contains("pre box ds2 digital"))) {
                                                        if (dev.getAddress().equals(sppaddress)) continue;
                                                        device = mBluetoothAdapter.getRemoteDevice(dev.getAddress());
                                                        try {
                                                            btSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                                                            btSocket.connect();
                                                        } catch (IOException e0) {
                                                        }
                                                        // btSocket and device now belong to this candidate
                                                        // even if connect failed, so the loop moves on
                                                        // unless the socket reports connected.
                                                        if (btSocket.isConnected()) {
                                                            sppaddress = dev.getAddress();
                                                            Log.d("BoxcotrolBT", "sppAddress changed. " + sppaddress);
                                                            break;
                                                        }
                                                    }
                                                }
                                            } else {
                                                mBluetoothAdapter.cancelDiscovery();
                                                if (sendThreads.intValue() > 0) sendThreads.decrementAndGet();
                                                Log.d("BoxcotrolBT", "sendThreadEE. " + sendThreads.intValue());
                                            }
                                        }
                                    }

                                    try {
                                        outStream = btSocket.getOutputStream();
                                    } catch (IOException e) {
                                        Log.e("BoxcotrolBT", "ON RESUME: Output stream creation failed.", e);
                                    }

                                    // A failed write drops the counter to 0, so the socket is
                                    // closed below rather than kept for later sends. A missing
                                    // stream throws here and falls to the outer catch.
                                    try {
                                        outStream.write(cmd_code.getBytes());
                                    } catch (IOException e) {
                                        Log.e("BoxcotrolBT", "ON RESUME: Exception during write.", e);
                                        sendThreads.set(0);
                                    }

                                    // the first sender keeps the socket open until the countdown runs out; later senders reset it
                                    if (sendThreads.intValue() == 6) {
                                        // Only the thread that set 6 gets here. It sleeps one
                                        // second per step, so an undisturbed socket lives about 6
                                        // s after the write, and each later sender's reset to 5
                                        // extends that.
                                        while (sendThreads.intValue() > 0) {
                                            if (sendThreads.intValue() > 0) sendThreads.decrementAndGet();
                                            Thread.sleep(1000);
                                        }
                                    }
                                    // Every sender reaches this check, but while a countdown runs,
                                    // only the counting thread sees 0.
                                    if (sendThreads.intValue() == 0
                                            && btSocket != null) {
                                        Log.d("BoxcotrolBT", "Postdelay close.");
                                        btSocket.close();
                                        btSocket = null;
                                    }

                                } catch (Exception ex) {
                                    // Any other failure, such as a null stream or a null error
                                    // message, still lowers the counter by one.
                                    if (sendThreads.intValue() > 0) sendThreads.decrementAndGet();
                                    Log.e(TAG, "ON getdefault bt device failed.", ex);
                                }
                            }

                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on its own thread because read() can block for up to 15 s.
     */
    public void getVersion() {
        new Thread(new Runnable() {

            public void run() {
                try {
                    int server_port = port;
                    DatagramSocket s;
                    s = new DatagramSocket();
                    InetAddress local = InetAddress
                            .getByName(FullIP);
                    byte[] message = "ver".getBytes();
                    DatagramPacket p = new DatagramPacket(message, message.length, local, server_port);
                    s.send(p);
                    // The reply's bytes are left in receivedData. The returned hex string is not used.
                    read();
                } catch (UnknownHostException e) {
                } catch (IOException e) {
                }
            }
        }).start();
    }

    public String read() {
        String get = "";
        DatagramSocket serverSocket = null;
        try {
            byte[] receiveData = new byte[2048];
            // This binds the same port number that commands are sent to and blocks until one
            // packet arrives, at most 15 s (as long as a learn keeps the Bluetooth socket). Any
            // failure, the timeout too, returns an empty string and lets go of the port.
            serverSocket = new DatagramSocket(port);
            serverSocket.setSoTimeout(15000);
            DatagramPacket receivePacket = new DatagramPacket(receiveData,
                    receiveData.length);
            serverSocket.receive(receivePacket);
            // The logged text decodes the whole 2048-byte buffer, not only the packet.
            String sentence = new String(receivePacket.getData());
            if (AppSettings.LOGGING)
                Log.d("IR", "RECEIVED: " + sentence);
            // setLength with the packet's own length leaves it unchanged. Only the first lenght
            // bytes are hexed, so a reply of 0x0A 0xFF gives 0aff.
            int lenght = receivePacket.getLength();
            receivePacket.setLength(lenght);
            receivedData = receivePacket.getData();
            get = getHexString(receivedData, lenght);

            serverSocket.close();
        } catch (Exception e) {
            if (serverSocket != null) serverSocket.close();
            if (AppSettings.LOGGING) Log.d("IR", e.getMessage());
        }
        return get;
    }

    /**
     * Adding 0x100 forces a three-digit hex number whose first digit is dropped, which keeps the
     * leading zero. For example, 0x0A becomes 10a and then 0a. lenght must not exceed b.length.
     */
    public static String getHexString(byte[] b, int lenght) throws Exception {
        String result = "";
        for (int i = 0; i < lenght; i++) {
            result += Integer
                    .toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    /**
     * Reads two hex digits per byte, high nibble first, so 1f04 gives 0x1F 0x04. For 0aF the array
     * has len/2 = 1 entry; the lone last digit throws and is caught, leaving 0x0A.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        try {
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
                        .digit(s.charAt(i + 1), 16));
            }
        } catch (StringIndexOutOfBoundsException e) {
            // an odd trailing digit is ignored
        }
        return data;
    }

    /**
     * Runs one learn off the UI thread: first the UDP read if the remote box is enabled, then the
     * Bluetooth exchange if that box is enabled and resolved. When both run, the Bluetooth result
     * replaces the UDP one.
     */
    public class learn extends Thread {
        Handler mHandler;
        String commandName;

        learn(Handler h, String command) {
            mHandler = h;
            commandName = command;
        }

        public void run() {
            // A code from an earlier learn is not this command's.
            ReceivedCommand = null;
            String IRsettings = set.getCommand("remotebox");
            if (IRsettings != null && IRsettings.equals("enabled")) {
                // The lock is held only for the blocking read, at most 15 s.
                multicastLock.acquire();
                ReceivedCommand = read();
                multicastLock.release();
            }

            String btsettings = set.getCommand("maiadsrc");
            
            if (btsettings != null && btsettings.equals("enabled") && device != null) {
                String fullhex = "LEARN_IR\r\n";
                // A fresh connection leaves the counter as it is. An open socket sets it to 15,
                // which keeps sends off Bluetooth and lets a running countdown hold the socket
                // longer.
                if (btSocket == null) {
                    try {
                        btSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                        btSocket.connect();
                    } catch (IOException e) {
                        Log.e(TAG, "ON learn: Socket creation failed.", e);
                        btSocket = null;
                        if (sendThreads.intValue() > 0) sendThreads.decrementAndGet();
                    }
                } else sendThreads.set(15);
                    
                if (btSocket != null) {
                    try {
                        btSocket.getOutputStream().write(fullhex.getBytes());
                    } catch (IOException e) {
                        Log.e(TAG, "ON learn: Exception during write.", e);
                    }
                    // LEARN_IR is sent, one reply is read, LEARN_IR is sent again and the second
                    // reply is read into the same 100-byte buffer. Bytes a short read leaves
                    // untouched keep the first reply or zero.
                    byte[] rbuffer = new byte[100];
                    try {
                        btSocket.getInputStream().read(rbuffer);
                        btSocket.getOutputStream().write(fullhex.getBytes());
                        btSocket.getInputStream().read(rbuffer);
                    } catch (IOException e) {
                        Log.e(TAG, "ON READ: Exception.", e);
                    }
                    try {
                        // Closed only when no send countdown still needs the socket.
                        if (btSocket != null && sendThreads.intValue() == 0) {
                            btSocket.close();
                            btSocket = null;
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "ON READ: Exception.", e);
                    }
                    // A reply is accepted when byte 31 is positive and byte 32 is zero. The fixed
                    // prefix is followed by all 100 buffer bytes as text, zeros included.
                    if (rbuffer[31] > 0 && rbuffer[32] == 0) {
                        ReceivedCommand = "e63a000100ffff0e2404000000000000000000000000000000000000000000000000000000000000000000" + new String(rbuffer);
                    } else {
                        ReceivedCommand = "";
                    }
                } else {
                    ReceivedCommand = "";
                }
            }

            // Only results longer than one character are stored and logged, so an empty result
            // from a failed read is dropped.
            if (ReceivedCommand != null) {
                if (ReceivedCommand.length() > 1) {
                    set.setCommand(commandName, ReceivedCommand);
                    appendCommandddToTextFile(commandName, ReceivedCommand);
                }
            }

            // Posted in every case, so learnHandler always decides what happens to the dialog.
            Message msg = mHandler.obtainMessage();
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Closes the shared socket by the same rule send and learn use: only when the counter is 0.
     */
    public static void learnClose() {
        try {
            if (btSocket != null && sendThreads.intValue() == 0) {
                btSocket.close();
                btSocket = null;
            }
        } catch (IOException e) {
            Log.e(TAG, "ON Cancel closae: Exception.", e);
        }
    }


    /**
     * Waits one second, then posts to its handler; an interrupted sleep is ignored and the message
     * is still posted.
     */
    public class close extends Thread {
        Handler mHandler;

        close(Handler h) {
            mHandler = h;
        }

        public void run() {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {

            }

            Message msg = mHandler.obtainMessage();
            mHandler.sendMessage(msg);
        }
    }
}
