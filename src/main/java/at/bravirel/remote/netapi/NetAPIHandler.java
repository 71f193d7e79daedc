/*
 * Drives a network player over a plain TCP text protocol. User actions become XML command strings,
 * built from the templates below by swapping in upper-case placeholder tokens, and send() writes
 * them out; a background read thread takes the replies line by line. connect() must run first: it
 * opens the socket on port 15555, starts a ping thread and the read thread, and sends
 * RequestAPIVersion, whose reply starts the view-state exchange. Incoming lines are routed by the
 * shared field response: a line naming a known command sets it, and from then on every line goes
 * to that command's handler until another such line arrives. The handlers cut single values out of
 * each line at fixed offsets, push them into the control, server and main-menu views, and often
 * send follow-up commands. list_handle, listcount and screenBlack are shared between the
 * caller-facing methods and the read thread.
 */
package at.bravirel.remote.netapi;

import android.util.Log;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.R;
import at.bravirel.remote.items.TrackItem;
import at.bravirel.remote.views.ControlPointViewNetAPI;
import at.bravirel.remote.views.MainMenuView;
import at.bravirel.remote.views.ServerViewNetAPI;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Holds one connection at a time. The public command methods send on whatever thread calls them,
 * while the handlers run on the read thread and call those same public methods.
 */
public class NetAPIHandler {
    private static String TAG = NetAPIHandler.class.getName();
    /**
     * Every raw line that reaches hanldeGetNowPlaying is logged under this tag of its own, apart
     * from TAG.
     */
    private static String RAW_TAG = "NetAPIHandler_RAW";

    private String host;
    /**
     * Each command template carries id 1. Replies are not matched by that id but by the command
     * name found in the reply lines (see read). Tokens such as LIST_HANDLE, ROW, FROM, TO, TEXT,
     * VALUE, ID and TITLE are swapped in with String.replace, which replaces every occurrence, so
     * each token may appear in its template exactly once and nowhere else.
     */
    private String VersionCommand = "<command name=\"GetAPIVersion\" id=\"1\"><map><item name=\"module\" string=\"NAIM\"/></map></command>";
    /**
     * Sent right after the socket opens. Its reply makes the read thread show the net API view and
     * ask for the view state.
     */
    private String RequestAPIVersion = "<command name=\"RequestAPIVersion\" id=\"1\"><map><item name=\"module\" string=\"NAIM\"/><item name=\"version\" string=\"1\"/></map></command>";
    /**
     * FROM and TO are replaced in that order. getRows caps TO at the list count, and getRow sets
     * both to one index.
     */
    private String GetRows =  "<command name=\"GetRows\" id=\"1\"><map><item name=\"list_handle\" int=\"LIST_HANDLE\"/><item name=\"from\" int=\"FROM\"/><item name=\"to\" int=\"TO\"/></map></command>";
    /**
     * TEXT is replaced last, after FROM and TO, so a search text that itself contains FROM or TO
     * is not rewritten. The text is also escaped first.
     */
    private String SearchRows =  "<command name=\"SearchRows\" id=\"1\"><map><item name=\"list_handle\" int=\"LIST_HANDLE\"/><item name=\"type\" string=\"contain\"/><item name=\"case_sensitive\" int=\"0\"/><item name=\"start_row\" int=\"FROM\"/><item name=\"end_row\" int=\"TO\"/><item name=\"text\" string=\"TEXT\"/></map></command>";
    private String BrowseRow =  "<command name=\"BrowseRow\" id=\"1\"><map><item name=\"list_handle\" int=\"LIST_HANDLE\"/><item name=\"row\" int=\"ROW\"/></map></command>";
    private String PlayRow =  "<command name=\"PlayRow\" id=\"1\"><map><item name=\"list_handle\" int=\"LIST_HANDLE\"/><item name=\"row\" int=\"ROW\"/></map></command>";
    private String SelectRow =  "<command name=\"SelectRow\" id=\"1\"><map><item name=\"list_handle\" int=\"LIST_HANDLE\"/><item name=\"row\" int=\"ROW\"/></map></command>";
    private String BrowseParent =  "<command name=\"BrowseParent\" id=\"1\"><map><item name=\"list_handle\" int=\"LIST_HANDLE\"/></map></command>";
    /**
     * The two view-state requests differ only in the state string, browse or play. screenBlack
     * decides whether a user action sends one of them first.
     */
    private String ChangeViewState =  "<command name=\"RequestChangeViewState\" id=\"1\"><map><item name=\"state\" string=\"browse\"/></map></command>";
    private String ChangeViewStatePlay =  "<command name=\"RequestChangeViewState\" id=\"1\"><map><item name=\"state\" string=\"play\"/></map></command>";

    /**
     * VALUE takes the volume as a plain decimal. The mute template below takes 1 or 0.
     */
    private String SetVolume =  "<command name=\"SetVolume\" id=\"1\"><map><item name=\"volume\" int=\"VALUE\"/></map></command>";
    private String SetMute =  "<command name=\"SetMute\" id=\"1\"><map><item name=\"mute\" int=\"VALUE\"/></map></command>";
    private String GetMute = "<command name=\"GetMute\" id=\"1\"></command>";
    private String GetVolume =  "<command name=\"GetVolume\" id=\"1\"></command>";
    private String GetNetworkConnectionStatus = "<command name=\"GetNetworkConnectionStatus\" id=\"1\"></command>";
    private String DebugGetModuleList = "<command name=\"DebugGetModuleList\" id=\"1\"></command>";

    /**
     * ID is replaced with ActiveMessageId from the last GetActiveMessage reply. The cancel variant
     * differs only in close_action.
     */
    private String AcknowledgeMessage = "<command name=\"AcknowledgeMessage\" id=\"1\" ><map><item name=\"id\" string=\"ID\"/><item name=\"close_action\" string=\"ok\"/></map></command>";
    private String AcknowledgeMessageCancel = "<command name=\"AcknowledgeMessage\" id=\"1\" ><map><item name=\"id\" string=\"ID\"/><item name=\"close_action\" string=\"cancel\"/></map></command>";
    /**
     * Answers an edit prompt with the fixed id Edit and with the escaped new title as the value of
     * field 1.
     */
    private String AcknowledgeMessageEdit = "<command name=\"AcknowledgeMessage\" id=\"1\"><map><item name=\"id\" string=\"Edit\"/><item name=\"close_action\" string=\"ok\"/><item name=\"fields\"><array><map><item name=\"index\" int=\"1\"/><item name=\"value\" string=\"TITLE\"/></map></array></item></map></command>";

    private String GoHome =  "<command name=\"GoHome\" id=\"1\"></command>";
    private String GetActiveList =  "<command name=\"GetActiveList\" id=\"1\"></command>";
    private String GetNowPlaying =  "<command name=\"GetNowPlaying\" id=\"1\"></command>";
    private String Play =  "<command name=\"Play\" id=\"1\"></command>";
    private String Stop =  "<command name=\"Stop\" id=\"1\"></command>";
    private String IsStopped =  "<command name=\"IsStopped\" id=\"1\"></command>";
    private String Pause =  "<command name=\"Pause\" id=\"1\"></command>";
    private String IsPaused =  "<command name=\"IsPaused\" id=\"1\"></command>";
    private String GetViewState =  "<command name=\"GetViewState\" id=\"1\"></command>";
    private String Next =  "<command name=\"Next\" id=\"1\"></command>";
    private String Previous =  "<command name=\"Previous\" id=\"1\"></command>";
    private String IsPlaying =  "<command name=\"IsPlaying\" id=\"1\"></command>";
    private String Ping =  "<command name=\"Ping\" id=\"1\"></command>";
    private String GetActiveMessage =  "<command name=\"GetActiveMessage\" id=\"1\"></command>";
    private String Disconnect =  "<command name=\"Disconnect\" id=\"1\"></command>";
    private String ScanInc =  "<command name=\"ScanInc\" id=\"1\"></command>";
    private String ScanDec =  "<command name=\"ScanDec\" id=\"1\"></command>";
    private String StopScan =  "<command name=\"StopScan\" id=\"1\"></command>";
    private String GetValidTransportControls =  "<command name=\"GetValidTransportControls\" id=\"1\"></command>";
    /**
     * Handle of the list the server currently shows. It is "-1" until a GetActiveList reply
     * delivers a real one, and getActiveList and destroy reset it to "-1". Every row command is
     * built with it unless a handle is passed in.
     */
    private String list_handle = "-1";
    /**
     * Empty means not yet set. It is filled once from list_handle when a GetActiveList or GetRows
     * reply is handled, is used by goHomey, and nothing shown here resets it.
     */
    private String first_list_handle = "";
    /**
     * Row count of the current list as a decimal string, taken from the count line of a
     * GetActiveList reply, or "0" after destroy. getRows, searchRows and the search handler parse
     * it with Integer.parseInt, so it must hold a number before any of them runs.
     */
    private String listcount;
    /**
     * Routing key for incoming lines. The read thread sets it when a line names a reply, and every
     * later line is dispatched by it until another name appears.
     */
    private String response;
    /**
     * hh:mm:ss length of the current track, taken from the track_time line. playRow, Next and
     * Previous clear it to null, and it stays null until the next track_time line sets it again.
     */
    private String maxTime;
    private Socket clientSocket = null;
    /**
     * Written by connect, destroy and the read path on different threads. send drops every command
     * while it is false, and both worker loops stop once it turns false.
     */
    public boolean connected = false;
    private DataOutputStream outToServer;
    private BufferedReader inFromServer;
    /**
     * The current worker threads. Each worker compares itself with these fields on every pass, so
     * replacing or nulling a field retires the old worker at its next check without interrupting
     * it.
     */
    private read readThread;
    private ping PingThread;
    private String searchText = "";
    private boolean search_active;
    /**
     * Row being assembled by hanldeGetRows across several reply lines. An index or browse line
     * starts a new one, and a text line hands it to the server view.
     */
    private TrackItem item = null;
    /**
     * Set when a reply line contains both state and config. The next user action that checks it
     * first sends a browse or play view-state request and clears the flag.
     */
    private boolean screenBlack = false;
    /**
     * True between the id line of an active message and its first text line, so that only that
     * text becomes the message body.
     */
    private boolean newActiveMessage = false;
    /**
     * Button and input flags collected from a GetActiveMessage reply. They are handed to the
     * dialog at </array> and then reset to false.
     */
    private boolean cancel = false;
    private boolean ok = false;
    private boolean edit = false;
    private String ActiveMessageString = "";
    private String ActiveMessageId = "";
    /**
     * Set when browseRow plays a non-folder row. The next play state that follows a non-playing
     * state shows the control view and clears the flag.
     */
    private boolean newTrack = false;
    public MainMenuView mainMenu;
    private ControlPointViewNetAPI controlPointNetAPI;
    private ServerViewNetAPI serverNetAPI;

    /**
     * Last row reported by a found_row line. A value of 0 together with a finished scan produces
     * the no-results dialog.
     */
    private int search_row;

    /**
     * No connection is made here; connect does that. response must be non-null before the read
     * loop calls equals on it, hence the empty string.
     */
    public NetAPIHandler(MainMenuView mainMenu, ControlPointViewNetAPI controlPointNetAPI, ServerViewNetAPI serverNetAPI) {
        response = "";
        search_active = false;
        search_row = 0;
        this.mainMenu = mainMenu;
        this.controlPointNetAPI = controlPointNetAPI;
        this.serverNetAPI = serverNetAPI;
    }

    /**
     * Pads the hour, minute and second fields to two digits, so 5 prints as 05. Values above 99
     * keep all their digits.
     */
    private DecimalFormat df = new DecimalFormat("00");

    /**
     * Retries the host last passed to connect, on a new thread so the caller never waits on the
     * network. It does nothing while connected, and only logs if connect was never called.
     */
    public void reconnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (connected == false) {
                    if (host != null) {
                        connect(host);
                    } else {
                        if (AppSettings.LOGGING) {
                            Log.d(TAG, "reconnect: host is null!");
                        }
                    }
                } else {
                    if (AppSettings.LOGGING) {
                        Log.d(TAG, "reconnect: already connected");
                    }
                }


            }
        }).start();
    }

    /**
     * Stores host before anything else, so reconnect can retry it even when this attempt fails.
     * The work runs on a new thread: any existing connection is torn down, the host must answer a
     * reachability probe within 10 s, and then a socket is opened. connected is set before the
     * workers start, because both loops exit and send drops commands while it is false.
     * RequestAPIVersion goes out last, once both workers are running. Any failure is only printed.
     */
    public void connect(String host) {
        this.host = host;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (connected == true) {
                    destroy();
                }
                try {
                    if (InetAddress.getByName(host).isReachable(10000)) {
                        if (AppSettings.LOGGING) {
                            Log.d(TAG, host + " is reachable...");
                        }
                        //socket
                        clientSocket = new Socket(host, 15555);
                        // After 20 s without data, readLine throws SocketTimeoutException. The
                        // read loop treats that as a cue to probe the host, not as a disconnect.
                        clientSocket.setSoTimeout(20000);
                        if (clientSocket.isConnected()) {
                            outToServer = new DataOutputStream(clientSocket.getOutputStream());
                            inFromServer = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                            connected = true;
                            if (AppSettings.LOGGING) {
                                Log.d(TAG, "reconnect: showNetAPI()");
                            }

                            PingThread = new ping();
                            PingThread.start();
                            readThread = new read();
                            readThread.start();

                            send(RequestAPIVersion);
                            if (AppSettings.LOGGING) {
                                Log.d(TAG, "out: RequestAPIVersion");
                            }
                        }
                    }else{
                        if (AppSettings.LOGGING) {
                            Log.d(TAG, host + " is not reachable...");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Runs destroy on a new thread, so callers such as send and the read loop's timeout path
     * return at once instead of closing the streams themselves.
     */
    public void onDestroy() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                destroy();
            }
        }).start();
    }


    /**
     * Resets the handle to "-1" and the count to "0" so later row requests still parse. The
     * threads are not stopped directly: they leave their loops once connected is false or they are
     * no longer the handler's threads. Errors while closing are ignored.
     */
    public void destroy() {
        connected = false;
        list_handle = "-1";
        listcount = "0";

        readThread = null;
        PingThread   = null;

        // Each stream is closed in its own try, so one failing close does not skip the rest.
        // Closing the socket makes a read thread blocked in readLine throw; because readThread is
        // already null, that thread then leaves without calling destroy again.
        try {
            if(outToServer != null){
                outToServer.close();
            }
        } catch (IOException e1) {

        }
        try {
            if(inFromServer != null){
                inFromServer.close();
            }
        } catch (IOException e1) {

        }
        try {
            if(clientSocket != null){
                clientSocket.close();
            }
        } catch (IOException e1) {

        }
        if (AppSettings.LOGGING) {
            Log.d(TAG, "netAPI disabled");
        }
        // Tells the main menu the link is gone and stops the server view's loading indicator, even
        // if a request was still waiting for rows.
        mainMenu.netAPIConnected = false;
        mainMenu.serverNetAPI.stopLoading();
    }


    /**
     * Forgets the current handle before asking for the active list. The reply's list_handle line
     * sets the new handle and, when the count is above zero, fetches the first rows.
     */
    public void getActiveList() {
        if (AppSettings.LOGGING) {
            Log.d(TAG, "out: GetActiveList");
        }
        list_handle = "-1";
        String command = GetActiveList;
        send(command);
    }
    /**
     * Its reply lines are routed to hanldeGetNowPlaying, and a GetNowPlayingTime line routes to
     * the time handler instead.
     */
    public void getNowPlaying() {
        if (AppSettings.LOGGING) {
            Log.d(TAG, "out: getNowPlaying");
        }
        String command = GetNowPlaying;

        send(command);
    }

    /**
     * Sent after the API version reply. handleGetViewState then branches to message, browse or
     * play.
     */
    public void getViewState() {
        if (AppSettings.LOGGING) {
            Log.d(TAG, "out: getViewState");
        }
        String command = GetViewState;
        send(command);
    }


    /**
     * A folder row is opened in place with BrowseRow on the current handle; any other row is
     * played. For a played row the render view is locked and newTrack is set, so the control view
     * appears when the server later reports the play state.
     */
    public void browseRow(String index,boolean isfolder) {
        if (screenBlack) {
            changeViewStateBrowse();
            screenBlack = false;
        }

        if (AppSettings.LOGGING) {
            Log.d(TAG, "out: BrowseRow is folder: "+isfolder);
        }

        String command = null;
        if (isfolder) {
            command = BrowseRow.replace(
                    "LIST_HANDLE", list_handle)
                    .replace("ROW", index);
            send(command);
        } else {
            mainMenu.upnp_server.lockRenderView();
            if (AppSettings.LOGGING) {
                Log.d("netAPI", "showing Net API Control from browseRow");
            }
            newTrack = true;
            playRow(index);
        }


    }

    /**
     * Resets the controls, calls setAVTransportURI with empty values, forgets the old track length
     * and then asks the server to play row index of the current list.
     */
    public void playRow(String index) {
        controlPointNetAPI.resetControls();
        if (screenBlack) {
            changeViewStateBrowse();
            screenBlack = false;
        }
        mainMenu.upnp_control.setAVTransportURI("", "", "", "", "", "", "", true, "", true);
        if (AppSettings.LOGGING) {
            Log.d(TAG, "out:  playRow");
        }
        maxTime = null;
        String command = PlayRow.replace(
                "LIST_HANDLE", list_handle)
                .replace("ROW", index);
        send(command);
    }
    /**
     * Sends the same command for an explicit list handle. Unlike the one-argument form, it leaves
     * the controls, the UPnP transport call and newTrack untouched.
     */
    public void playRow(String list,String index) {
        if (screenBlack) {
            changeViewStateBrowse();
            screenBlack = false;
        }
        if (AppSettings.LOGGING) {
            Log.d(TAG, "out:  playRow");
        }
        maxTime = null;
        String command = PlayRow.replace(
                "LIST_HANDLE", list)
                .replace("ROW", index);
        send(command);
    }

    /**
     * Built the same way as PlayRow, only with the SelectRow command. No reply to it is routed to
     * any handler.
     */
    public void selectRow(String index) {
        if (screenBlack) {
            changeViewStateBrowse();
            screenBlack = false;
        }
        if (AppSettings.LOGGING) {
            Log.d(TAG, "out:  selectRow");
        }
        String command = SelectRow.replace(
                "LIST_HANDLE", list_handle)
                .replace("ROW", index);
        send(command);
    }

    /**
     * Playback commands such as this one leave a config screen with the play view state, not the
     * browse one.
     */
    public void Pause() {
        if (screenBlack) {
            changeViewStatePlay();
            screenBlack = false;
        }
        String command = Pause;
        send(command);
    }


    /**
     * Sends 1 to mute and 0 to unmute. The server's SetMute reply makes the read thread send
     * GetMute, and the answer to that updates the mute control.
     */
    public void setmute(boolean on) {
        if (screenBlack) {
            changeViewStatePlay();
            screenBlack = false;
        }
        String command = SetMute;
        if (on)
            command = command.replace("VALUE", "1");
        else
            command = command.replace("VALUE", "0");

        send(command);
    }

    /**
     * Its reply is routed to handleGetMute. It is also called from the read thread after a SetMute
     * reply.
     */
    public void getmute() {
        if (screenBlack) {
            changeViewStatePlay();
            screenBlack = false;
        }
        String command = GetMute;
        send(command);
    }

    public void Play() {
        if (screenBlack) {
            changeViewStatePlay();
            screenBlack = false;
        }
        String command = Play;
        send(command);
    }

    /**
     * ScanInc, ScanDec and StopScan follow the same pattern: they leave a config screen in play
     * state and send a command without arguments.
     */
    public void ScanInc() {
        if (screenBlack) {
            changeViewStatePlay();
            screenBlack = false;
        }
        String command = ScanInc;
        send(command);
    }

    public void ScanDec() {
        if (screenBlack) {
            changeViewStatePlay();
            screenBlack = false;
        }
        String command = ScanDec;
        send(command);
    }

    public void StopScan() {
        if (screenBlack) {
            changeViewStatePlay();
            screenBlack = false;
        }
        String command = StopScan;
        send(command);
    }

    /**
     * Writes the same GoHome command three times back to back. Each send takes the lock
     * separately, so a ping may land between the copies.
     */
    public void goHome() {
        if (AppSettings.LOGGING) {
            Log.d(TAG, "out:  goHome");
        }

        String command = GoHome;
        send(command);
        send(command);
        send(command);
    }

    /**
     * Requests rows 0 to 50 of the first list handle ever seen, not the current one, and does not
     * change list_handle. If no handle has been seen yet, LIST_HANDLE becomes an empty string.
     */
    public void goHomey() {
        if (screenBlack) {
            changeViewStateBrowse();
            screenBlack = false;
        }
        if (AppSettings.LOGGING) {
            Log.d(TAG, "out:  goHomey");
        }

        String command = GetRows.replace(
                "LIST_HANDLE", "" + first_list_handle)
                .replace("FROM", "0").replace("TO", "50");
        send(command);
    }

    /**
     * The value is sent as given, with no range check. Here a config screen is left with the
     * browse state, unlike the other playback commands.
     */
    public void sendVolume(int volume) {
        if (screenBlack) {
            changeViewStateBrowse();
            screenBlack = false;
        }
        if (AppSettings.LOGGING) {
            Log.d(TAG, "out:  sendVolume " + volume);
        }

        String command = SetVolume;

        command = command.replace("VALUE", "" + volume);
        send(command);
    }

    /**
     * Its reply is routed to handleGetVolume, which updates the volume control.
     */
    public void getVolume() {

        if (AppSettings.LOGGING) {
            Log.d(TAG, "out:  getVolume ");
        }

        String command = GetVolume;
        send(command);
    }

    /**
     * When connected, it switches the server to browse and at once asks for the active list, which
     * resets list_handle to "-1" until the reply arrives. When not connected, it only starts a
     * reconnect, and the view-state request is not sent at all.
     */
    public void changeViewStateBrowse() {

        if (connected) {
            if (AppSettings.LOGGING) {
                Log.d(TAG, "out:  changeViewStateBrowse");
            }
            String command = ChangeViewState;
            send(command);
            if (AppSettings.LOGGING) {
                Log.d(TAG, "out:  changeViewStateBrowse ==> calling getActiveList");
            }
            getActiveList();

        } else {
            if (AppSettings.LOGGING) {
                Log.d(TAG, "---reconnect---");
            }
            reconnect();

        }
    }

    /**
     * Unlike the browse variant it does not check connected; send drops the command silently while
     * disconnected.
     */
    public void changeViewStatePlay() {

        if (AppSettings.LOGGING) {
            Log.d(TAG, "out:  changeViewStatePlay");
        }
        String command = ChangeViewStatePlay;
        send(command);
    }

    public void Stop() {
        if (screenBlack) {
            changeViewStatePlay();
            screenBlack = false;
        }
        String command = Stop;
        send(command);
    }

    /**
     * Clears maxTime, as Previous and playRow do, so the new track's length comes from its own
     * track_time line.
     */
    public void Next() {
        if (screenBlack) {
            changeViewStatePlay();
            screenBlack = false;
        }
        maxTime = null;
        String command = Next;
        send(command);
    }

    public void Previous() {
        if (screenBlack) {
            changeViewStatePlay();
            screenBlack = false;
        }
        maxTime = null;

        String command = Previous;
        send(command);
    }

    /**
     * Asks for the parent of the current list. Nothing is sent when list_handle is null.
     */
    public void GoBack() {

        if (screenBlack) {
            changeViewStateBrowse();
            screenBlack = false;
        }

        if (!(list_handle == null)) {
            String command = BrowseParent.replace("LIST_HANDLE", list_handle);
            send(command);
        }
    }

    /**
     * TO is from + 50 unless that reaches the list count, in which case TO is the count. With
     * listcount "120", from 1 gives TO 51 and from 101 gives TO 120. listcount must parse as an
     * integer here.
     */
    public void getRows( int from ) {

        if (screenBlack) {
            changeViewStateBrowse();
            screenBlack = false;
        }
        if (AppSettings.LOGGING) {
            Log.d(TAG, "out:  getRows");
        }
        String command = GetRows.replace("LIST_HANDLE", list_handle);
        command = command.replace("FROM", "" + from);

        int listcountInt = Integer.parseInt(listcount);

        if (from + 50 < listcountInt) {
            command = command.replace("TO", "" + (from + 50));
        } else {
            command = command.replace("TO", "" + listcount);
        }

        send(command);
    }

    /**
     * Asks for exactly one row by setting FROM and TO to the same index. The search handler uses
     * it to fetch each hit.
     */
    public void getRow( int index ) {

       if (AppSettings.LOGGING) {
            Log.d(TAG, "out:  getRow");
        }
        String command = GetRows.replace("LIST_HANDLE", list_handle);
        command = command.replace("FROM", "" + index);
        command = command.replace("TO", "" + index);
       send(command);
    }

    /**
     * Uses the same bounds as getRows(int) but for an explicit handle. The cap still uses
     * listcount of the current list, and no view-state change is sent.
     */
    public void getRows( int from, String list) {

        if (AppSettings.LOGGING) {
            Log.d(TAG, "out:  getRows");
        }
        String command = GetRows.replace("LIST_HANDLE", list);
        command = command.replace("FROM", "" + from);

        int listcountInt = Integer.parseInt(listcount);

        if (from + 50 < listcountInt) {
            command = command.replace("TO", "" + (from + 50));
        } else {
            command = command.replace("TO", "" + listcount);
        }

        send(command);
    }

    private ArrayList<TrackItem> searchList = new ArrayList<TrackItem>();

    /**
     * Starts a search only if none is running and text is not empty; otherwise the call is
     * ignored. The first request covers rows 1 through listcount, and handleSearchRows continues
     * from the last row the server reports as searched.
     */
    public void searchRows(String text) {
        if (!search_active && text.length() >0) {
            searchList.clear();
            serverNetAPI.showLoading();
            searchText = text;

            if (screenBlack) {
                changeViewStateBrowse();
                screenBlack = false;
            }
            // Set before sending, so a second call made while a search is running is ignored.
            // handleSearchRows clears it when the scan ends without a further chunk.
            search_active = true;

            String command = SearchRows.replace("LIST_HANDLE", list_handle)
                    .replace("FROM", "1");
            command = command.replace("TO", "" + listcount).replace("TEXT", escapeXml(text));
            if (AppSettings.LOGGING) {
                Log.d(TAG, "out: " + command);
            }
            send(command);
        }
    }

    // Escapes user text that is placed into an XML attribute of a command
    private static String escapeXml(String text) {
        // Null is returned as is. Apostrophes are left alone, since every template puts its values
        // in double quotes.
        if (text == null) {
            return null;
        }
        // & must be replaced first; otherwise the & of an entity added by a later replace would be
        // escaped again, e.g. "<" would become "&amp;lt;" instead of "&lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Synchronized, so commands from callers, the ping thread and the read thread are each written
     * whole and never interleave. Each command goes out as UTF-8 bytes with no terminator
     * appended. While disconnected the command is dropped without notice.
     */
    public  synchronized void send(String command) {
        if (connected) {
            try {
                byte[] buf = command.getBytes("UTF-8");
                outToServer.write(buf, 0, buf.length);
                outToServer.flush();
            } catch (SocketException e) {
            	// A socket error tears the connection down on another thread. A broken pipe leads
            	// to the server settings and a no-data dialog. Any other socket error probes the
            	// host for up to 10 s, still holding this lock, and then either shows the settings
            	// or reconnects.
            	onDestroy();
                if (!e.getMessage().contains("Broken pipe")) {
                    if (AppSettings.LOGGING) {
                        Log.d(TAG, "send:  SocketException " + e.getMessage());
                    }

                    try {
                        if (!InetAddress.getByName(host).isReachable(10000)) {
                            if (AppSettings.LOGGING) {
                                Log.d(TAG, "send:  host not reachable");
                            }
                            serverNetAPI.showServerViewSettings();
                        } else {
                            if (AppSettings.LOGGING) {
                                Log.d(TAG, "send:  reconnect");
                            }
                            reconnect();
                        }
                    } catch (UnknownHostException e1) {
                        if (AppSettings.LOGGING) {
                            Log.d(TAG, "send: UnknownHostException " + e.getMessage());
                        }
                    } catch (IOException e1) {
                        if (AppSettings.LOGGING) {
                            Log.d(TAG, "send: IOException " + e.getMessage());
                        }
                    }
                } else {
                	serverNetAPI.showServerViewSettings();
                    mainMenu.showDialog(mainMenu.getResources().getString(R.string.no_data_netapi_text));
                }
            } catch (Exception e) {
                // Any other failure is only logged, and connected keeps its value.
                if (AppSettings.LOGGING) {
                    Log.d(TAG, "send:  Exception " + e.getMessage());
                }
            }
        }
    }

    // Keeps the connection alive while connected
    public class ping extends Thread {
        @Override
        public void run() {
            // Stops at its next check once the connection drops or connect has started a newer
            // ping thread, so a retired loop sends at most one more ping.
            while (connected && PingThread == this) {
                try {
                    send(Ping);
                    Thread.sleep(10000);

                } catch (Exception ex) {
                    // An interrupted sleep is logged and the loop goes on. Failures of the ping
                    // write itself are handled inside send.
                    if (AppSettings.LOGGING) {
                        Log.d(TAG, "ping:  Exception" + ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Row id the server marks as selected in the active list. hanldeGetRows flags the row whose id
     * equals it.
     */
    private String selectionHint = "";

    // Reads the server's replies line by line and hands each line to the handler of the current response
    public class read extends Thread {
        @Override
        public void run() {
            String line;
            // Each pass reads one line. The loop stops when the connection drops or when a newer
            // read thread has replaced this one.
            while (connected && readThread == this) {
                try {
                    line = inFromServer.readLine();
                    if (line != null) {
                        // This chain only classifies the line: a line naming a reply sets
                        // response, and a few kinds trigger an action at once. Only the first
                        // match counts. The GetNowPlaying test excludes GetNowPlayingTime
                        // explicitly, because the shorter name is contained in the longer one.
                        if (line.contains("state")&& line.contains("config")) {
                            screenBlack = true;
                        } else if (line.contains("RequestAPIVersion")) {
                            if (AppSettings.LOGGING) {
                                Log.d(TAG, "in: RequestAPIVersion");
                            }
                            if (AppSettings.LOGGING) {
                                Log.d(TAG, "in: RequestAPIVersion ==> calling changeViewStateBrowse");
                            }
                            // The version reply is where the net API view is shown and the
                            // view-state exchange starts.
                            mainMenu.showNetAPI();
                            getViewState();
                        } else if (line.contains("GetNowPlaying") && !line.contains("GetNowPlayingTime")) {
                            response = "getNowPlaying";
                        } else if (line.contains("GetNowPlayingTime")) {
                            response = "GetNowPlayingTime";
                        } else if (line.contains("GetActiveList")) {
                            if (AppSettings.LOGGING) {
                                Log.d(TAG, "in: GetActiveList");
                            }
                            response = "GetActiveList";
                        } else if (line.contains("GetRows")) {
                            if (AppSettings.LOGGING) {
                                Log.d(TAG, "in: GetRows");
                            }
                            response = "GetRows";
                        } else if (line.contains("GetViewState")) {
                            if (AppSettings.LOGGING) {
                                Log.d(TAG, "in: GetViewState");
                            }
                            response = "GetViewState";
                        } else if (line.contains("GetActiveMessage")) {
                            if (AppSettings.LOGGING) {
                                Log.d(TAG, "in: GetActiveMessage");
                            }
                            response = "GetActiveMessage";
                            // Clears the text of any earlier message, so the new message's body
                            // starts empty.
                            ActiveMessageString = "";
                        } else if (line.contains("GetVolume")) {
                            if (AppSettings.LOGGING) {
                                Log.d(TAG, "in: GetVolume");
                            }
                            response = "GetVolume";
                        } else if (line.contains("Ping")) {
                            // A Ping reply switches routing to a key that has no handler, so the
                            // lines after it are ignored until a line names another reply.
                            if (AppSettings.LOGGING) {
                                Log.d(TAG, "in: Ping");
                            }
                            response = "Ping";
                        } else if (line.contains("GetCtrl")) {
                            if (AppSettings.LOGGING) {
                                Log.d(TAG, "in: GetCtrl");
                            }
                            response = "GetCtrl";
                        } else if (line.contains("GetMute")) {
                            if (AppSettings.LOGGING) {
                                Log.d(TAG, "in: GetMute");
                            }
                            response = "GetMute";
                        } else if (line.contains("SetMute")) {
                            if (AppSettings.LOGGING) {
                                Log.d(TAG, "in: SetMute ==> getMute");
                            }
                            // SetMute is not routed anywhere; the read thread asks for the mute
                            // state instead, so the view is updated from the GetMute reply.
                            getmute();
                        } else if (line.contains("SearchRows")) {
                            if (AppSettings.LOGGING) {
                                Log.d(TAG, "in: SearchRows");
                            }
                            response = "SearchRows";
                        }

                        // Checked apart from the chain above, so an error line stops the loading
                        // indicator whatever reply it belongs to.
                        if (line.contains("<error>")) {
                            if (AppSettings.LOGGING) {
                                Log.d(TAG, "in: error");
                            }
                            serverNetAPI.stopLoading();
                        }

                        // Dispatches on response. When this line names no command, response still
                        // holds the key set by an earlier line, and the line that set the key is
                        // passed to the handler too.
                        if (response.equals("GetActiveList")) {
                            handleGetActiveList(line);
                        } else if (response.equals("GetRows")) {
                            hanldeGetRows(line);
                        } else if (response.equals("getNowPlaying")) {
                            hanldeGetNowPlaying(line);
                        } else if (response.equals("GetNowPlayingTime")) {
                            hanldeGetNowPlayingTime(line);
                        } else if (response.equals("GetActiveMessage")) {
                            handleGetActiveMessage(line);
                        } else if (response.equals("GetViewState")) {
                            handleGetViewState(line);
                        } else if (response.equals("GetVolume")) {
                            handleGetVolume(line);
                        } else if (response.equals("GetCtrl")) {
                            hanldeGetCtrl(line);
                        } else if (response.equals("GetMute")) {
                            handleGetMute(line);
                        } else if (response.equals("SearchRows")) {
                            handleSearchRows(line);
                        }
                    } else if (readThread == this) {
                        // readLine returned null, so the server closed the stream. Only the
                        // current read thread tears the connection down, so a retired thread
                        // cannot close a newer one.
                        destroy();
                    }
                } catch (SocketTimeoutException e) {
                    // A 20 s silence is not taken as a disconnect. The host is probed for up to 10
                    // s, and the link is torn down only if the host does not answer; otherwise the
                    // loop reads on.
                    if (AppSettings.LOGGING) {
                        Log.d(TAG, "read: SocketTimeoutException");
                    }

                    try {
                        if (!InetAddress.getByName(host).isReachable(10000)) {
                            onDestroy();
                            serverNetAPI.showServerViewSettings();
                        }
                    } catch (UnknownHostException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                } catch (IOException e) {
                    // Any other read error ends the connection, but only if this thread is still
                    // the current one. Once destroy has nulled readThread, the exception from the
                    // closed socket is ignored.
                    if (AppSettings.LOGGING) {
                        Log.d(TAG, "read: IOException");
                    }
                    if (readThread == this) {
                        destroy();
                    }
                }
            }
        }
    }

    /**
     * Confirms the active message with ok, using the id from the last GetActiveMessage reply.
     */
    public void sendAcknowledge() {
        String msg = AcknowledgeMessage.replace("ID", ActiveMessageId);
        send(msg);
    }

    public void sendAcknowledgeCancel() {
        String msg = AcknowledgeMessageCancel.replace("ID", ActiveMessageId);
        send(msg);
    }

    /**
     * Sends the edited title and then switches back to browse, which also requests the active list
     * again.
     */
    public void sendAcknowledgeEdit(String title) {
        String msg = AcknowledgeMessageEdit.replace("TITLE", escapeXml(title));
        send(msg);
        changeViewStateBrowse();
    }

    /**
     * Assembles one message from several reply lines and shows it when the closing </array> line
     * arrives. The id line opens the message. The first text line after it becomes the body,
     * either as an attribute or as a <string> element; lines containing Cancel or OK are skipped
     * for this. ok, cancel and edit record which buttons and whether an input field appear.
     */
    public void handleGetActiveMessage(String line) {
        if (line.contains("<item name=\"id\" string=")) {
            // Adding 8 skips the 7 characters of string= plus the opening quote, and the value
            // ends at the last quote in the line. For <item name="id" string="42"/> this yields
            // 42.
            ActiveMessageId = line.substring(line.indexOf("string=") + 8, line.lastIndexOf("\""));
            newActiveMessage = true;
        } else if (line.contains("name=\"text\"") && line.contains("string=") && newActiveMessage && !line.contains("Cancel") && !line.contains("OK")) {
            ActiveMessageString = line.substring(line.indexOf("string=") + 8, line.lastIndexOf("\""));
            newActiveMessage = false;
        } else if (line.contains("</string>") && line.contains("<string>") && newActiveMessage && !line.contains("Cancel") && !line.contains("OK")) {
            // <string> is 8 characters long, so the body starts right after the tag and ends at
            // the last </ in the line.
            ActiveMessageString = line.substring(line.indexOf("<string>") + 8, line.lastIndexOf("</"));
            newActiveMessage = false;
        } else if (line.contains("name=\"type\"") && line.contains("string=\"string\"")) {
            edit = true;
        } else if (line.contains("name=\"value\" string=\"ok\"")) {
            ok = true;
        } else if (line.contains("name=\"value\" string=\"cancel\"")) {
            cancel = true;
        } else if (line.contains("</array>")) {
            // showDialog gets the collected body and flags. All of them are reset afterwards, so
            // the next message starts clean.
            serverNetAPI.showDialog(ActiveMessageString, cancel, ok, edit);
            ActiveMessageString = "";
            newActiveMessage = false;
            cancel = false;
            ok = false;
            edit = false;
        }
    }

    /**
     * A message view fetches the active message. A browse view switches to browse and loads the
     * active list, and a play view fetches what is now playing. mainMenu.netAPIstate records
     * browse or play, and a message view leaves it unchanged.
     */
    public void handleGetViewState(String line) {
        if (line.contains("state") && line.contains("string=")) {
            String s = line.substring(line.indexOf("string=") + 8, line.lastIndexOf("\""));
            if (s.equals("message")) {
                send(GetActiveMessage);
            } else if (s.equals("browse")) {
                mainMenu.netAPIstate = "browse";
                changeViewStateBrowse();
            } else if (s.equals("play")) {
                mainMenu.netAPIstate = "play";

            	getNowPlaying();
                
            }
        }
    }

    /**
     * The value runs from after int=" to the last quote in the line. "1" means muted, and any
     * other value means unmuted.
     */
    public void handleGetMute(String line) {
        if (line.contains("mute") && line.contains("int=")) {
            String s = line.substring(line.indexOf("int=") + 5, line.lastIndexOf("\""));
            if (s.equals("1"))
                controlPointNetAPI.setmuted(true);
            else
                controlPointNetAPI.setmuted(false);
        }
    }

    /**
     * Adding 5 skips int= and its quote, and the value ends two characters before the last '/'. So
     * a line ending in int="35" /> yields 35. A value that does not parse is ignored, and the
     * volume control keeps its state.
     */
    public void handleGetVolume(String line) {
        if (line.contains("volume") && line.contains("int=")) {
            String s = line.substring(line.indexOf("int=") + 5, line.lastIndexOf("/") - 2);
            if (AppSettings.LOGGING) {
                Log.d(TAG, "in: GetVolume: " + s);
            }
            try {
                final int volume = Integer.parseInt(s);
                controlPointNetAPI.setNetApiVolume(volume);

            } catch (NumberFormatException e) {

            }
        }
    }

    /**
     * Drives a search in chunks. A found_row line above 0 fetches that single row for the result
     * list; 0 or less ends loading and shows the empty state. A last_searched_row line decides the
     * next step. With listcount "200" and last row 99, to_row is 100 and the search resumes from
     * row 100 to 200. If to_row equals the count with nothing found, a no-results dialog appears;
     * any other finished scan just ends.
     */
    public void handleSearchRows(String line) {
        if (line.contains("found_row") && line.contains("int=")) {
            // line is overwritten with the row number, so the last_searched_row test below cannot
            // match the same line.
            line = line.substring(line.indexOf("int=") + 5, line.lastIndexOf("/") - 2);
            if (AppSettings.LOGGING) {
                Log.d(TAG, "in: SearchRows: " + line);
            }
            try {
                search_row = Integer.parseInt(line);
                if (search_row > 0) {
                    getRow(search_row);
                    serverNetAPI.search_list = true;
                } else {
                	serverNetAPI.stopLoading();
                    serverNetAPI.setemtpy();
                }
            } catch (NumberFormatException e) {

            }
        }

        if (line.contains("last_searched_row") && line.contains("int=")) {
            String s = line.substring(line.indexOf("int=") + 5, line.lastIndexOf("/") - 2);

            try {
                int to_row = Integer.parseInt(s) + 1;
                int list_count = Integer.parseInt(listcount);
                if (to_row == list_count && search_row == 0) {
                    search_active = false;
                    serverNetAPI.stopLoading();
                    serverNetAPI.showDialog("Keine Suchergebnisse gefunden", false, true, false);
                } else if (to_row < list_count) {
                    String command = SearchRows.replace("LIST_HANDLE", list_handle).replace("FROM", "" + to_row);
                    command = command.replace("TO", "" + listcount).replace("TEXT", escapeXml(searchText));
                    if (AppSettings.LOGGING) {
                        Log.d(TAG, "out: " + command);
                    }
                    serverNetAPI.showLoading();
                    send(command);
                } else {
                	serverNetAPI.stopLoading();
                    search_active = false;
                }

            } catch (NumberFormatException e) {

            }
        }
    }

    /**
     * Each attribute of the reply arrives on its own line and is handled as it comes. title labels
     * the view, selection_hint is kept for hanldeGetRows, list_handle and count are stored, and
     * depth is passed on. The list_handle line uses whatever listcount holds at that moment, so
     * the row fetch depends on the count line having been handled first.
     */
    public void handleGetActiveList(String line) {
        if (line.contains("title") && line.contains("string=")) {
            String s = line.substring(line.indexOf("string=") + 8, line.lastIndexOf("\""));
            serverNetAPI.setDirectoryLabel(s);
        } else if (line.contains("selection_hint") && line.contains("int=")) {
            selectionHint = line.substring(line.indexOf("int=") + 5, line.lastIndexOf("\""));
        } else if (line.contains("list_handle") && line.contains("int=")) {
            String buff = line.substring(line.indexOf("int=") + 5, line.lastIndexOf("\""));
            list_handle = buff;
            if (first_list_handle.length() == 0) {
                first_list_handle = list_handle;
            }

            if (AppSettings.LOGGING) {
                Log.d(TAG, "in: GetActiveList list_handle: " + list_handle);
            }
            // Rows are fetched starting at 1, as in searchRows. A count of 0 was already dealt
            // with by the count branch.
            if(Integer.parseInt(listcount)>0){
	            serverNetAPI.clearList();
	            getRows(1);
            }
        } else if (line.contains("count") && line.contains("int=")) {
            String buff = line.substring(line.indexOf("int=") + 5, line.lastIndexOf("\""));
            listcount = buff;
            if (AppSettings.LOGGING) {
                Log.d(TAG, "in: GetActiveList listcount: " + listcount);
            }
            // An empty list ends loading at once, because no rows will be requested for it.
            if (listcount.equals("0")) {
                if (AppSettings.LOGGING) {
                    Log.d(TAG, "in: GetActiveList stopLoading");
                }
                serverNetAPI.clearList();
                serverNetAPI.stopLoading();
                serverNetAPI.setemtpy();
            }
        } else if (line.contains("depth") && line.contains("int=")) {
            String buff = line.substring(line.indexOf("int=") + 5, line.lastIndexOf("\""));
            if (AppSettings.LOGGING) {
                Log.d(TAG, "in: GetActiveList depth: " + buff);
            }
            try {
                final int depth = Integer.parseInt(buff);
                serverNetAPI.setDepth(depth);
            } catch (NumberFormatException e) {

            }

        }
    }

    /**
     * Turns play_time seconds into hh:mm:ss and passes it, with the stored track length and the
     * raw seconds, to the control view; -1 is skipped. For 3725: hour is 1, remainder 125, min 2,
     * sek 5, giving 01:02:05.
     */
    public void hanldeGetNowPlayingTime(String line) {
        if (line.contains("play_time") && line.contains("int=")) {
            int max = Integer.parseInt(line.substring(line.indexOf("int=") + 5, line.lastIndexOf("/") - 2));
            if (max != -1) {
                int hour = max / 3600;
                int remainder = max - hour * 3600;
                int min = remainder / 60;
                remainder = remainder - min * 60;
                int sek = remainder;
                String time = df.format(hour) + ":" + df.format(min) + ":" + df.format(sek);

                controlPointNetAPI.setTrackTime(time, "" + maxTime, max);


            }
        }
    }
    /**
     * Last play state reported by the server. Only hanldeGetNowPlaying reads and writes it.
     */
    private boolean playing = false;

    /**
     * Updates the control view field by field as now-playing lines arrive. Two chains run on each
     * line. The first handles source, genre, album art, title, track length, sample rate and bit
     * rate, and may cut line down to the extracted value. The second then tests that possibly
     * shortened line for state, artist, album and the closing tag.
     */
    public void hanldeGetNowPlaying(String line) {
        if (AppSettings.LOGGING) {
            Log.d(RAW_TAG, line);
        }

        if (line.contains("name=\"source\"")) {
            // A source line only decides whether the control view's source logo is shown; any
            // other source value hides it.
            if (line.contains("=\"spotify\"")) {
                controlPointNetAPI.setSpotifylogoVisible(true);
            } else {
                controlPointNetAPI.setSpotifylogoVisible(false);
            }
        } else if (line.contains("genre") && line.contains("string=")) {
            line = line.substring(line.indexOf("string=") + 8,
                    line.lastIndexOf("/") - 2);
        } else if (line.contains("albumart_url") && line.contains("string=")) {
            try {
                if (AppSettings.LOGGING) {
                    Log.d(TAG, "---albumart_url");
                }

                line = line.substring(line.indexOf("string=") + 8,
                        line.lastIndexOf("/") - 2);
                controlPointNetAPI.setAlbumPic(line);

            } catch (Exception e) {

            }
        } else if (line.contains("title") && line.contains("string=")) {
            if (AppSettings.LOGGING) {
                Log.d(TAG, "title");
            }

            line = line.substring(line.indexOf("string=") + 8,
                    line.lastIndexOf("/") - 2);
            controlPointNetAPI.setTitle(line);
        } else if (line.contains("track_time") && line.contains("int=")) {
            line = line.substring(line.indexOf("int=") + 5,
                    line.lastIndexOf("/") - 2);
            int max = Integer.parseInt(line);


            // Uses the same split as the play-time handler: 245 seconds gives 00:04:05. The string
            // is kept in maxTime, while setTrackMax gets the raw seconds.
            int hour = max / 3600;
            int remainder = max - hour * 3600;
            int min = remainder / 60;
            remainder = remainder - min * 60;
            int sek = remainder;
            maxTime = df.format(hour) + ":" + df.format(min) + ":"
                    + df.format(sek);
            controlPointNetAPI.setTrackMax(max);

        } else if (line.contains("samplerate") && line.contains("int=")) {
            line = line.substring(line.indexOf("int=") + 5,
                    line.lastIndexOf("/") - 2);
            controlPointNetAPI.setKHZ(line);


        } else if (line.contains("bitrate") && line.contains("int=")) {
            line = line.substring(line.indexOf("int=") + 5,
                    line.lastIndexOf("/") - 2);
            controlPointNetAPI.setKBPS(line);
        }


        if (line.contains("state") && line.contains("string=")) {
            line = line
                    .substring(line.indexOf("string=") + 8,
                            line.lastIndexOf("/") - 2);

            // playing holds the last reported state, and the view calls here fire only when that
            // state differs as listed. A stop report always updates the view; a play report only
            // when playing was false before.
            if (line.equals("stop")) {

                controlPointNetAPI.setPlaying(false, false);
                mainMenu.serverNetAPI.lockRenderView();

                playing = false;
            } else if (line.equals("play")) {

                if(!playing){
                	controlPointNetAPI.setPlaying(true, false);
                    mainMenu.serverNetAPI.unlockNote();

                    if(newTrack){
                        mainMenu.showControlNETAPI();
                        newTrack = false;
                	}
                }
                playing = true;
            } else if (line.equals("pause")) {
                if(playing)
                	controlPointNetAPI.setPlaying(false, true);
                playing = false;
            } else if (line.equals("transition")) {

            }
        } else if (line.contains("artist") && line.contains("string=")) {
            if (AppSettings.LOGGING) {
                Log.d(TAG, "artist");
            }

            try {
                line = line.substring(line.indexOf("string=") + 8,
                        line.lastIndexOf("/") - 2);
                controlPointNetAPI.setArtist(line);
            } catch (StringIndexOutOfBoundsException e) {

            }
        } else if (line.contains("name=\"album") && !line.contains("albumart_url")) {
            // albumart_url also contains name="album, so it is excluded here.
            if (AppSettings.LOGGING) {
                Log.d(TAG, "album");
            }

            try {
                line = line.substring(line.indexOf("string=") + 8,
                        line.lastIndexOf("/") - 2);
                controlPointNetAPI.setAlbum(line);
            } catch (StringIndexOutOfBoundsException e) {

            }
        } else if (line.equals("</event>") || line.equals("</reply>")) {
            // Only a line that is exactly </event> or </reply> reaches here.
            if (AppSettings.LOGGING) {
                Log.d(TAG, "---event or reply: " + line);
            }
            controlPointNetAPI.handleLockScreen();
        }
    }

    /**
     * Builds one TrackItem per row out of several lines. An index or browse line starts the item
     * with its id and the current list handle, and marks it selected when the id equals
     * selectionHint. Album, art and artist lines fill it in, and a play or edit_data value of 1
     * marks it as not a folder. The text line sets the name and hands the item to the server view.
     */
    public void hanldeGetRows(String line) {
        try {
            if (line.contains("index") || line.contains("browse")) {
                line = line.substring(line.indexOf("int=") + 5,
                        line.lastIndexOf("/") - 2);

                if (AppSettings.LOGGING) {
                    Log.d(TAG, "hanldeGetRows index:" + line);
                }

                // Each index or browse line replaces item, so every row starts from a fresh
                // TrackItem.
                item = new TrackItem();
                item.list_handle = list_handle;
                if (first_list_handle.length() == 0) {
                    first_list_handle = list_handle;
                }
                item.setId(line);

                if (item.getId().equals(selectionHint))
                    item.selected = true;
            } else if ((line.contains("album") || line.contains("item name=\"upnp_class\" int=\"4\"")) && !line.contains("albumart_url") && !line.contains("defaultalbumart") && item.getAlbum().length() == 0) {
                // Only the first matching line of a row sets the album, because the test requires
                // the album to be empty.
                try {
                    line = line.substring(line.indexOf("string=") + 8,
                            line.lastIndexOf("/") - 2);
                    item.setAlbum(line);
                    item.album = true;
                    if (AppSettings.LOGGING) {
                        Log.d(TAG, "hanldeGetRows Album:" + line);
                    }
                } catch (Exception e) {
                    if (AppSettings.LOGGING) {
                        System.out.println(e.getMessage());
                    }
                }
            } else if (line.contains("albumart_url") || line.contains("defaultalbumart")) {
                try {
                    // Art URLs come either as a string attribute or as a <string> element, and
                    // each form is cut with its own offsets.
                    if (line.contains("string=")) {
                        line = line.substring(line.indexOf("string=") + 8,
                                line.lastIndexOf("/") - 2);
                    } else if (line.contains("<string>")) {
                        line = line.substring(line.indexOf("<string>") + 8,
                                line.lastIndexOf("</string>"));
                    }

                    item.setPicURL(line);
                    if (AppSettings.LOGGING) {
                        Log.d(TAG, "hanldeGetRows PicURL:" + line);
                    }

                } catch (Exception e) {
                    if (AppSettings.LOGGING) {
                        System.out.println(e.getMessage());
                    }
                }
            } else if (line.contains("artist") && line.contains("string=")) {
                try {
                    line = line.substring(line.indexOf("string=") + 8,
                            line.lastIndexOf("/") - 2);
                    item.setArtist(line);
                    if (AppSettings.LOGGING) {
                        Log.d(TAG, "hanldeGetRows Artist:" + line);
                    }
                } catch (Exception e) {
                    if (AppSettings.LOGGING) {
                        System.out.println(e.getMessage());
                    }
                }
            } else if (line.contains("text") && line.contains("string=")) {
                try {
                    line = line.substring(line.indexOf("string=") + 8,
                            line.lastIndexOf("/") - 2);
                    item.setTrackName(line);
                    if (AppSettings.LOGGING) {
                        Log.d(TAG, "hanldeGetRows TrackName:" + line);
                    }
                    // The item is handed to the server view as soon as its text line arrives.
                    serverNetAPI.addContent(item);
                } catch (Exception e) {
                    if (AppSettings.LOGGING) {
                        System.out.println(e.getMessage());
                    }
                }
            } else if (line.contains("play") && line.contains("int=")) {
                if (line.substring(line.indexOf("int=") + 5,
                        line.lastIndexOf("/") - 2).equals("1")) {
                    item.folder = false;
                }
            } else if (line.contains("edit_data") && line.contains("string=")) {
                if (line.substring(line.indexOf("string=") + 8,
                        line.lastIndexOf("/") - 2).equals("1")) {
                    item.folder = false;
                }
            } else if (line.contains("edit") && line.equals("1")) {
                item.folder = false;
            }
        } catch (StringIndexOutOfBoundsException e) {
            // A line whose markers are not where the offsets expect throws
            // StringIndexOutOfBoundsException. The line is then skipped, and the row keeps what it
            // already has.
            if (AppSettings.LOGGING) {
                Log.d(TAG, "hanldeGetRows: " + e.getMessage());
            }
        }
    }

    /**
     * An input line sets the directory label to its value and requests the active list again. A
     * malformed line is logged and skipped.
     */
    public void hanldeGetCtrl(String line) {
        try {
            if (line.contains("input") && line.contains("string=")) {
                String s = line.substring(line.indexOf("string=") + 8, line.lastIndexOf("/") - 2);
                serverNetAPI.setDirectoryLabel(s);
                getActiveList();

            }
        } catch (StringIndexOutOfBoundsException e) {
            if (AppSettings.LOGGING) {
                Log.d(TAG, "hanldeGetRows: " + e.getMessage());
            }
        }
    }


}
