/*
 * Queries a UPnP ContentDirectory service for media and turns the answers into TrackItem lists for
 * a ServerView. An empty search text browses the direct children of an object; any other text runs
 * a Search over audio items by title, artist or album. Both fetch a page of up to 50 entries from
 * offset start, and every received page goes through parseDidl. parseDidl replaces the view's list
 * when start is 0 and appends to it otherwise. The public ingoreRespsonse flag lets a caller drop
 * exactly one received page, which triggers server.loadNext instead. Failures are reported through
 * server.setFailure.
 */
package at.bravirel.remote.upnp;

import android.util.Log;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.items.TrackItem;
import at.bravirel.remote.views.ServerView;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.contentdirectory.callback.Browse;
import org.fourthline.cling.support.contentdirectory.callback.Search;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.SortCriterion;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

public class ServerHandler {

    private final static String TAG = ServerHandler.class.getSimpleName();
    private AndroidUpnpService upnpService;
    /**
     * One-shot switch. When it is true, the next received browse or search page is not parsed and
     * server.loadNext is called instead. Every received page clears it, while failures leave it
     * set.
     */
    public boolean ingoreRespsonse = false;
    private ServerView server;
    /**
     * Page size for browse requests. It is static, so changing it affects every instance; searches
     * use their own fixed 50.
     */
    public static int maxLoad = 50;

    public ServerHandler(ServerView server,AndroidUpnpService upnpService) {
        this.server = server;
        this.upnpService = upnpService;
    }

    /**
     * SearchText must be non-null, since its length is read. When it is empty, this browses the
     * direct children of Object with filter "*" (all properties), from offset start, for up to
     * maxLoad entries. Any other text goes to searchMedia, which ignores Object and sortCriterion.
     */
    public void browseMedia(Service service, String Object, final int start, String SearchText, String sortCriterion) {
        // The text is parsed into sort criteria before branching; for example, "+dc:title" sorts
        // ascending by title.
        SortCriterion crit = new SortCriterion(sortCriterion);

        if(SearchText.length()==0) {
            upnpService.getControlPoint().execute(new Browse(service, Object, BrowseFlag.DIRECT_CHILDREN, "*",start, Long.valueOf(maxLoad), crit) {
                @Override
                public void updateStatus(Status status) {
                    if(AppSettings.LOGGING) Log.d(TAG, "updateStatus: "+status);
                }

                @Override
                public void failure(ActionInvocation getStatusInvocation, UpnpResponse operation, String defaultMsg) {
                    if(AppSettings.LOGGING) Log.d(TAG, "failure: "+defaultMsg);
                    server.setFailure();
                }

                @Override
                public void received(ActionInvocation actionInvocation, DIDLContent didl) {
                    // start is captured by the callback so that parseDidl can tell a first page
                    // (replace) from a later one (append).
                    if(!ingoreRespsonse)
                    {
                        parseDidl(didl, start);
                    }
                    else
                        server.loadNext();


                    ingoreRespsonse=false;
                }
            });
        }
        else
        {
            searchMedia(service, SearchText,start);
        }
    }

    /**
     * Searches from container "0" for items whose class derives from object.item.audioItem and
     * whose title, artist or album contains the text. Results are sorted ascending by title, and
     * at most 50 are fetched from offset start.
     */
    public void searchMedia(Service service, String searchText, final int start) {

        try {

            if(AppSettings.LOGGING) Log.d(TAG, "searchMedia: "+searchText +" start: "+start);
            SortCriterion crit=new SortCriterion("+dc:title");
            // escape backslashes and quotes for the quoted search criteria values
            String escaped = searchText == null ? null : searchText.replace("\\", "\\\\").replace("\"", "\\\"");
            // For example, the input say "hi" becomes say \"hi\". Backslashes are doubled first,
            // so the backslashes added before quotes are not doubled a second time.
            upnpService.getControlPoint().execute(new Search(service, "0", "(upnp:class derivedfrom \"object.item.audioItem\") and (dc:title contains \"" + escaped + "\" or upnp:artist contains \"" + escaped + "\" or upnp:album contains \"" + escaped + "\")", "*", start, 50L, crit) {
                @Override
                public void received(ActionInvocation getStatusAtion, DIDLContent didl) {
                    if (!ingoreRespsonse) {
                        parseDidl(didl, start);
                    } else
                        server.loadNext();


                    ingoreRespsonse = false;
                }


                @Override
                public void updateStatus(Status status) {
                    if (AppSettings.LOGGING) Log.d(TAG, "updateStatus: " + status);

                }

                @Override
                public void failure(ActionInvocation getStatusInvocation, UpnpResponse operation, String defaultMsg) {
                    if (AppSettings.LOGGING) Log.d(TAG, "failure: " + defaultMsg);
                    server.setFailure();

                }
            });
        }
        catch(IllegalArgumentException ey)
        {
            // An IllegalArgumentException raised while building or executing the search is
            // reported to the view as a failure instead of propagating.
            server.setFailure();
        }

    }

    /**
     * Converts containers first and then items, so folders come before tracks in the resulting
     * list. A start of 0 replaces the view's content, any other start appends to it, and
     * SearchList is cleared afterwards.
     */
    public void parseDidl(DIDLContent didl,int start)
    {

        ArrayList<TrackItem> TrackList=new ArrayList<TrackItem>();
        if(didl.getContainers()!=null)
        {
            if(AppSettings.LOGGING) Log.d(TAG, "ContainerCount: " + didl.getContainers().size());
            List<Container> containerList = didl.getContainers();

            for(Container con: containerList)
            {

                TrackItem trackItem=new TrackItem();
                // Every container becomes a folder, and one whose class value contains
                // "musicAlbum" (such as object.container.album.musicAlbum) is also flagged as an
                // album.
                if(con.getClazz().getValue()!=null && con.getClazz().getValue().contains("musicAlbum"))
                    trackItem.album=true;

                trackItem.folder=true;

                if(con.getId()!=null)
                    trackItem.setId(con.getId());

                if(con.getParentID()!=null)
                    trackItem.setParentId(con.getParentID());
                if(con.getTitle()!=null)
                    trackItem.setTrackName(con.getTitle());

                if(con.getCreator()!=null)
                    trackItem.setArtist(con.getCreator());

                // Properties are applied after creator, so an "artist" property replaces the
                // creator set above. When a property name repeats, the last one wins.
                if(con.getProperties()!=null) {
                    for (DIDLObject.Property prop:con.getProperties()) {
                        if(prop.getDescriptorName().equals("artist"))
                            trackItem.setArtist(prop.getValue().toString());
                        if(prop.getDescriptorName().equals("album"))
                            trackItem.setAlbum(prop.getValue().toString());
                        if(prop.getDescriptorName().equals("albumArtURI"))
                            trackItem.setPicURL(prop.getValue().toString());
                    }
                }

                TrackList.add(trackItem);

            }

        }
        if(didl.getItems()!=null) {

            if(AppSettings.LOGGING) Log.d(TAG, "ItemCount: " + didl.getItems().size());
            List<Item> itemList = didl.getItems();
            for (Item item : itemList) {
                // Create a little item for our list
                TrackItem trackItem = new TrackItem();
                if(item.getClazz()!=null && item.getClazz().getValue().contains("musicAlbum"))
                    trackItem.album=true;

                trackItem.folder=false;
                if(item.getId()!=null)
                    trackItem.setId(item.getId());

                if(item.getParentID()!=null)
                    trackItem.setParentId(item.getParentID());
                if(item.getTitle()!=null)
                    trackItem.setTrackName(item.getTitle());

                if(item.getCreator()!=null)
                    trackItem.setArtist(item.getCreator());

                // Only the first resource is read. An item without resources gets no URL,
                // duration, sample rate or format text.
                if(!item.getResources().isEmpty() && item.getResources().get(0)!=null) {

                    if(item.getResources().get(0).getValue()!=null)
                        trackItem.setURL(item.getResources().get(0).getValue());


                    if(item.getResources().get(0).getDuration()!=null)
                    {
                        String duration = item.getResources().get(0).getDuration();
                        trackItem.setTrackDuration(duration);
                    }

                    if(item.getResources().get(0).getSampleFrequency()!=null)
                    {
                        // The sample frequency is stored as text, for example 44100 becomes
                        // "44100".
                        trackItem.setKHZ(""+item.getResources().get(0).getSampleFrequency());
                    }

                    // When bitsPerSample is present, its value is shown with a " kbit/s" suffix,
                    // for example 16 becomes "16 kbit/s". Otherwise the MIME type is shown with
                    // "audio/" removed, for example "audio/flac" becomes "flac".
                    if(item.getResources().get(0).getBitsPerSample()!=null)
                    {
                        long b=item.getResources().get(0).getBitsPerSample()/1000;
                        trackItem.setKBPS(""+item.getResources().get(0).getBitsPerSample()+" kbit/s");
                    }
                    else if(item.getResources().get(0).getProtocolInfo()!=null && item.getResources().get(0).getProtocolInfo().getContentFormat()!=null)
                    {
                        String Format=item.getResources().get(0).getProtocolInfo().getContentFormat();
                        Format=Format.replace("audio/","");
                        trackItem.setKBPS(Format);
                    }
                }
                // Each item is wrapped alone in a new DIDLContent and serialized to DIDL-Lite XML
                // as MetaData, the string form taken by RendererHandler.setAVTransportURI. If
                // generation throws, MetaData stays unset but the item is still listed.
                try {
                    DIDLContent itemContent = new DIDLContent();
                    itemContent.addItem(item);
                    trackItem.MetaData=new DIDLParser().generate(itemContent);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                // Applied after creator, just like for containers, so an "artist" property
                // overrides the creator.
                if(item.getProperties()!=null) {
                    for (DIDLObject.Property prop:item.getProperties()) {
                        if(prop.getDescriptorName().equals("artist"))
                            trackItem.setArtist(prop.getValue().toString());
                        if(prop.getDescriptorName().equals("album"))
                            trackItem.setAlbum(prop.getValue().toString());
                        if(prop.getDescriptorName().equals("albumArtURI"))
                            trackItem.setPicURL(prop.getValue().toString());
                    }
                }

                TrackList.add(trackItem);
            }
        }

        if(start==0)
            server.setContent(TrackList);
        else
            server.addContent(TrackList);
        // SearchList is cleared after every page that is delivered, whether the page came from a
        // browse or a search.
        server.SearchList=false;

    }

}
