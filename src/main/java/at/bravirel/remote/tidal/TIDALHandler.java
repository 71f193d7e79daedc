/*
 * Browses the TIDAL web API for a TidalView and resolves playable stream URLs. browseMedia answers
 * top-level menu ids from local JSON and sends everything else through sendPost, which normally
 * runs sendPostAsync in an AsyncTask. parseit turns either kind of JSON into TrackItem lists and
 * hands them to the view. getplayiturl logs in and fetches stream URLs on a worker thread through
 * sendPost2, which stores the session id, country code, user id, sound quality and stream URL from
 * each response, while the caller polls for the result up to a time limit. The static jObject is
 * shared by all of these: each successful response parse replaces it, and the login sequence reads
 * userId from it right after the login call.
 */
package at.bravirel.remote.tidal;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.R;
import at.bravirel.remote.items.TrackItem;
import at.bravirel.remote.views.TidalView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.fourthline.cling.support.model.SortCriterion;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TIDALHandler {
    private final static String TAG = TIDALHandler.class.getSimpleName();
    public static int maxLoad = 50;
    /**
     * Session token taken from the login response; null means not logged in, which makes
     * getcountry report "bad login" and getplayiturl log in first; any exception in the login
     * worker resets it to null.
     */
    public String tidal_sessionId;
    /**
     * Highest quality reported by the subscription request; forced to "LOW" before every login so
     * it has a value even if the subscription call fails.
     */
    public String tidal_maxq;
    /**
     * Quality sent as soundQuality on stream requests and copied into each track's KBPS field; it
     * takes tidal_maxq the first time it is still null.
     */
    public String tidal_prefq;
    /**
     * When true, the next network response is not parsed and tidal_view.loadNext() runs instead;
     * every response path and every local menu resets it to false.
     */
    public boolean ingoreRespsonse = false;
    /**
     * Last parsed response, shared between the UI thread and the login worker; sendPost2 fills it
     * before its caller reads userId from it.
     */
    private static JSONObject jObject = null;
    /**
     * Result slot polled by getplayiturl: null while pending, "-" when the worker failed or only a
     * login was asked for, otherwise the stream URL.
     */
    private static String tidal_stream1URL;
    private TidalView tidal_view;
    /**
     * Points to this instance so the anonymous Runnable in getplayiturl can call sendPost2.
     */
    private TIDALHandler http_tidal;
    private ProgressBar loadingProgress;
    /**
     * Path the login worker reads once started; it is static, so it is shared across instances.
     */
    private static String trck;
    /**
     * Local top-level menu in the same paged shape as API responses, so parseit's first branch
     * handles it; entries whose query is "level2" are expanded by browseMedia's parent-id checks
     * rather than by a request.
     */
    private final String MainMenu = "{\"limit\":10, \"offset\": 0, \"totalNumberOfItems\": 7, \"items\":[" +
            "{\"id\": 01,\"title\": \"NEW\",\"query\": \"/featured\"}," +
            "{\"id\": 02,\"title\": \"TIDAL Rising\",\"query\": \"level2\"}," +
            "{\"id\": 03,\"title\": \"TIDAL Discovery\",\"query\": \"level2\"}," +
            "{\"id\": 04,\"title\": \"PLAYLISTS\",\"query\": \"/moods\"}," +
            "{\"id\": 05,\"title\": \"GENRES\",\"query\": \"/genres\"}," +
            "{\"id\": 06,\"title\": \"SEARCH\",\"query\": \"level2\"}," +
            "{\"id\": 07,\"title\": \"MY MUSIC\",\"query\": \"level2\"}" +
            "]}";
    /**
     * User id from the login response; it replaces "4ID" in Menu71 to build the per-user request
     * paths.
     */
    private static String tidal_user;
    private String tidal_countryCode;
    /**
     * "4ID" is a placeholder that browseMedia replaces with tidal_user, for example
     * "/users/123/playlists".
     */
    private String Menu71 = "{\"limit\":10, \"offset\": 0, \"totalNumberOfItems\": 5, \"items\":[" +
            "{\"id\": 71,\"title\": \"My playlists\",\"query\": \"/users/4ID/playlists\"}," +
            "{\"id\": 72,\"title\": \"My favorite playlists\",\"query\": \"/users/4ID/favorites/playlists\"}," +
            "{\"id\": 73,\"title\": \"My Artists\",\"query\": \"/users/4ID/favorites/artists\"}," +
            "{\"id\": 74,\"title\": \"My Albums\",\"query\": \"/users/4ID/favorites/albums\"}," +
            "{\"id\": 75,\"title\": \"My Tracks\",\"query\": \"/users/4ID/favorites/tracks\"}" +
            "]}";
    private final String USER_AGENT = "Project-TIDALc/1.0";
    /**
     * Every request path from both senders is appended to this base.
     */
    private final String tidalbase = "https://api.tidalhifi.com/v1";

    /**
     * The view supplies the stored credentials (xset), the progress bar and the target for parsed
     * content.
     */
    public TIDALHandler(TidalView server) {
        tidal_view = server;
        http_tidal = this;
    }

    /**
     * The "US" default is kept until a login response overwrites it; before a session exists the
     * method returns "bad login" instead of the code, although the default has already been
     * stored.
     */
    public String getcountry() {
        if (tidal_countryCode == null)
            tidal_countryCode = "US";
        if (tidal_sessionId == null)
            return "bad login";
        return tidal_countryCode;
    }

    /**
     * Uses the "/tricks/1" marker path, which makes getplayiturl log in without asking for a
     * stream; it can still return null if the login did not finish within the wait.
     */
    public String getuser() {
        if (tidal_user == null) {
            getplayiturl("/tricks/1");
        }
        return tidal_user;
    }

    /**
     * Parent ids "0", "2", "3", "6" and "7" at start 0 are answered from local JSON and parsed
     * synchronously; every other browse becomes an API request whose response arrives later
     * through sendPost, with start deciding whether the view's list is replaced or extended.
     */
    public void browseMedia(String parentid, String query, int start, String SearchText,
                            String sortCriterion) {
        new SortCriterion(sortCriterion);
        if (parentid.equals("0") && start == 0) {
            try {
                jObject = new JSONObject(MainMenu);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The empty fromget keeps parseit's genre/featured prepend check from ever matching
            // local menus.
            parseit(jObject, start, parentid, "");
            ingoreRespsonse = false;
            return;
        }
        if (parentid.equals("2") && start == 0) {
            try {
                jObject = new JSONObject("{\"limit\":10, \"offset\": 0, \"totalNumberOfItems\": 2, \"items\":[" +
                        "{\"id\": 21,\"title\": \"TIDAL Rising Albums\",\"query\": \"/rising/new/albums\"}," +
                        "{\"id\": 22,\"title\": \"TIDAL Rising Tracks\",\"query\": \"/rising/new/tracks\"}" +
                        "]}");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            parseit(jObject, start, parentid, "");
            ingoreRespsonse = false;
            return;
        }
        if (parentid.equals("3") && start == 0) {
            try {
                jObject = new JSONObject("{\"limit\":10, \"offset\": 0, \"totalNumberOfItems\": 2, \"items\":[" +
                        "{\"id\": 21,\"title\": \"TIDAL Discovery Albums\",\"query\": \"/discovery/new/albums\"}," +
                        "{\"id\": 22,\"title\": \"TIDAL Discovery Tracks\",\"query\": \"/discovery/new/tracks\"}" +
                        "]}");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            parseit(jObject, start, parentid, "");
            ingoreRespsonse = false;
            return;
        }
        if (parentid.equals("6") && start == 0) {
            try {
                jObject = new JSONObject("{\"limit\":10, \"offset\": 0, \"totalNumberOfItems\": 4, \"items\":[" +
                        "{\"id\": 61,\"title\": \"Search Artists\",\"query\": \"/search/artists\"}," +
                        "{\"id\": 62,\"title\": \"Search Albums\",\"query\": \"/search/albums\"}," +
                        "{\"id\": 63,\"title\": \"Search Playlists\",\"query\": \"/search/playlists\"}," +
                        "{\"id\": 64,\"title\": \"Search Tracks\",\"query\": \"/search/tracks\"}" +
                        "]}");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            parseit(jObject, start, parentid, "");
            ingoreRespsonse = false;
            return;
        }
        if (parentid.equals("7") && start == 0) {
            String userStr;
            try {
                // Blocks while getplayiturl logs in, up to its time limit.
                if (tidal_user == null)
                    getplayiturl("/tricks/1");
                // Without a user id, the empty object gives parseit no "items" array; the
                // JSONException is caught and the view gets an empty list marked as fully loaded.
                if (tidal_user == null)
                    jObject = new JSONObject("{}");
                else {
                    // replaceAll rewrites all five "4ID" placeholders, e.g. user 123 yields
                    // "/users/123/favorites/albums".
                    userStr = Menu71.replaceAll("4ID", tidal_user);
                    jObject = new JSONObject(userStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            parseit(jObject, start, parentid, "");
            ingoreRespsonse = false;
            return;
        }
        // User paths authenticate with sessionId and all others with the token. Each request asks
        // for 50 items starting at start, and start -1 becomes "&offset=-1", which sendPostAsync
        // treats as a delete. Search text is URI-encoded and wrapped in quotes, and artist album
        // lists such as "/artists/123/albums" add filter=ALL.
        if (query.contains("/users/"))
            http_tidal.sendPost(query + "?limit=50&offset=" + Integer.toString(start) + "&sessionId=" + tidal_sessionId + "&countryCode=" + tidal_countryCode,
                    "", parentid, Integer.toString(start));
        else if (query.contains("/search/"))
            http_tidal.sendPost(query + "?query=\"" + Uri.encode(SearchText) + "\"&limit=50&offset=" + Integer.toString(start) + "&token=YOUR_TIDAL_TOKEN&countryCode=" + tidal_countryCode,
                    "", parentid, Integer.toString(start));
        else if (query.matches("^\\/artists\\/.*\\/albums$"))
            http_tidal.sendPost(query + "?limit=50&filter=ALL&offset=" + Integer.toString(start) + "&token=YOUR_TIDAL_TOKEN&countryCode=" + tidal_countryCode,
                    "", parentid, Integer.toString(start));
        else
            http_tidal.sendPost(query + "?limit=50&offset=" + Integer.toString(start) + "&token=YOUR_TIDAL_TOKEN&countryCode=" + tidal_countryCode,
                    "", parentid, Integer.toString(start));
    }

    /**
     * "&" is replaced first so the entities produced by the later replacements are not escaped
     * again; e.g. "A&B <x>" becomes "A&amp;B &lt;x&gt;".
     */
    protected static String encodeText(String value) {
        return value.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;").replaceAll("'", "&apos;")
                .replaceAll("\"", "&quot;");
    }


    /**
     * Handles two JSON shapes: paged objects with totalNumberOfItems (API pages and the local
     * menus), and bare arrays that sendPostAsync or sendPost2 wrapped under "items" with the
     * request path in "primary_gets". Both blocks run, each guarded by the key check. A
     * JSONException inside a loop stops the remaining items, but the items already collected are
     * still delivered to the view.
     */
    public void parseit(JSONObject didl, int start, String parrid, String fromget) {
        String realquer = "";
        JSONArray jarray;
        JSONObject con;
        TrackItem trackItem;
        // Tells the view whether the whole list is present; it stays true unless a paged response
        // holds fewer items than its total.
        boolean stpload = true;
        ArrayList<TrackItem> TrackList = new ArrayList<TrackItem>();
        try {
            if (didl.has("totalNumberOfItems")) {
                jarray = didl.getJSONArray("items");
                // A negative od makes the loop visit indexes -2 and -1 for the two synthetic
                // entries before the real items at 0 and up.
                int od = 0;
                // first page of a genre or featured list: prepend TRACKS and PLAYLISTS entries
                if (start == 0 && parrid.matches("(1\\d\\d\\d|5\\d\\d\\d)") &&
                        fromget.matches("(/genres/.*|/featured/.*)")) {

                    // The path is cut at "?" and "/albums" is removed, e.g.
                    // "/genres/pop/albums?limit=50..." gives "/genres/pop", so the synthetic
                    // entries query "/genres/pop/tracks" and "/genres/pop/playlists"; browseMedia
                    // always appends a query string, so "?" is present. The four-digit parent ids
                    // 1xxx and 5xxx are the ones the array branch generates below for children of
                    // menu entries 1 and 5.
                    realquer = fromget.substring(0, fromget.indexOf("?"));
                    realquer = realquer.replaceAll("/albums", "");
                    od = -2;
                }
                for (int i = od; i < jarray.length(); i++) {
                    if (i >= 0)
                        con = jarray.getJSONObject(i);
                    else if (i == -2)
                        con = new JSONObject("{\"id\": 9001,\"title\": \"TRACKS ...\",\"query\": \"" + realquer + "/tracks\"}");
                    else // at -1
                        con = new JSONObject("{\"id\": 9002,\"title\": \"PLAYLISTS ...\",\"query\": \"" + realquer + "/playlists\"}");
                    // Favorites and playlist entries nest the real object under "item"; unwrapping
                    // lets the same field checks apply.
                    if (con.has("item"))
                        con = con.getJSONObject("item");
                    trackItem = new TrackItem();

                    if (con.has("numberOfTracks"))
                        trackItem.album = true;
                    // Only objects with a trackNumber are leaves; everything else opens as a
                    // folder.
                    trackItem.folder = !con.has("trackNumber");
                    trackItem.setParentId(parrid);
                    // Numeric ids are stored as strings, and playlists without one use their uuid.
                    if (con.has("id")) {
                        trackItem.setId(Integer.toString(con.getInt("id")));
                    } else if (con.has("uuid"))
                        trackItem.setId(con.getString("uuid"));
                    if (con.has("title")) {
                        trackItem.setTrackName(con.getString("title"));
                    } else if (con.has("name")) {
                        trackItem.setTrackName(con.getString("name"));
                    } else
                        trackItem.setTrackName("-unhandled-");

                    // Local menus carry a ready "query". API objects are mapped from their "url"
                    // in this order: track pages to "/tracks/<id>" (the form getplayiturl
                    // expects), then anything with a uuid to its playlist tracks, artist pages to
                    // the artist's albums, and the rest to album tracks.
                    if (con.has("query"))
                        trackItem.setURL(con.getString("query"));
                    else if (con.has("url"))
                        if (con.getString("url").contains("/track/"))
                            trackItem.setURL("/tracks/" + Integer.toString(con.getInt("id")));
                        else if (con.has("uuid"))
                            trackItem.setURL("/playlists/" + con.getString("uuid") + "/tracks");
                        else if (con.getString("url").contains("/artist/"))
                            trackItem.setURL("/artists/" + Integer.toString(con.getInt("id")) + "/albums");
                        else
                            trackItem.setURL("/albums/" + Integer.toString(con.getInt("id")) + "/tracks");
                    if (con.has("artist")) {
                        trackItem.setArtist(con.getJSONObject("artist").getString("name"));
                        // For album entries the artist's numeric id is stored in the KBPS field.
                        if (trackItem.getURL().contains("/albums/"))
                            trackItem.setKBPS(Integer.toString(con.getJSONObject("artist").getInt("id")));
                    }
                    // Cover ids have their dashes turned into path slashes to build a 160x160
                    // image path.
                    if (con.has("type") && con.getString("type").equals("ALBUM")) {
                        trackItem.setAlbum(con.getString("title"));
                        trackItem.setPicURL("http://resources.wimpmusic.com/images/" + con.getString(
                                "cover").replaceAll("-", "/") + "/" + "160x160" + ".jpg");
                    } else if (con.has("trackNumber")) {
                        trackItem.setPicURL("http://resources.wimpmusic.com/images/"
                                + con.getJSONObject("album").getString("cover").replaceAll("-", "/") +
                                "/" + "160x160" + ".jpg");
                        // Builds a DIDL-Lite item from the title, artist, album, cover, track
                        // number and duration, each text value escaped with encodeText. A track
                        // lacking "album", "artist" or "duration" throws here and ends the page as
                        // described above.
                        trackItem.MetaData =

                                "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                                        + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
                                        + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><item>"
                                        + "<dc:title>" + encodeText(con.getString("title")) +
                                        "</dc:title><dc:creator>" + encodeText(con.getJSONObject("artist")
                                        .getString("name")) + "</dc:creator>"
                                        + "<upnp:class>"
                                        + "object.item.audioItem.musicTrack"
                                        + "</upnp:class><upnp:artist role=\"\">"
                                        + encodeText(con.getJSONObject("artist").getString("name"))
                                        + "</upnp:artist>"
                                        + "<upnp:album>" + encodeText(con.getJSONObject("album").getString("title"))
                                        + "</upnp:album><upnp:albumArtURI>"
                                        + "http://resources.wimpmusic.com/images/" + con.getJSONObject("album").
                                        getString("cover").replaceAll("-", "/") + "/" + "160x160"
                                        + ".jpg"
                                        + "</upnp:albumArtURI><upnp:icon></upnp:icon>"
                                        + "<upnp:originalTrackNumber>"
                                        + con.getInt("trackNumber") + "</upnp:originalTrackNumber>"
                                        + "<res duration=\"" + con.getInt("duration") + "\"" + ">";

                        trackItem.setAlbum(con.getJSONObject("album").getString("title"));
                        // Tracks get "TIDAL" in the KHZ field and the preferred quality in KBPS.
                        trackItem.setKHZ("TIDAL");
                        trackItem.setKBPS(tidal_prefq);
                    } else if (con.has("cover"))
                        trackItem.setPicURL("http://resources.wimpmusic.com/images/" + con.
                                getString("cover").replaceAll("-", "/") + "/" + "160x160" + ".jpg");
                    else if (con.has("image"))
                        trackItem.setPicURL("http://resources.wimpmusic.com/images/" + con.getString(
                                "image").replaceAll("-", "/") + "/" + "160x107" + ".jpg");

                    TrackList.add(trackItem);

                }
                // Only real items count, so the two synthetic entries never affect this; e.g. a
                // page of 50 with total 120 marks more to load, while MainMenu's 7 of 7 stays
                // complete.
                if (jarray.length() != didl.getInt("totalNumberOfItems"))
                    stpload = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Wrapped arrays have no paging total, so stpload keeps its value; realquer is the
            // request path before "?", used to build child paths.
            if (!didl.has("totalNumberOfItems")) {
                if (didl.has("primary_gets"))
                    realquer = didl.getString("primary_gets").substring(0, didl.getString("primary_gets").indexOf("?"));
                jarray = didl.getJSONArray("items");
                for (int i = 0; i < jarray.length(); i++) {
                    con = jarray.getJSONObject(i);
                    trackItem = new TrackItem();
                    if (con.has("numberOfTracks"))
                        trackItem.album = true;
                    // Every entry from a bare array is treated as a folder, including ones marked
                    // as albums.
                    trackItem.folder = true;

                    trackItem.setParentId(parrid);
                    if (con.has("id")) {
                        trackItem.setId(Integer.toString(con.getInt("id")));
                    } else {
                        // Entries without an id get parent*1000 + start + index, e.g. parent "5",
                        // start 0, fourth item gives "5003", the range parseit's prepend check
                        // matches.
                        int j = Integer.parseInt(parrid);
                        trackItem.setId(Integer.toString(j * 1000 + start + i));
                    }
                    if (con.has("title")) {
                        trackItem.setTrackName(con.getString("title"));
                    } else if (con.has("name")) {
                        trackItem.setTrackName(con.getString("name"));
                    }
                    if (con.has("query")) {
                        trackItem.setURL(con.getString("query"));
                    } else {
                        // The first true flag wins in the order albums, artists, playlists,
                        // tracks, e.g. realquer "/genres", path "pop" with hasAlbums gives
                        // "/genres/pop/albums"; a "url" field then overrides whatever was set.
                        if (con.has("path")) {

                            if (con.has("hasAlbums") && con.getBoolean("hasAlbums"))
                                trackItem.setURL(realquer + "/" + con.getString("path") + "/albums");
                            else if (con.has("hasArtists") && con.getBoolean("hasArtists"))
                                trackItem.setURL(realquer + "/" + con.getString("path") + "/artists");
                            else if (con.has("hasPlaylists") && con.getBoolean("hasPlaylists"))
                                trackItem.setURL(realquer + "/" + con.getString("path") + "/playlists");
                            else if (con.has("hasTracks") && con.getBoolean("hasTracks"))
                                trackItem.setURL(realquer + "/" + con.getString("path") + "/tracks");

                        }
                        if (con.has("url"))
                            trackItem.setURL(con.getString("url"));
                    }

                    if (con.has("artist"))
                        trackItem.setArtist(con.getJSONObject("artist").getString("name"));
                    if (con.has("type") && con.getString("type").equals("ALBUM")) {
                        trackItem.setAlbum(con.getString("title"));
                        trackItem.setPicURL("http://resources.wimpmusic.com/images/" + con.getString(
                                "cover").replaceAll("-", "/") + "/" + "160x160" + ".jpg");
                    } else {
                        trackItem.setAlbum("");
                        // The larger 320x320 images are used only for children of menu entries 4
                        // and 5.
                        if (con.has("image") && (parrid.equals("4") || parrid.equals("5")))
                            trackItem.setPicURL("http://resources.wimpmusic.com/images/" + con.getString(
                                    "image").replaceAll("-", "/") + "/" + "320x320" + ".jpg");
                    }

                    TrackList.add(trackItem);

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Page 0 replaces the view's list and passes the completeness flag; later pages are
        // appended.
        if (start == 0)
            tidal_view.setContent(TrackList, stpload);
        else
            tidal_view.addContent(TrackList);
        tidal_view.SearchList = false;
    }


    /**
     * Starts a worker that logs in when needed and requests "<trackurl>/streamUrl", then
     * busy-polls tidal_stream1URL on the calling thread. It returns the URL, "-" on failure or for
     * the "/tricks/1" login-only marker, or null if the time limit passes first. Credentials come
     * from the view's "tidaluser" and "tidalpaws" settings.
     */
    public String getplayiturl(String trackurl) {
        trck = trackurl;
        tidal_stream1URL = null;
        new Thread(new Runnable() {
            public void run() {
                String us = tidal_view.xset.getCommand("tidaluser");
                String ux = tidal_view.xset.getCommand("tidalpaws");
                int retcode = 200;
                try {
                    // Login must come first: sendPost2 stores the session, country and user from
                    // it and leaves its response in jObject, and the subscription call reads
                    // userId from there to set tidal_maxq.
                    if (tidal_sessionId == null) {
                        tidal_maxq = "LOW";
                        http_tidal.sendPost2("/login/username?token=YOUR_TIDAL_TOKEN", "username=" + URLEncoder.encode(us, "UTF-8") + "&password=" + URLEncoder.encode(ux, "UTF-8"));
                        http_tidal.sendPost2("/users/" + jObject.getString("userId") + "/subscription?sessionId=" + tidal_sessionId + "&countryCode=" + tidal_countryCode, "");
                    }
                    if (tidal_prefq == null)
                        tidal_prefq = tidal_maxq;
                    // The marker path skips the stream request and sets "-" so the waiting caller
                    // returns at once.
                    if (!trck.equals("/tricks/1")) {
                        retcode = http_tidal.sendPost2(trck + "/streamUrl?sessionId=" + tidal_sessionId + "&countryCode=" + tidal_countryCode + "&soundQuality=" + tidal_prefq, "");
                    } else {
                        tidal_stream1URL = "-";
                    }
                    // A non-200 stream request (e.g. an expired session) triggers one fresh login
                    // and retry; a second failure yields "-". In the marker case retcode stays
                    // 200, so no retry happens.
                    if (retcode != 200) {
                        tidal_maxq = "LOW";
                        http_tidal.sendPost2("/login/username?token=YOUR_TIDAL_TOKEN", "username=" + URLEncoder.encode(us, "UTF-8") + "&password=" + URLEncoder.encode(ux, "UTF-8"));
                        http_tidal.sendPost2("/users/" + jObject.getString("userId") + "/subscription?sessionId=" + tidal_sessionId + "&countryCode=" + tidal_countryCode, "");
                        retcode = http_tidal.sendPost2(trck + "/streamUrl?sessionId=" + tidal_sessionId + "&countryCode=" + tidal_countryCode + "&soundQuality=" + tidal_prefq, "");
                        if (retcode != 200) {
                            tidal_stream1URL = "-";
                        }
                    }
                } catch (Exception e1) {
                    // Any failure here (network error, missing JSON key) clears the session so the
                    // next call logs in again.
                    e1.printStackTrace();
                    tidal_stream1URL = "-";
                    tidal_sessionId = null;
                }
                if (tidal_prefq == null)
                    tidal_prefq = tidal_maxq;
                // A 200 stream response with an empty body would leave the slot null; setting "-"
                // lets the waiting caller stop.
                if (tidal_stream1URL == null)
                    tidal_stream1URL = "-";
            }
        }).start();
        // View calls must run on the UI thread, so the progress bar is shown only there; the same
        // check guards the hide below, where loadingProgress was set.
        if (Thread.currentThread().getName().equals("main")) {
            loadingProgress = (ProgressBar) tidal_view.findViewById(R.id.loadingProgress);
            loadingProgress.setVisibility(View.VISIBLE);
        }
        Long ttx = System.nanoTime();
        while (tidal_stream1URL == null) {
            if (System.nanoTime() - ttx > 6111111111l) // 6,1 sec
                break;
        }
        if (Thread.currentThread().getName().equals("main"))
            loadingProgress.setVisibility(View.GONE);
        // Reads the shared slot, so a result the worker writes after the time limit is left for
        // the next call to reset.
        return tidal_stream1URL;
    }


    /**
     * Normally runs the request in an AsyncTask; if creating or starting it throws anything, the
     * request and parse run inline on the current thread with the same handling as onPostExecute.
     */
    private void sendPost(String gets, String posts, String p1, String p2) {
        try {
            getpostasync task = new getpostasync();
            task.execute(gets, posts, p1, p2);
        } catch (Throwable t) {
            ParseWrap r = new ParseWrap();
            r.parid = p1;
            r.st = Integer.parseInt(p2);
            r.get = gets;
            try {
                r.response = sendPostAsync(gets, posts);
            } catch (Exception e) {
                e.printStackTrace();
                r.response = "{}";
            }
            try {
                jObject = new JSONObject(r.response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!ingoreRespsonse) {
                // start -1 marks a delete request, whose empty result is not shown.
                if (r.st != -1)
                    parseit(jObject, r.st, r.parid, r.get);
            } else
                tidal_view.loadNext();
            ingoreRespsonse = false;
        }
    }

    /**
     * Carries the response together with the parent id, start and request path across the thread
     * boundary to parseit.
     */
    private class ParseWrap {
        String response;
        String parid;
        String get;
        int st;
    }

    private class getpostasync extends AsyncTask<String, Void, ParseWrap> {
        /**
         * Parameters are, in order, request path, body, parent id and start; any request failure
         * becomes "{}" so the UI-thread step still runs.
         */
        protected ParseWrap doInBackground(String... urls) {
            ParseWrap r = new ParseWrap();
            r.parid = urls[2];
            r.st = Integer.parseInt(urls[3]);
            r.get = urls[0];
            try {
                r.response = sendPostAsync(urls[0], urls[1]);
            } catch (Exception e) {
                e.printStackTrace();
                r.response = "{}";
            }
            return r;
        }

        protected void onPostExecute(ParseWrap result) {
            // runs in UI thread
            try {
                // parseit receives fromget as the full request path, which its genre/featured
                // check needs.
                jObject = new JSONObject(result.response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!ingoreRespsonse) {
                // start -1 marks a delete request, whose empty result is not shown.
                if (result.st != -1)
                    parseit(jObject, result.st, result.parid, result.get);
            } else
                tidal_view.loadNext();
            ingoreRespsonse = false;

        }
    }

    /**
     * Returns the body as a JSON object string, "{}" for deletes and non-200 codes, or throws on
     * connection errors, which both callers turn into "{}".
     */
    private String sendPostAsync(String gets, String posts) throws Exception {
        // The marker is stripped from the URL so the API never sees a negative offset.
        String url = tidalbase + gets.replace("&offset=-1", "");
        URL obj = new URL(url);
        HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
        // offset=-1 on a user list marks a delete request
        if (gets.contains("/users/") && gets.contains("offset=-1")) {
            con.setRequestMethod("DELETE"); // DELETE
            Log.d(TAG, "Methode  " + con.getRequestMethod());
        } else if (posts.length() == 0)
            con.setRequestMethod("GET");
        else
            con.setRequestMethod("POST");
        con.setRequestProperty("User-Agent", USER_AGENT);
        // writeBytes sends the low byte of each char, which suits URL-encoded form bodies.
        if (posts.length() != 0) {
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(
                    con.getOutputStream());
            wr.writeBytes(posts);
            wr.flush();
            wr.close();
        }
        int responseCode = con.getResponseCode();
        if (responseCode == 200) {
            // A successful delete has no body worth reading, so "{}" is returned directly.
            if (gets.contains("/users/") && gets.contains("offset=-1")) {
                con.disconnect();
                return "{}";
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            con.disconnect();
            // An empty 200 body throws at charAt(0). The callers turn that into "{}".
            if (AppSettings.LOGGING)
                Log.d(TAG, response.toString());
            // a bare JSON array is wrapped into an object that also carries the request
            if (response.charAt(0) == '{')
                return response.toString();
            else
                return "{\"primary_gets\":\"" + gets + "\",\"items\":" + response.toString() + "}";
        } else {
            // Non-200 codes are only logged; the caller gets "{}".
            Log.d(TAG, "Retcode  " + responseCode);
        }
        con.disconnect();
        return "{}";
    }

    /**
     * Synchronous request used only by getplayiturl's worker; it returns the HTTP code and stores
     * results in fields chosen by path: login data, highestSoundQuality or the stream URL. User
     * paths without a session get one appended, e.g. "/users/42/playlists" becomes
     * "...?sessionId=<s>&countryCode=<c>".
     */
    public int sendPost2(String gets, String posts) throws Exception {
        String url = tidalbase + gets;
        if (gets.contains("/users/") && !gets.contains("sessionId="))
            url += "?sessionId=" + tidal_sessionId + "&countryCode=" + tidal_countryCode;
        URL obj = new URL(url);
        HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
        if (posts.length() == 0)
            con.setRequestMethod("GET");
        else
            con.setRequestMethod("POST");
        con.setRequestProperty("User-Agent", USER_AGENT);
        if (posts.length() != 0) {
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(
                    con.getOutputStream());
            wr.writeBytes(posts);
            wr.flush();
            wr.close();
        }
        int responseCode = con.getResponseCode();
        if (responseCode == 200) {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            // An empty 200 body leaves jObject and all session fields unchanged.
            if (response.length() > 0) {
                if (response.charAt(0) == '{')
                    jObject = new JSONObject(response.toString());
                else
                    jObject = new JSONObject("{\"primary_gets\":\"" + gets + "\",\"items\":" + response.toString() + "}");

                if (gets.startsWith("/login")) { // login
                    // getString throws if a field is missing; getplayiturl's catch then clears the
                    // session.
                    tidal_sessionId = jObject.getString("sessionId");
                    tidal_countryCode = jObject.getString("countryCode");
                    tidal_user = jObject.getString("userId");
                }
                if (gets.contains("/subscription?sessionId=")) { //highestSoundQuality
                    tidal_maxq = jObject.getString("highestSoundQuality");
                }
                if (gets.contains("/streamUrl?")) {
                    tidal_stream1URL = jObject.getString("url");
                }
                // the login response carries the session id
                if (AppSettings.LOGGING && !gets.startsWith("/login"))
                    Log.d(TAG, response.toString());
            }
        } else {
            // Non-200 codes leave the fields unchanged; the returned code lets getplayiturl decide
            // on its retry.
            Log.d(TAG, "Retcode  " + responseCode);
        }
        con.disconnect();
        return responseCode;
    }
}
