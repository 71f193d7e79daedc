// Stand-in renderer: the UPnP MediaRenderer device with AVTransport (current and next URI, play, pause,
// stop, seek, position from a running clock, the next URI taking over at a track's end) and
// RenderingControl (volume and mute), both telling their changes through LastChange events.
package standin;

import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.internal.compat.java.beans.PropertyChangeListener;
import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;
import org.jupnp.model.Command;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AVTransportErrorCode;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.lastchange.LastChangeAwareServiceManager;
import org.jupnp.support.lastchange.LastChangeDelegator;
import org.jupnp.support.lastchange.LastChangeParser;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PlayMode;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.SeekMode;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.TransportStatus;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.lastchange.ChannelMute;
import org.jupnp.support.renderingcontrol.lastchange.ChannelVolume;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class Renderer {
	static final String NAME = "Stand-in Renderer";
	/** The maker whose renderer the app also reaches as a stream box (SettingsDevicesView). */
	static final String MANUFACTURER = "Pro-Ject Audio Systems";

	private static Transport current;

	/** The URI the renderer holds, for tests. */
	public static String currentUri() {
		return current.getMediaInfo(null).getCurrentURI();
	}

	static LocalDevice create() throws Exception {
		Events<Transport> transport = new Events<Transport>(Transport.class, current = new Transport(), new AVTransportLastChangeParser());
		Events<Volume> volume = new Events<Volume>(Volume.class, new Volume(), new RenderingControlLastChangeParser());
		// Every half second: a track that has played to its end gives way, and the changes gathered
		// since the last round go out as LastChange events.
		ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(runnable -> {
			Thread thread = new Thread(runnable, NAME);
			thread.setDaemon(true);
			return thread;
		});
		clock.scheduleWithFixedDelay(() -> {
			try {
				transport.execute(manager -> manager.getImplementation().endOfTrack());
				transport.round(manager -> manager.getImplementation().changed());
				volume.round(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, 500, 500, TimeUnit.MILLISECONDS);
		return new LocalDevice(new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes(NAME.getBytes()))),
				new UDADeviceType("MediaRenderer", 1),
				new DeviceDetails(NAME, new ManufacturerDetails(MANUFACTURER), new ModelDetails("Stand-in renderer"),
						URI.create("http://" + LoopbackUpnpConfiguration.LOOPBACK.getHostAddress() + "/")),
				new LocalService[] { transport.getService(), volume.getService() });
	}

	/**
	 * The service manager of one instance, which sends its gathered changes round by round. jupnp
	 * leaves a subscriber out of a LastChange event sent less than 200 ms after the state it read on
	 * subscribing, and out of one sent before it listens, where a renderer only holds such changes
	 * back: so a round that finds a subscriber joined since the last one holds its event over to the
	 * next, and whole, if given, puts into it what the new subscriber may have missed.
	 */
	private static class Events<T extends LastChangeDelegator> extends LastChangeAwareServiceManager<T> {
		private final T instance;
		private final AtomicBoolean joined = new AtomicBoolean();

		Events(Class<T> type, T instance, LastChangeParser parser) {
			super(new AnnotationLocalServiceBinder().read(type), type, parser);
			this.instance = instance;
			getService().setManager(this);
		}

		@Override
		protected T createServiceInstance() {
			return instance;
		}

		@Override
		protected PropertyChangeSupport createPropertyChangeSupport(T instance) {
			return new PropertyChangeSupport(instance) {
				@Override
				public void addPropertyChangeListener(PropertyChangeListener subscriber) {
					joined.set(true);
					super.addPropertyChangeListener(subscriber);
				}
			};
		}

		void round(Command<T> whole) throws Exception {
			if (!joined.getAndSet(false))
				fireLastChange();
			else if (whole != null)
				execute(whole);
		}
	}

	/** Instance 0 of AVTransport; all its state is read and changed under its service manager's lock. */
	public static class Transport extends AbstractAVTransportService {
		private TransportState state = TransportState.NO_MEDIA_PRESENT;
		private String uri = "", metaData = "", nextUri = "", nextMetaData = "";
		/** The current track's duration in seconds, from its metadata; 0 when unknown (it never ends). */
		private long duration;
		/** Milliseconds played before playingSince, the clock time the current stretch of playing began. */
		private long played, playingSince;

		private long elapsed() {
			return played + (state == TransportState.PLAYING ? System.currentTimeMillis() - playingSince : 0);
		}

		/** Called by the clock: at the end of its duration a playing track gives way to the next URI, or stops. */
		void endOfTrack() {
			if (state != TransportState.PLAYING || duration == 0 || elapsed() < duration * 1000)
				return;
			if (nextUri.isEmpty()) {
				played = 0;
				state(TransportState.STOPPED);
			} else {
				// The next track starts at the moment the current one ended.
				advance(playingSince + duration * 1000 - played);
			}
		}

		private void advance(long startedAt) {
			uri = nextUri;
			metaData = nextMetaData;
			nextUri = "";
			nextMetaData = "";
			duration = seconds(resource(metaData), uri);
			played = 0;
			playingSince = startedAt;
			changed();
		}

		private void state(TransportState newState) {
			if (newState == TransportState.PLAYING && state != TransportState.PLAYING)
				playingSince = System.currentTimeMillis();
			state = newState;
			changed();
		}

		/** Puts the whole current state into the next LastChange event. */
		private void changed() {
			try {
				appendCurrentState(getLastChange(), getDefaultInstanceID());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		/** The first res element of DIDL-Lite metadata, or null when there is none. */
		private static Element resource(String metaData) {
			try {
				return (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(metaData))).getElementsByTagName("res").item(0);
			} catch (Exception e) {
				return null;
			}
		}

		private static String time(long seconds) {
			return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}

		/**
		 * A res duration as H:MM:SS(.F) or as plain seconds; without one, the length of the stream
		 * itself, as a renderer reads it; 0 when neither tells.
		 */
		private static long seconds(Element res, String uri) {
			// Without a duration attribute, Java Sound gives a length only for formats it has a
			// reader for (by default WAV, AIFF and AU). A stream in another format then counts as
			// 0 seconds, so it never ends on its own, where a real renderer knows the length of
			// what it plays.
			String duration = res == null ? "" : res.getAttribute("duration");
			if (!duration.isEmpty())
				return duration.matches("\\d+") ? Long.parseLong(duration) : ModelUtil.fromTimeString(duration);
			try {
				AudioFileFormat stream = AudioSystem.getAudioFileFormat(new URL(uri));
				return (long) (stream.getFrameLength() / stream.getFormat().getFrameRate());
			} catch (Exception e) {
				return 0;
			}
		}

		/** A res whose protocolInfo names a content format must name an audio one. */
		private static void checkAudio(Element res) throws AVTransportException {
			String[] protocolInfo = res == null ? new String[0] : res.getAttribute("protocolInfo").split(":");
			if (protocolInfo.length > 2 && !protocolInfo[2].startsWith("audio/"))
				throw new AVTransportException(AVTransportErrorCode.ILLEGAL_MIME_TYPE.getCode(), "Illegal MIME-type " + protocolInfo[2]);
		}

		@Override
		public void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String currentURI, String currentURIMetaData)
				throws AVTransportException {
			Element res = resource(currentURIMetaData);
			checkAudio(res);
			uri = Objects.toString(currentURI, "");
			metaData = Objects.toString(currentURIMetaData, "");
			duration = seconds(res, uri);
			played = 0;
			playingSince = System.currentTimeMillis();
			state(state == TransportState.NO_MEDIA_PRESENT ? TransportState.STOPPED : state);
		}

		@Override
		public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String nextURI, String nextURIMetaData)
				throws AVTransportException {
			checkAudio(resource(nextURIMetaData));
			nextUri = Objects.toString(nextURI, "");
			nextMetaData = Objects.toString(nextURIMetaData, "");
			changed();
		}

		@Override
		public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) {
			return new MediaInfo(uri, metaData, nextUri, nextMetaData, new UnsignedIntegerFourBytes(uri.isEmpty() ? 0 : 1),
					time(duration), StorageMedium.NETWORK);
		}

		@Override
		public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) {
			return new TransportInfo(state, TransportStatus.OK, "1");
		}

		@Override
		public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) {
			String elapsed = time(elapsed() / 1000);
			return new PositionInfo(uri.isEmpty() ? 0 : 1, time(duration), metaData, uri, elapsed, elapsed,
					Integer.MAX_VALUE, Integer.MAX_VALUE);
		}

		@Override
		public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId) {
			return new DeviceCapabilities(new StorageMedium[] { StorageMedium.NETWORK });
		}

		@Override
		public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId) {
			return new TransportSettings(PlayMode.NORMAL);
		}

		@Override
		public void stop(UnsignedIntegerFourBytes instanceId) {
			played = 0;
			if (state != TransportState.NO_MEDIA_PRESENT)
				state(TransportState.STOPPED);
		}

		/**
		 * The speed argument is never read, and playback always runs at the normal rate, where
		 * AVTransport's Play takes speed as the rate to play at.
		 */
		@Override
		public void play(UnsignedIntegerFourBytes instanceId, String speed) throws AVTransportException {
			if (uri.isEmpty())
				throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE, "No media");
			state(TransportState.PLAYING);
		}

		@Override
		public void pause(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
			if (state != TransportState.PLAYING)
				throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE, "Not playing");
			played = elapsed();
			state(TransportState.PAUSED_PLAYBACK);
		}

		/**
		 * A target past the track's duration is taken as it is, where AVTransport answers error
		 * 711 (illegal seek target); endOfTrack then ends the track on the next clock round.
		 */
		@Override
		public void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) throws AVTransportException {
			if (!SeekMode.REL_TIME.toString().equals(unit))
				throw new AVTransportException(AVTransportErrorCode.SEEKMODE_NOT_SUPPORTED, unit);
			played = ModelUtil.fromTimeString(target) * 1000;
			playingSince = System.currentTimeMillis();
		}

		@Override
		public void next(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
			if (nextUri.isEmpty())
				throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE, "No next URI");
			advance(System.currentTimeMillis());
		}

		@Override
		public void previous(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
			throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE, "No previous URI");
		}

		@Override
		public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) throws AVTransportException {
			if (!PlayMode.NORMAL.toString().equals(newPlayMode))
				throw new AVTransportException(AVTransportErrorCode.PLAYMODE_NOT_SUPPORTED, newPlayMode);
		}

		@Override
		public void record(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
			throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
		}

		@Override
		public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode)
				throws AVTransportException {
			throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
		}

		/**
		 * Every action here ignores its instanceId and acts on the one default instance, where
		 * AVTransport answers error 718 (invalid InstanceID) for an id it does not have.
		 */
		@Override
		public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
			return new UnsignedIntegerFourBytes[] { getDefaultInstanceID() };
		}

		@Override
		protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) {
			List<TransportAction> actions = new ArrayList<>();
			if (state != TransportState.NO_MEDIA_PRESENT)
				actions.addAll(List.of(state == TransportState.PLAYING ? TransportAction.Pause : TransportAction.Play,
						TransportAction.Stop, TransportAction.Seek));
			if (!nextUri.isEmpty())
				actions.add(TransportAction.Next);
			return actions.toArray(new TransportAction[0]);
		}
	}

	/** The Master channel of RenderingControl; each change goes into the next LastChange event alone. */
	public static class Volume extends AbstractAudioRenderingControl {
		private int volume = 30;
		private boolean mute;

		@Override
		public boolean getMute(UnsignedIntegerFourBytes instanceId, String channel) {
			return mute;
		}

		@Override
		public void setMute(UnsignedIntegerFourBytes instanceId, String channel, boolean desiredMute) {
			mute = desiredMute;
			getLastChange().setEventedValue(instanceId, new RenderingControlVariable.Mute(new ChannelMute(Channel.Master, mute)));
		}

		@Override
		public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channel) {
			return new UnsignedIntegerTwoBytes(volume);
		}

		/**
		 * The channel argument is never read, so setting any channel name changes the one Master
		 * value, where RenderingControl keeps volume and mute per channel.
		 */
		@Override
		public void setVolume(UnsignedIntegerFourBytes instanceId, String channel, UnsignedIntegerTwoBytes desiredVolume) {
			volume = desiredVolume.getValue().intValue();
			getLastChange().setEventedValue(instanceId, new RenderingControlVariable.Volume(new ChannelVolume(Channel.Master, volume)));
		}

		@Override
		public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
			return new UnsignedIntegerFourBytes[] { getDefaultInstanceID() };
		}

		@Override
		protected Channel[] getCurrentChannels() {
			return new Channel[] { Channel.Master };
		}
	}
}
