/*
 * Sends UPnP renderer actions to a renderer's Service through the AndroidUpnpService control
 * point: mute, volume, play, pause, stop, next, previous, seek, and setting the current or next
 * transport URI. Most methods look up the named action on the given Service and return without
 * sending anything if the service lacks it. Otherwise they fill InstanceID "0" plus the action's
 * other inputs and execute the request, and the reply comes back later in a callback. Some
 * callbacks push results into the ControlPointView. Some chain further requests: setStop with a
 * file leads to setAVTransportURI, which sends Play on success, and setMute always ends in
 * getMute. The fields currentURI, playService and the two counters are shared by these callbacks.
 */
package at.bravirel.remote.upnp;

import android.util.Log;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.views.ControlPointView;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionArgumentValue;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Action;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.SetNextAVTransportURI;

public class RendererHandler {

    private final static String TAG = RendererHandler.class.getSimpleName();


    /**
     * View that callbacks update with mute, volume, playing state and errors, and through its
     * mainmenu with the renderer view and queue display.
     */
    ControlPointView control;
    /**
     * Set by every setPlay call before the Play action is looked up, so it is recorded even when
     * the service has no Play action.
     */
    Service<?,?> playService;
    /**
     * Provides the control point that every request in this class is executed on.
     */
    private AndroidUpnpService upnpService;
    /**
     * Reset to 0 whenever a Play request succeeds.
     */
    int setPlayCounter = 0;
    /**
     * Reset to 0 whenever a SetAVTransportURI request succeeds.
     */
    int AVTransportURICounter = 0;
    /**
     * Last URI passed to setAVTransportURI or setNextAVTransportURI. It is stored before the
     * renderer answers, so it holds the requested URI even when that request fails.
     */
    String currentURI;

    public RendererHandler(ControlPointView controlPoint, AndroidUpnpService upnpServiceProvide) {
        control = controlPoint;
        upnpService = upnpServiceProvide;
    }

    /**
     * Reads the Master channel mute state of instance 0 and passes it to the view. The view
     * changes only when the reply arrives.
     */
    public void getMute(final Service service)
    {
        if(AppSettings.LOGGING) Log.d(TAG, "getMute ");
        Action getAction=service.getAction("GetMute");

        if (getAction!=null)
        {
            ActionInvocation setTargetInvocation = new ActionInvocation(getAction);
            setTargetInvocation.setInput("InstanceID", "0");
            setTargetInvocation.setInput("Channel","Master");
            ActionCallback setTargetCallback = new ActionCallback(setTargetInvocation) {
                @Override
                public void success(ActionInvocation invocation) {

                    ActionArgumentValue[] result = invocation.getOutput();
                    result[0].getValue();
                    // Only the exact text "false" unmutes the view. For example, a Boolean output
                    // of false gives "false" and calls setMute(false), and any other text calls
                    // setMute(true).
                    if(result[0].getValue().toString().equals("false"))
                        control.setMute(false);
                    else
                        control.setMute(true);
                }
                // A failed read is ignored, so the view keeps whatever mute state it showed
                // before.
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String errorMsg) {

                }
            };
            upnpService.getControlPoint().execute(setTargetCallback);
        }
    }

    /**
     * Sends DesiredMute exactly as the caller passes it, for example "true" or "false". The view
     * is never set from the requested value; it only learns the result through getMute.
     */
    public void setMute(final Service service, String value)
    {
        Action getAction=service.getAction("SetMute");

        if (getAction!=null)
        {
            ActionInvocation setTargetInvocation = new ActionInvocation(getAction);
            setTargetInvocation.setInput("InstanceID", "0");
            setTargetInvocation.setInput("Channel","Master");
            setTargetInvocation.setInput("DesiredMute", value);

            ActionCallback setTargetCallback = new ActionCallback(setTargetInvocation) {
                @Override
                public void success(ActionInvocation invocation) {
                    getMute(service); // re-read the renderer's actual mute state
                }
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String errorMsg) {
                    getMute(service); // re-read the renderer's actual mute state
                }
            };
            upnpService.getControlPoint().execute(setTargetCallback);
        }
    }

    /**
     * Starts playback at speed "1", which means normal speed. On success it marks the view as
     * playing and clears setPlayCounter; on failure it marks the view as not playing.
     */
    public void setPlay(final Service service)
    {
        this.playService=service;
        if(AppSettings.LOGGING) Log.d(TAG, "setPlay" );
        Action getAction=service.getAction("Play");


        if (getAction!=null)
        {
            ActionInvocation setTargetInvocation = new ActionInvocation(getAction);
            setTargetInvocation.setInput("InstanceID", "0");
            setTargetInvocation.setInput("Speed", "1");
            ActionCallback setTargetCallback = new ActionCallback(setTargetInvocation) {
                @Override
                public void success(ActionInvocation invocation) {
                    if(AppSettings.LOGGING) Log.e(TAG, "setPlay: success" );
                    control.setPlaying(true);
                    setPlayCounter=0;
                }
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String errorMsg) {
                    if(AppSettings.LOGGING) Log.e(TAG, "setPlay Error: "+errorMsg );
                    control.setPlaying(false);
                }
            };
            upnpService.getControlPoint().execute(setTargetCallback);
        }
    }

    /**
     * Pauses instance 0. On success it writes the view's isPLaying field directly rather than
     * calling setPlaying. A failure leaves the view unchanged.
     */
    public void setPause(final Service service)
    {
        if(AppSettings.LOGGING) Log.d(TAG, "setPause" );
        Action getAction=service.getAction("Pause");

        if (getAction!=null)
        {
            ActionInvocation setTargetInvocation = new ActionInvocation(getAction);
            setTargetInvocation.setInput("InstanceID", "0");
            ActionCallback setTargetCallback = new ActionCallback(setTargetInvocation) {
                @Override
                public void success(ActionInvocation invocation) {
                    control.isPLaying=false;
                }
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String errorMsg) {

                }
            };
            upnpService.getControlPoint().execute(setTargetCallback);
        }
    }

    /**
     * Stops the renderer and, when file is non-null, then loads file with MetaData as the new
     * transport URI with humanInput true, which in turn sends Play. Passing a null file only stops
     * playback.
     */
    public void setStop(final Service service, final String file, final String MetaData)
    {
        if(AppSettings.LOGGING) Log.d(TAG, "setStop" );
        Action getAction=service.getAction("Stop");

        if (getAction!=null)
        {
            ActionInvocation setTargetInvocation = new ActionInvocation(getAction);
            setTargetInvocation.setInput("InstanceID", "0");
            ActionCallback setTargetCallback = new ActionCallback(setTargetInvocation) {
                @Override
                public void success(ActionInvocation invocation) {
                    if(AppSettings.LOGGING) Log.d(TAG, "setStop success" );
                    // The load runs only inside Stop's success callback, so if Stop fails, the
                    // file is never loaded.
                    if(file!=null)
                    {
                        setAVTransportURI(service, file, MetaData, true);
                    }
                }
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String errorMsg) {
                    if(AppSettings.LOGGING) Log.d(TAG, "setStop failure: "+errorMsg );
                }
            };
            upnpService.getControlPoint().execute(setTargetCallback);
        }
    }

    /**
     * Skips to the next track. Both outcomes are discarded, so the view is not updated here.
     */
    public void setNext(final Service service)
    {
        Action getAction=service.getAction("Next");

        if (getAction!=null)
        {
            ActionInvocation setTargetInvocation = new ActionInvocation(getAction);
            setTargetInvocation.setInput("InstanceID", "0");
            ActionCallback setTargetCallback = new ActionCallback(setTargetInvocation) {
                @Override
                public void success(ActionInvocation invocation) {

                }
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String errorMsg) {

                }
            };
            upnpService.getControlPoint().execute(setTargetCallback);
        }
    }

    /**
     * Skips to the previous track. Both outcomes are discarded, so the view is not updated here.
     */
    public void setPrevious(final Service service)
    {
        Action getAction=service.getAction("Previous");

        if (getAction!=null)
        {
            ActionInvocation setTargetInvocation = new ActionInvocation(getAction);
            setTargetInvocation.setInput("InstanceID", "0");
            ActionCallback setTargetCallback = new ActionCallback(setTargetInvocation) {
                @Override
                public void success(ActionInvocation invocation) {

                }
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String errorMsg) {

                }
            };
            upnpService.getControlPoint().execute(setTargetCallback);
        }
    }

    /**
     * Sets the Master volume of instance 0, converting the int to decimal text (for example 42
     * becomes "42"). No clamping is done here, so the caller must pass a value in the renderer's
     * volume range.
     */
    public void setVolume(final Service service, int value)
    {
        Action getAction=service.getAction("SetVolume");

        if (getAction!=null)
        {
            ActionInvocation setTargetInvocation = new ActionInvocation(getAction);
            setTargetInvocation.setInput("InstanceID", "0");
            setTargetInvocation.setInput("Channel","Master");
            setTargetInvocation.setInput("DesiredVolume", ""+value);
            ActionCallback setTargetCallback = new ActionCallback(setTargetInvocation) {
                @Override
                public void success(ActionInvocation invocation) {
                    if(AppSettings.LOGGING) Log.d(TAG, "setVolume success: " );
                }
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String errorMsg) {
                    if(AppSettings.LOGGING) Log.d(TAG, "setVolume failure: "+errorMsg );
                }
            };
            upnpService.getControlPoint().execute(setTargetCallback);
        }
    }

    /**
     * Reads the Master volume of instance 0 and passes it to the view as an int once the reply
     * arrives.
     */
    public void getVolume(final Service service)
    {
        Action getAction=service.getAction("GetVolume");

        if (getAction!=null)
        {
            ActionInvocation setTargetInvocation = new ActionInvocation(getAction);
            setTargetInvocation.setInput("InstanceID", "0");
            setTargetInvocation.setInput("Channel","Master");
            ActionCallback setTargetCallback = new ActionCallback(setTargetInvocation) {
                @Override
                public void success(ActionInvocation invocation) {

                    ActionArgumentValue[] result = invocation.getOutput();
                    result[0].getValue();

                    String sstate = result[0].getValue().toString();
                    // For example, an output of "35" becomes 35. Text that is not a decimal
                    // integer throws NumberFormatException inside this callback, and the view is
                    // not updated.
                    int soundvalue= Integer.parseInt(sstate);
                    control.setVolumeValue(soundvalue);
                }
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String errorMsg) {
                    if(AppSettings.LOGGING) Log.d(TAG, "getVolume failure: "+errorMsg );
                }
            };
            upnpService.getControlPoint().execute(setTargetCallback);
        }
    }

    /**
     * Seeks by relative time. POS is sent unchanged as Target, so it must already be in the
     * renderer's time format, for example "00:01:30". Both outcomes are discarded.
     */
    public void setSeek(final Service service, String POS)
    {
        Action getAction=service.getAction("Seek");

        if (getAction!=null)
        {
            ActionInvocation setTargetInvocation = new ActionInvocation(getAction);
            setTargetInvocation.setInput("InstanceID", "0");
            setTargetInvocation.setInput("Unit","REL_TIME");
            setTargetInvocation.setInput("Target", ""+POS+"");
            ActionCallback setTargetCallback = new ActionCallback(setTargetInvocation) {
                @Override
                public void success(ActionInvocation invocation) {

                }
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String errorMsg) {

                }
            };
            upnpService.getControlPoint().execute(setTargetCallback);
        }
    }

    /**
     * Loads a new URI and its DIDL metadata into the renderer; a null service returns before any
     * state changes. On success it sends Play, resets AVTransportURICounter and updates the menu
     * and queue.
     */
    public void setAVTransportURI(final Service service, String CurrentURI, String MetaData, final boolean humanInput) {
        if(service==null)
        {
            return;
        }

        currentURI=CurrentURI;
        if(AppSettings.LOGGING) Log.d(TAG, "setAVTransportURI: "+CurrentURI);
        SetAVTransportURI setAvi = new SetAVTransportURI(service,CurrentURI,MetaData) {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if(AppSettings.LOGGING) Log.d(TAG, "setAVTransportURI failure: " + defaultMsg);
                // Only failures whose message contains this text are shown to the user; all others
                // are just logged when logging is on.
                if(defaultMsg.contains("Illegal MIME-type")){
                    control.showError("Medium kann nicht abgespielt werden");
                }
            }

            @Override
            public void success(ActionInvocation invocation) {
                if(AppSettings.LOGGING) Log.d(TAG, "setAVTransportURI success ");
                // Play is sent from here so that it goes out only after the renderer has accepted
                // the new URI.
                setPlay(service);
                AVTransportURICounter=0;
                // Only calls flagged as human input switch the menu to the renderer view (setStop
                // always passes true), while the queue is marked as playing on every success.
                if(humanInput) control.mainmenu.showRendererView();
                control.mainmenu.queue.showPLaying(true);

                // The base callback's own success handling runs after the UI updates above.
                super.success(invocation);
            }
        };
        upnpService.getControlPoint().execute(setAvi);
    }
    /**
     * Queues the following URI with SetNextAVTransportURI for gapless playback; a null service
     * returns early. It does not start playback or touch the view on success, but it still
     * overwrites currentURI, so afterwards currentURI names the queued track.
     */
    public void setNextAVTransportURI(final Service service, String CurrentURI, String MetaData) {
        if(service==null)
        {
            return;
        }

        currentURI=CurrentURI;
        if(AppSettings.LOGGING) Log.d(TAG, "setNextAVTransportURI: "+CurrentURI);
        SetNextAVTransportURI setAvi = new SetNextAVTransportURI(service,CurrentURI,MetaData) {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if(AppSettings.LOGGING) Log.d(TAG, "setAVTransportURI failure: " + defaultMsg);
                if(defaultMsg.contains("Illegal MIME-type")){
                    control.showError("Medium kann nicht abgespielt werden");
                }
            }

            @Override
            public void success(ActionInvocation invocation) {
                if(AppSettings.LOGGING) Log.d(TAG, "setNextAVTransportURI gapless success ");

                super.success(invocation);
            }
        };
        upnpService.getControlPoint().execute(setAvi);
    }
}
