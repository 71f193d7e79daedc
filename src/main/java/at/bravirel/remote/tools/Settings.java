/*
 * Persists the app's state in the private "Favourites" SharedPreferences: a JSON array of remotes,
 * a JSON playback queue tagged by library name, a semicolon-joined list of hidden items, and plain
 * key/value command strings. Every write goes through the one editor made in the constructor and
 * is committed by save(). On first use the constructor builds the remotes list from older
 * per-remote "on" flags and imports IR commands from a bundled asset. The remotes list is cached
 * in remotesList, which getRemotes and setRemotes refresh and the lock and select methods read.
 * Commands can be exported to and reimported from a "key value" text file on external storage.
 */
package at.bravirel.remote.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import at.bravirel.remote.items.ListItem;
import at.bravirel.remote.items.TrackItem;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves and loads Items from the prefences file
 *
 */
public class Settings {

    private Context context;
    private SharedPreferences prefs;
    /**
     * Single editor shared by every method, including the queue-saving thread; edits stay pending
     * until save() commits them.
     */
    private SharedPreferences.Editor prefsEditor;
    String commandExport = "";
    /**
     * Holds the "key value" lines that writeToFile builds before writing them out.
     */
    StringBuilder exportLines  = new StringBuilder();
    /**
     * Keys that writeToFile leaves out of the export; it appends the same names on each call.
     */
    ArrayList<String> noIRCommands = new ArrayList<String>();
    /**
     * Cached remotes. The constructor always calls getRemotes, which assigns this field, so it is
     * non-null after construction and the lock and select methods work on it.
     */
    ArrayList<ListItem> remotesList;

    public Settings(Context c) {
        this.context = c;
        prefs = context.getSharedPreferences("Favourites", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        //build the remotes list from the old settings if none is saved yet
        if(getRemotes().size() == 0){
            // An absent or unparsable "remotes" value gives an empty list, so this runs on first
            // start; the conversion then stores fourteen items, so later starts skip it.
            convertRemoteSettings();
        }

        //load standard IR commands if non are set
        if (getCommand("cmd_import").length() == 0) {
            // getCommand returns an empty string for a missing key. The import stores
            // "cmd_import"="done" even when reading the asset fails, so it is attempted only once.
            readFileWriteSettings();
        }
    }

    /**
     * Builds a fixed list of fourteen remotes in a fixed order: eight box remotes created locked
     * and six device remotes left at ListItem's default lock state. Each is selected when its
     * older flag key holds "on"; for example a stored "tv"="on" makes the TV item selected. The
     * result is persisted, replacing any saved list.
     */
    public void convertRemoteSettings(){
        remotesList = new ArrayList<ListItem>();

        ListItem prebox = new ListItem();
        prebox.setLocked(true);
        prebox.setTitle("Pre Box RS, DS, S");
        if(getCommand("prebox").equals("on"))
            prebox.setSelected(true);
        remotesList.add(prebox);

        ListItem dacboxrs = new ListItem();
        dacboxrs.setLocked(true);
        dacboxrs.setTitle("DAC Box RS");
        if(getCommand("dacrs").equals("on"))
            dacboxrs.setSelected(true);
        remotesList.add(dacboxrs);

        ListItem stereobox = new ListItem();
        stereobox.setLocked(true);
        stereobox.setTitle("Stereo Box DS, S");
        if(getCommand("stereobox").equals("on"))
            stereobox.setSelected(true);
        remotesList.add(stereobox);

        ListItem cdbox = new ListItem();
        cdbox.setLocked(true);
        cdbox.setTitle("CD Box DS, S");
        if(getCommand("cdbox").equals("on"))
            cdbox.setSelected(true);
        remotesList.add(cdbox);

        ListItem tunerbox = new ListItem();
        tunerbox.setLocked(true);
        tunerbox.setTitle("Tuner Box S");
        if(getCommand("tunerbox").equals("on"))
            tunerbox.setSelected(true);
        remotesList.add(tunerbox);

        ListItem dockbox = new ListItem();
        dockbox.setLocked(true);
        dockbox.setTitle("Dock Box S");
        if(getCommand("dockbox").equals("on"))
            dockbox.setSelected(true);
        remotesList.add(dockbox);

        ListItem receiverbox = new ListItem();
        receiverbox.setLocked(true);
        receiverbox.setTitle("Receiver Box S");
        if(getCommand("receiverbox").equals("on"))
            receiverbox.setSelected(true);
        remotesList.add(receiverbox);

        ListItem mediabox = new ListItem();
        mediabox.setLocked(true);
        mediabox.setTitle("Media Box S");
        remotesList.add(mediabox);
        if(getCommand("mediabox").equals("on"))
            mediabox.setSelected(true);

        ListItem tv = new ListItem();
        tv.setTitle("TV");
        remotesList.add(tv);
        if(getCommand("tv").equals("on"))
            tv.setSelected(true);

        ListItem receiver = new ListItem();
        receiver.setTitle("Receiver");
        remotesList.add(receiver);
        if(getCommand("receiver").equals("on"))
            receiver.setSelected(true);

        ListItem dvdplayer = new ListItem();
        dvdplayer.setTitle("DVD Player");
        remotesList.add(dvdplayer);
        if(getCommand("dvdplayer").equals("on"))
            dvdplayer.setSelected(true);

        ListItem amplifier = new ListItem();
        amplifier.setTitle("Amplifier");
        remotesList.add(amplifier);
        if(getCommand("amplifier").equals("on"))
            amplifier.setSelected(true);

        ListItem cdplayer = new ListItem();
        cdplayer.setTitle("CD Player");
        remotesList.add(cdplayer);
        if(getCommand("cdplayer").equals("on"))
            cdplayer.setSelected(true);

        ListItem tuner = new ListItem();
        tuner.setTitle("Tuner");
        remotesList.add(tuner);
        if(getCommand("tuner").equals("on"))
            tuner.setSelected(true);

        setRemotes(remotesList);
    }

    /**
     * commit() writes synchronously on the calling thread and returns a success flag, which is
     * ignored here; the setters call this, so each change reaches storage at once.
     */
    public void save() {
        prefsEditor.commit();
    }

    /**
     * Serializes each remote as an object with id, Title, locked and selected, replacing the whole
     * stored list in the same order. putOpt omits a key whose value is null, and getRemotes then
     * leaves that field at its default. A JSONException on one item is printed and the partly
     * filled object is still added.
     */
    public void setRemotes(ArrayList<ListItem> remotesList) {
        this.remotesList = remotesList;
        JSONArray favItems = new JSONArray();
        for (int i = 0; i < remotesList.size(); i++) {
            ListItem track = remotesList.get(i);
            JSONObject Jitem = new JSONObject();
            try {
                Jitem.putOpt("id", track.getId());
                Jitem.putOpt("Title", track.getTitle());
                Jitem.putOpt("locked", track.isLocked());
                Jitem.putOpt("selected", track.isSelcted());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            favItems.put(Jitem);
        }
        prefsEditor.putString("remotes", favItems.toString());
        save();
    }

    public void lockStreamRemote(boolean lock) {
        prefsEditor.putBoolean("stream_remote", lock);
        save();
    }

    /**
     * Defaults to true, so the stream remote counts as locked until lockStreamRemote is called.
     */
    public boolean isStreamRemoteLocked() {
        return prefs.getBoolean("stream_remote", true);
    }

    /**
     * Updates every cached remote whose title matches exactly, then rewrites the whole list; an
     * unknown name changes nothing but still rewrites and commits.
     */
    public void lockRemote(String name, boolean lock) {
        for (ListItem remote : remotesList) {
            if (remote.getTitle().equals(name)) {
                remote.setLocked(lock);
            }
        }
        setRemotes(remotesList);
    }

    /**
     * Same matching as lockRemote, but sets the selected flag.
     */
    public void setRemote(String name, boolean active) {
        for (ListItem remote : remotesList) {
            if (remote.getTitle().equals(name)) {
                remote.setSelected(active);
            }
        }
        setRemotes(remotesList);
    }

    /**
     * Unknown remotes count as locked.
     */
    public boolean isRemoteLocked(String name) {
        // The first title match decides; later duplicates are ignored.
        for (ListItem remote : remotesList) {
            if (remote.getTitle().equals(name)) {
                return remote.isLocked();
            }
        }
        return true;
    }

    /**
     * Loads the remotes list from the prefrences file.
     */
    public ArrayList<ListItem> getRemotes() {
        // Fields missing from a stored object keep ListItem's defaults. The catch sits outside the
        // loop, so a malformed entry stops parsing and the items read before it are returned; an
        // empty or absent value fails at once and yields an empty list.
        ArrayList<ListItem> remotesList = new ArrayList<ListItem>();
        String queueString = prefs.getString("remotes", "");

        try {
            JSONArray Jqueue = new JSONArray(queueString);
            for (int i = 0; i < Jqueue.length(); i++) {
                JSONObject Jitem = Jqueue.getJSONObject(i);
                ListItem item = new ListItem();
                if (Jitem.has("id")) {
                    item.setID(Jitem.getString("id"));
                }
                if (Jitem.has("Title")) {
                    item.setTitle(Jitem.getString("Title"));
                }
                if (Jitem.has("locked")) {
                    item.setLocked(Jitem.getBoolean("locked"));
                }
                if (Jitem.has("selected")) {
                    item.setSelected(Jitem.getBoolean("selected"));
                }
                remotesList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The parsed list replaces the cache even when it is empty.
        this.remotesList = remotesList;
        return remotesList;
    }

    public void setQueue(final ArrayList<TrackItem> queueList){
        //save the queue on a separate thread so the caller does not have to wait
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String library_name = getCommand("library");

                if (library_name != null) {

                    // Strips the display prefix so the tag is the bare library name, e.g. "Media
                    // Library: Home" becomes "Home"; getqueue must be passed the same bare name to
                    // find these tracks.
                    library_name = library_name.replace("Media Library: ", "");

                    JSONArray favItems = new JSONArray();

                    for (int i = 0; i < queueList.size(); i++) {
                        TrackItem track = queueList.get(i);
                        JSONObject Jitem = new JSONObject();
                        try {
                            Jitem.putOpt("server", library_name);
                            // Lowercase "album" holds the boolean field and capitalized "Album"
                            // the album name; JSON keys are case-sensitive, so both are kept.
                            Jitem.putOpt("album", track.album);
                            Jitem.putOpt("Album", track.getAlbum());
                            Jitem.putOpt("Artist", track.getArtist());
                            Jitem.putOpt("folder", track.folder);
                            Jitem.putOpt("id", track.getId());
                            Jitem.putOpt("KBPS", track.getKBPS());
                            Jitem.putOpt("KHZ", track.getKHZ());
                            Jitem.putOpt("parentId", track.getParentId());
                            Jitem.putOpt("PicURL", track.getPicURL());
                            Jitem.putOpt("TrackDuration", track.getTrackDuration());
                            Jitem.putOpt("TrackName", track.getTrackName());
                            Jitem.putOpt("URL", track.getURL());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        favItems.put(Jitem);
                    }
                    // Replaces the whole stored queue, so only the tracks of the latest call
                    // remain, all tagged with the current library name.
                    prefsEditor.putString("queue", favItems.toString());
                    save();
                }
}
        });
        thread.start();
    }

    /**
     * Loads the saved queue from the prefrences file.
     *
     * @param serverName
     * @return a list of tracks
     */
    public ArrayList<TrackItem> getqueue(String serverName) {
        // Returns only entries whose "server" equals serverName exactly; entries without a server
        // are skipped, so tracks saved under another library yield an empty list. As in
        // getRemotes, a malformed entry stops parsing and the tracks read before it are kept.
        ArrayList<TrackItem> queueList = new ArrayList<TrackItem>();
        String queueString = prefs.getString("queue", "");
        if (queueString != null && queueString.length() > 0) {
            try {
                JSONArray Jqueue = new JSONArray(queueString);
                for (int i = 0; i < Jqueue.length(); i++) {
                    JSONObject Jitem = Jqueue.getJSONObject(i);

                    if (Jitem.has("server")) {
                        String server = Jitem.getString("server");
                        if(server.equals(serverName)){
                            TrackItem item = new TrackItem();
                            if (Jitem.has("album")) {
                                item.album = Jitem.getBoolean("album");
                            }
                            if (Jitem.has("Album")) {
                                item.setAlbum(Jitem.getString("Album"));
                            }
                            if (Jitem.has("Artist")) {
                                item.setArtist(Jitem.getString("Artist"));
                            }
                            if (Jitem.has("folder")) {
                                item.folder = Jitem.getBoolean("folder");
                            }
                            if (Jitem.has("id")) {
                                item.setId(Jitem.getString("id"));
                            }
                            if (Jitem.has("KBPS")) {
                                item.setKBPS(Jitem.getString("KBPS"));
                            }
                            if (Jitem.has("KHZ")) {
                                item.setKHZ(Jitem.getString("KHZ"));
                            }
                            if (Jitem.has("parentId")) {
                                item.setParentId(Jitem.getString("parentId"));
                            }
                            if (Jitem.has("PicURL")) {
                                item.setPicURL(Jitem.getString("PicURL"));
                            }
                            if (Jitem.has("TrackDuration")) {
                                item.setTrackDuration(Jitem.getString("TrackDuration"));
                            }
                            if (Jitem.has("TrackName")) {
                                item.setTrackName(Jitem.getString("TrackName"));
                            }
                            if (Jitem.has("URL")) {
                                item.setURL(Jitem.getString("URL"));
                            }
                            queueList.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return queueList;

    }

    /**
     * Clears the list of hidden items
     */
    public void clearHiddenItem() {
        // Stores an empty string rather than removing the key; getHiddenItems then returns a list
        // holding one empty string.
        prefsEditor.putString("hiddenItems", "");
        save();
    }

    /**
     * Adds an item to the list of hidden items
     *
     * @param name
     */
    public void addHiddenItem(String name) {
        // Reads the current list, adds name unless already present, and stores every entry
        // followed by ";". Example: stored "A;" plus "B" gives "A;B;". After clearHiddenItem the
        // read list holds one empty string, so adding "B" stores ";B;". A name containing ";" is
        // split into several items on the next read.
        String bufferString = "";
        ArrayList<String> itemsList = getHiddenItems();
        if (!itemsList.contains(name)) {
            itemsList.add(name);
        }

        for (String line : itemsList) {
            bufferString = bufferString + line + ";";
        }
        prefsEditor.putString("hiddenItems", bufferString);
        save();
    }


    public ArrayList<String> getHiddenItems() {
        // String.split drops trailing empty strings but keeps leading ones, so "A;B;" gives [A,
        // B], ";B;" gives ["", B], and "" gives one empty string.
        String string = prefs.getString("hiddenItems", "");
        String[] items = string.split(";");
        ArrayList<String> itemsList = new ArrayList<String>();
        Collections.addAll(itemsList, items);
        return itemsList;
    }

    /**
     * Save a value into Prefrences file
     *
     * @param name Name to access the value later
     * @param command value to be stored
     */
    public void setCommand(String name, String command) {
        prefsEditor.putString(name, command);
        save();
    }

    /**
     * Loads a value from the prefrences file
     *
     * @param name Name to get the value from
     * @return String value that was read
     */
    public String getCommand(String name) {
        // Returns an empty string for a missing key. Only valid for string-valued keys: Android's
        // getString throws ClassCastException for a key of another type, such as the boolean
        // "stream_remote".
        return prefs.getString(name, "");
    }

    /**
     * Resets all settings setting commands, streaming IR remote triggers and all other settings
     */
    public void clearAll() {
        // The cached remotesList is untouched. A Settings created afterwards finds no remotes and
        // no cmd_import, so it rebuilds the fourteen remotes with none selected, since the old
        // flags are gone, and reimports the bundled commands.
        prefsEditor.clear();
        save();
    }

    /**
     * Clears all settings and sets the basic defaults again
     */
    public void quickReset() {
        prefsEditor.clear();
        // These puts survive because the editor applies clear() before the other edits of the same
        // commit.
        prefsEditor.putString("settings", "set");
        prefsEditor.putString("streaming", "Streaming: Enabled");
        save();
    }

    /**
     * Writes all of the IR Commands and streaming triggers in prefrences file to the sd card
     */
    public void writeToFile() {
        // Settings and flag keys kept out of the export; every other stored key, whatever its
        // type, is written.
        noIRCommands.add("streaming");
        noIRCommands.add("player");
        noIRCommands.add("hint");
        noIRCommands.add("remotes");
        noIRCommands.add("volume_slider");
        noIRCommands.add("volume");
        noIRCommands.add("library");
        noIRCommands.add("settings");
        noIRCommands.add("cmd_import");
        noIRCommands.add("prebox");
        noIRCommands.add("stereobox");
        noIRCommands.add("cdbox");
        noIRCommands.add("tunerbox");
        noIRCommands.add("dockbox");
        noIRCommands.add("mediabox");
        noIRCommands.add("tv");
        noIRCommands.add("receiver");
        noIRCommands.add("dvdplayer");
        noIRCommands.add("amplifier");
        noIRCommands.add("cdplayer");
        noIRCommands.add("tuner");
        noIRCommands.add("stream_remote");

        Map<String, ?> keys = prefs.getAll();

        //start from an empty buffer so repeated exports don't duplicate lines
        exportLines.setLength(0);
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            Log.d("map values", entry.getKey() + ": " +
                    entry.getValue().toString());
            if (!noIRCommands.contains(entry.getKey())) {
                // Each kept entry becomes the key, a space and the value's toString(), one per
                // line; key "abc" with value "1 2" gives "abc 1 2", the form both import methods
                // parse.
                exportLines.append(entry.getKey() + " " + entry.getValue().toString() + "\n");
            }
        }
        try {
            // Writes to the root of external storage, overwriting an existing file; an IOException
            // is only printed, so the caller gets no failure signal.
            FileWriter f = new FileWriter(Environment.getExternalStorageDirectory() + "/streamBox_IR_Commands.txt");
            f.write(exportLines.toString());
            f.flush();
            f.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads all commands from file and saves them in prefrences file
     */
    public void readFileWriteSettings() {
        // Reads the bundled asset line by line; each line splits at its first space into key and
        // command, e.g. "abc 1 2" stores "abc" = "1 2" and "abc " stores "abc" = "". A line
        // starting with a space gives an empty key. Existing keys are overwritten, and the edits
        // commit only with the save() at the end.
        AssetManager assets = context.getAssets();

        try {
            InputStream is = assets.open("streamBox_IR_Commands.txt");
            InputStreamReader reader = new InputStreamReader(is);
            BufferedReader buff = new BufferedReader(reader);
            String line;
            while ((line = buff.readLine()) != null) {
                //skip lines that have no "key command" form
                if (line.indexOf(" ") < 0) {
                    continue;
                }
                String key = line.substring(0, line.indexOf(" "));
                String cmd = line.substring(line.indexOf(" ") + 1);
                prefsEditor.putString(key, cmd);
            }
            buff.close();
            reader.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set even when the asset could not be read, so the constructor does not try again.
        prefsEditor.putString("cmd_import", "done");
        save();
    }

    /**
     * Reads all commands from file and saves them in prefrences file
     */
    public void readFromSDFileWriteSettings() {
        // Same parsing as readFileWriteSettings, but from the file writeToFile produces on
        // external storage, so an export can be read back. Keys not in the file keep their values,
        // since nothing is cleared first.
        try {
            InputStream is = new FileInputStream(Environment.getExternalStorageDirectory() + "/streamBox_IR_Commands.txt");
            InputStreamReader reader = new InputStreamReader(is);
            BufferedReader buff = new BufferedReader(reader);
            String line;
            while ((line = buff.readLine()) != null) {
                //skip lines that have no "key command" form
                if (line.indexOf(" ") < 0) {
                    continue;
                }
                String key = line.substring(0, line.indexOf(" "));
                String cmd = line.substring(line.indexOf(" ") + 1);
                prefsEditor.putString(key, cmd);
            }
            buff.close();
            reader.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Also marks the import done, which keeps the constructor's asset import from overwriting
        // these values on the next start.
        prefsEditor.putString("cmd_import", "done");
        save();
    }


}
