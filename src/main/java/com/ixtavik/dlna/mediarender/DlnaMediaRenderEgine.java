/*
 * Drives a media renderer. Commands from the native layer arrive through onActionInvoke and are
 * dispatched by code: a transport command stores a pending music, video or image item, and a play
 * command turns that item into a MediaChannel requested from the module. Callbacks from the
 * current channel go back to native code as GENA events and also update a local player state.
 * Shared state is the current channel, the media type and timer tasks that release the channel
 * after a stop, and the channel's "ip" property marks the client that owns it. initialize must run
 * first because it creates the timer.
 */
package com.ixtavik.dlna.mediarender;

import android.content.Context;

import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.module.MediaModel;
import com.ixtavik.dlna.log.Logger;
import com.ixtavik.dlna.log.LoggerFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class DlnaMediaRenderEgine implements DlnaBJReflection.ActionInvokeListener {
	private static final Logger logger;
	private Context context;
	private MediaItem imageInfo;
	private TimerTask imageStopTask;

	/**
	 * Set by onRenderAvTransport to 1 for music, 2 for video or 3 for image, and -1 until the
	 * first recognised item.
	 */
	private int mediaInfoType = -1;

	private MediaItem musicInfo;
	private DlnaMediaRenderModule module;
	private String playerState;
	private MediaItem videoInfo;
	private TimerTask videoStopTask;
	private TimerTask stoppedTask;
	/**
	 * Stored before each dispatch and compared with the channel's "ip" property, so commands from
	 * a client other than the owner are ignored.
	 */
	private String clientId = "";
	/**
	 * Created by initialize; while it is null, no delayed stop or release task is scheduled.
	 */
	private Timer timer;

	static {
		System.loadLibrary("bjdlna_mediarender");
		logger = LoggerFactory.getInstance();
	}

	DlnaMediaRenderEgine(DlnaMediaRenderModule module) {
		this.module = module;
		this.timer = null;
	}

	private MediaModel toMediaModel(MediaItem item) {
		MediaModel mediaModel= new MediaModel();
		mediaModel.setAlbum(item.getAlbum());
		mediaModel.setAlbumUri(item.getAlbumUri());
		mediaModel.setArtist(item.getArtist());
		mediaModel.setTitle(item.getTitle());
		mediaModel.setUrl(item.getUrl());
		return mediaModel;
	}

	/**
	 * The channel currently held from the module, or null; every channel callback compares against
	 * it by identity.
	 */
	protected MediaChannel mediaChannel = null;

	/**
	 * Setting NO_MEDIA_PRESENT also cancels any pending stopped task through setPlayerState; with
	 * no channel the state is left alone.
	 */
	private void releaseChannel() {
		if (null != mediaChannel) {
			module.relMediaChannel(mediaChannel);
			mediaChannel = null;
			setPlayerState("NO_MEDIA_PRESENT");
		}
	}

	/**
	 * Acts only when the type changes: leaving video releases the channel at once without touching
	 * the player state, and any type but image cancels a pending image stop.
	 */
	private void setMediaInfoType(int type) {
		if (this.mediaInfoType != type) {
			if ((this.mediaInfoType == 2) && (mediaChannel != null)) {
				module.relMediaChannel(mediaChannel);
				mediaChannel = null;
			}
			this.mediaInfoType = type;
			if ((this.mediaInfoType != 3) && (this.imageStopTask != null)) {
				this.imageStopTask.cancel();
				this.imageStopTask = null;
			}
		}
	}

	private void clearMediaInfos() {
		this.musicInfo = null;
		this.videoInfo = null;
		this.imageInfo = null;
	}

	/**
	 * Has no null check; its only caller, onRenderVolume, runs it inside a catch-all.
	 */
	private void setVolume(int volume) {
		mediaChannel.setVolume(volume);
	}

	/**
	 * STOPPED arms one 8-second task that releases a music or video channel, KICKOUT releases at
	 * once, and any other state cancels a pending stopped task, so PLAYING within 8 seconds keeps
	 * the channel.
	 */
	private void setPlayerState(String state) {
		this.playerState = state;
		logger.debugInfo("setCurPlayerState: " + state);
		if (this.playerState.equals("STOPPED")) {
			// release the channel if playback stays stopped for a while
			if ((this.timer != null) && (this.stoppedTask == null)) {
				this.stoppedTask = new TimerTask() {
					public void run() {
						synchronized (DlnaMediaRenderEgine.this) {
							// a play that cancelled this task just as it started keeps its channel
							if (DlnaMediaRenderEgine.this.stoppedTask == this)
								DlnaMediaRenderEgine.this.onStopTimeout();
						}
					}
				};
				this.timer.schedule(this.stoppedTask, 8000L);
			}
		} else {
			// onStopTimeout clears the pending task itself, so the cancel below is skipped.
			if (this.playerState.equals("KICKOUT")) {
				onStopTimeout();
				return;
			}
			if (this.stoppedTask != null) {
				this.stoppedTask.cancel();
				this.stoppedTask = null;
			}
		}
	}

	/**
	 * This runs on the timer thread and releases only if image mode is still active when it fires,
	 * and does nothing if a play cancelled the task just as it started.
	 */
	private void onImageStopTimeout() {
		synchronized (this) {
			if (this.imageStopTask == null)
				return;
			if ((this.mediaInfoType == 3) && (mediaChannel != null)) {
				module.relMediaChannel(mediaChannel);
				mediaChannel = null;
			}
			this.imageStopTask.cancel();
			this.imageStopTask = null;
		}
	}

	private void onVideoStopTimeout() {
		synchronized (this) {
			if (this.videoStopTask == null)
				return;
			if ((this.mediaInfoType == 2) && (mediaChannel != null)) {
				module.relMediaChannel(mediaChannel);
				mediaChannel = null;
			}
			this.videoStopTask.cancel();
			this.videoStopTask = null;
		}
	}

	/**
	 * Only music and video channels are released here; when releaseChannel does release, its
	 * NO_MEDIA_PRESENT state already clears stoppedTask, so the block below covers the remaining
	 * cases.
	 */
	private void onStopTimeout() {
		synchronized (this) {
			if ((this.mediaInfoType == 2) || (this.mediaInfoType == 1)) {
				releaseChannel();
			}
			if (this.stoppedTask != null) {
				this.stoppedTask.cancel();
				this.stoppedTask = null;
			}
		}
	}

	private void mute() {
		if (mediaChannel != null)
			mediaChannel.setMute();
	}

	private void unmute() {
		if (mediaChannel != null)
			mediaChannel.setUnmute();
	}

	// native
	public native int nativeInit(Properties properties);

	public native void nativeFini();

	public native void nativeUpdateProp(String key,
			String value);

	public native boolean nativeResponseGenaEvent(int event,
			String value, String data);

	/**
	 * Creates the check timer once, fills in a missing uuid in the caller's properties and returns
	 * the result of nativeInit.
	 */
	public int initialize(Properties properties) {
		if (this.timer == null)
			this.timer = new Timer("MediaRender_Check");
		String name = "";
		if (properties.containsKey("name"))
			name = (String) properties.get("name");
		// A name gives a name-based UUID from its bytes, so the same name yields the same uuid on
		// every start; with no name a random one is used.
		if (!properties.containsKey("uuid"))
			if (name.equals(""))
				properties.put("uuid", UUID.randomUUID().toString());
			else
				properties.put("uuid", UUID.nameUUIDFromBytes(
						name.getBytes()).toString());
		
		
		return nativeInit(properties);
	}

	// ActionInvokeListener
	@Override
	public void onActionInvoke(int cmd, String value,
			String data, String clientId) {
		// Timer tasks lock the same object, so a release cannot run halfway through a command.
		synchronized (this) {
			logger.debugInfo("onActionInvoke:client_id:" + clientId
					+ " cmd" + cmd + " value:" + value
					+ " data:" + data);
			this.clientId = clientId;
			switch (cmd) {
			case 256:
				onRenderAvTransport(value, data);
				break;
			case 258:
				onRenderPlay(value, data);
				break;
			case 259:
				onRenderPause(value, data);
				break;
			case 257:
				onRenderStop(value, data);
				break;
			case 260:
				onRenderSeek(value, data);
				break;
			case 261:
				onRenderVolume(value, data);
				break;
			case 262:
				onRenderMute(value, data);
				break;
			default:
				logger.debugError("unrognized cmd!!!");
				break;
			}
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Events from any channel other than the current one are dropped, which keeps a released
	 * channel from reporting.
	 */
	public void onChannelEnded(MediaChannel channel) {
		if (channel == this.mediaChannel)
			sendGenaEvent(3, "", "");
	}

	/**
	 * Sends, in order, event 3, event 4 with the channel's URL and, for a non-zero duration, event
	 * 0 tagged "duration".
	 */
	public void onDurationChanged(MediaChannel channel,
			int duration) {
		if (channel == this.mediaChannel) {
			onChannelEnded(channel);
			onChannelUrlChanged(channel, this.mediaChannel
					.getMediaInfo().getUrlPath());
			if (duration != 0) {
				sendGenaEvent(0, MediaUtils.formatTime(duration), "duration");
			}
		}
	}

	public void onChannelUrlChanged(MediaChannel channel,
			String url) {
		if (channel == this.mediaChannel)
			sendGenaEvent(4, url, "");
	}

	/**
	 * Native code gets the state first, with KICKOUT turned into STOPPED by sendGenaEvent, while
	 * setPlayerState still receives KICKOUT and releases at once.
	 */
	public void setGenaPlayState(String state) {
		logger.debugInfo("setGenaPlayState: " + state);
		sendGenaEvent(2, state, null);
		setPlayerState(state);
	}

	public void updateNativeProp(String key, String value) {
		nativeUpdateProp(key, value);
	}

	public boolean sendGenaEvent(int event,String value,
			String data) {
		
		if (value == null)
			value = "";
		if (data == null)
			data = "";
		if (value.equals("KICKOUT")) {
			value = "STOPPED";
		}
		return nativeResponseGenaEvent(event, value, data);
	}

	public void onChannelTransitioning(MediaChannel channel) {
		if (channel == this.mediaChannel)
			setGenaPlayState("TRANSITIONING");
	}

	public void onChannelPosition(MediaChannel channel,
			int position) {
		if (channel == this.mediaChannel)
			if (position != 0) {
				sendGenaEvent(1, MediaUtils.formatTime(position), null);
			}
	}

	/**
	 * Stores the item for the next play without starting anything. Metadata is tried first, the
	 * URL extension is the fallback and video is the default; null metadata or a value under two
	 * characters is rejected, and "exit_all" only releases the current channel.
	 */
	public void onRenderAvTransport(String value,
			String data) {
		MediaItem item;
		if (data == null) {
			logger.debugError("meteData = null!!!");
			return;
		}

		if ((value == null) || (value.length() < 2)) {
			logger.debugError("url = " + value + ", it's invalid...");
			return;
		}

		if (value.equals("exit_all")) {
			releaseChannel();
			return;
		}

		item = null;
		URL url = null;
		if (data != null)
			data = data.trim();

		if (!data.equals("")) {
			item = MediaMetaParser.parse(data);
		}

		// without usable metadata, guess the media type from the URL's extension
		if (item == null)
			try {
				url = new URL(value);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				logger.debugError("onRenderAvTransport:createFromMetaData failed data:"
						+ data + " value:" + value);
			}
		if (url != null) {
			String path = url.getPath();
			if (path != null) {
				if ((path.endsWith(".jpg")) || (path.endsWith(".png"))
						|| (path.endsWith(".bmp")) || (path.endsWith(".jpeg"))
						|| (path.endsWith(".JPG")) || (path.endsWith(".PNG"))
						|| (path.endsWith(".BMP")) || (path.endsWith(".JPEG"))) {
					item = new MediaItem();
					item.setObjectClass("object.item.imageItem");
				} else if ((path.endsWith(".mp4"))
						|| (path.endsWith(".mov")) || (path.endsWith(".flv"))
						|| (path.endsWith(".avi")) || (path.endsWith(".mkv"))
						|| (path.endsWith(".MP4")) || (path.endsWith(".MOV"))
						|| (path.endsWith(".FLV")) || (path.endsWith(".AVI"))
						|| (path.endsWith(".MKV"))
						|| (path.endsWith(".m3u8"))) {
					item = new MediaItem();
					item.setObjectClass("object.item.videoItem");
				}
			}
		}
		if (item == null) {
			item = new MediaItem();
			item.setObjectClass("object.item.videoItem");
		}

		item.setUrl(value);
		item.setClientId(this.clientId);
		// An item from metadata whose class is none of the three is only logged, and the type and
		// stored items stay as they were.
		if (MediaUtils.isMusic(item)) {
			this.musicInfo = item;
			setMediaInfoType(1);
		} else if (MediaUtils.isVideo(item)) {
			this.videoInfo = item;
			setMediaInfoType(2);
		} else if (MediaUtils.isImage(item)) {
			this.imageInfo = item;
			setMediaInfoType(3);
		} else {
			logger.debugError("unknow media type!!! mediainfo.objectclass = \n"+item.getObjectClass());
		}
	}

	public void onChannelPlaying(MediaChannel channel) {
		if (channel == this.mediaChannel)
			setGenaPlayState("PLAYING");
	}

	/**
	 * Uses the item stored by onRenderAvTransport and then clears all stored items, so a second
	 * play without a new transport command takes the resume path for the current channel.
	 */
	public void onRenderPlay(String value, String data) {
		synchronized (this) {
			switch (this.mediaInfoType) {
			case 2:
				int needNewChannel;
				// a new channel is needed unless the current one already plays this URL
				if ((this.mediaChannel != null) && (this.videoInfo != null)
						&& (this.mediaChannel.getMediaInfo().getUrlPath()
								.equals(this.videoInfo.getUrl()))) {
					needNewChannel = 0;
				} else {
					needNewChannel = 1;
				}
				// A pending video item with no channel, or with a channel on another URL, gets a
				// new channel; releasing the old one first sets NO_MEDIA_PRESENT, and a failed
				// request reports STOPPED.
				if ((this.videoInfo != null) && (needNewChannel != 0)) {
					logger.debugInfo("start play video:" + this.videoInfo);
					if (this.videoStopTask != null) {
						this.videoStopTask.cancel();
						this.videoStopTask = null;
					}
					if (this.stoppedTask != null) {
						this.stoppedTask.cancel();
						this.stoppedTask = null;
					}
					MediaChannelInfo channelInfo = new MediaChannelInfo(
							this.videoInfo.getUrl());
					channelInfo.setChannelPlayType(4);
					channelInfo.setMediaModel(toMediaModel(videoInfo));
					releaseChannel();
					
					mediaChannel = module
							.reqMediaChannel(channelInfo);
					if (this.mediaChannel != null) {
						// Ownership goes to the client that requested the play.
						this.mediaChannel.setProp("ip", this.clientId);
						this.mediaChannel.play();
					} else {
						setGenaPlayState("STOPPED");
					}
				} else {
					logger.debugInfo("play video:" + this.videoInfo);
					if (this.videoStopTask != null) {
						this.videoStopTask.cancel();
						this.videoStopTask = null;
					}
					if (this.stoppedTask != null) {
						this.stoppedTask.cancel();
						this.stoppedTask = null;
					}
					// Resume path: only the owning client can restart the channel, and with no
					// channel nothing happens.
					if (this.mediaChannel != null) {
						String activeClient = (String) this.mediaChannel
								.getProp("ip");
						if (activeClient.equals(this.clientId))
							this.mediaChannel.play();
						else
							logger.debugWarn("ingnore play video:"
									+ this.videoInfo + "from other client");
					}
				}
				clearMediaInfos();
				break;
			case 1:
				// A pending music item always gets a fresh channel, even for the same URL, and a
				// failed request is not reported.
				if (this.musicInfo != null) {
					logger.debugInfo("start Music video:"
							+ this.musicInfo.toString());
					MediaChannelInfo channelInfo = new MediaChannelInfo(
							this.musicInfo.getUrl());
					channelInfo.setChannelPlayType(5);
					channelInfo.setMediaModel(toMediaModel(musicInfo));
					releaseChannel();
					if (this.stoppedTask != null) {
						this.stoppedTask.cancel();
						this.stoppedTask = null;
					}
					this.mediaChannel = this.module
							.reqMediaChannel(channelInfo);
					if (this.mediaChannel != null) {
						this.mediaChannel.setProp("ip", this.clientId);
						this.mediaChannel.play();
					}
				} else {
					logger.debugInfo("play Music:" + this.videoInfo);
					if (this.mediaChannel != null) {
						String activeClient = (String) this.mediaChannel
								.getProp("ip");
						if (activeClient.equals(this.clientId))
							this.mediaChannel.play();
						else
							logger.debugWarn("ingnore play Music:"+ this.videoInfo + "from other client");
					}
				}
				clearMediaInfos();
				break;
			case 3:
				logger.debugInfo("onRenderPlay mCurMediaInfoType:"
						+ this.mediaInfoType + " mImageMediaInfo:"
						+ this.imageInfo);
				// An existing channel shows the new picture in place for its owner; otherwise a
				// channel of play type 6 is requested with the URL and no explicit show call.
				if (this.mediaChannel != null) {
					if (this.imageStopTask != null) {
						this.imageStopTask.cancel();
						this.imageStopTask = null;
					}
					if (this.imageInfo != null) {
						String activeClient = (String) this.mediaChannel
								.getProp("ip");
						if (activeClient.equals(this.clientId))
							this.mediaChannel.showPicture(this.imageInfo.getUrl());
						else
							logger.debugWarn("ingnore play pic:" + this.imageInfo
									+ "from other client:" + activeClient);
					}
				} else {
					if (this.imageStopTask != null) {
						this.imageStopTask.cancel();
						this.imageStopTask = null;
					}
					if (this.imageInfo != null) {
						MediaChannelInfo channelInfo = new MediaChannelInfo(6);
						channelInfo.setUrlPath(this.imageInfo.getUrl());
						this.mediaChannel = this.module
								.reqMediaChannel(channelInfo);
						if (this.mediaChannel != null) {
							this.mediaChannel.setProp("ip", this.clientId);
						}
					}
				}
				clearMediaInfos();
				break;
			default:
				break;
			}
		}
	}

	public void onChannelPaused(MediaChannel channel) {
		if (channel == this.mediaChannel)
			setGenaPlayState("PAUSED_PLAYBACK");
	}

	/**
	 * Only the owning client can pause, and with no channel the command is dropped.
	 */
	public void onRenderPause(String value, String data) {
		if (this.mediaChannel != null) {
			String activeClient = (String) this.mediaChannel
					.getProp("ip");
			if (activeClient.equals(this.clientId)) {
				logger.debugInfo("onRenderPause");
				this.mediaChannel.pause();
			} else {
				logger.debugWarn("ingnore onRenderPause from other client:"
						+ this.clientId + " activeclient:" + activeClient);
			}
		}
	}

	public void onChannelStopped(MediaChannel channel) {
		if (channel == this.mediaChannel)
			setGenaPlayState("STOPPED");
	}

	/**
	 * With no channel the ownership check is skipped, but the stop still acts on the tasks for the
	 * current type.
	 */
	public void onRenderStop(String value, String data) {
		if (this.mediaChannel != null) {
			String activeClient = (String) this.mediaChannel
					.getProp("ip");
			if (!activeClient.equals(this.clientId)) {
				logger.debugWarn("ingnore onRenderStop from other client:"
						+ this.clientId + " activeclient:" + activeClient);
				return;
			}
		}
		logger.debugInfo("onRenderStop");
		// images and videos are released after a short delay, music at once
		switch (this.mediaInfoType) {
		// Music is released at once, without setting NO_MEDIA_PRESENT.
		case 1:
			if (this.mediaChannel != null) {
				this.module.relMediaChannel(this.mediaChannel);
				this.mediaChannel = null;
			}
			return;
		case 3:
			// A new stop replaces a pending one and restarts the 2-second delay, and a play within
			// that window keeps the channel; with no timer this case falls through into case 2,
			// whose timer check also fails.
			if (this.timer != null) {
				if (this.imageStopTask != null) {
					this.imageStopTask.cancel();
					this.imageStopTask = null;
				}
				this.imageStopTask = new TimerTask() {
					@Override
					public void run() {
						DlnaMediaRenderEgine.this.onImageStopTimeout();
					}
				};
				this.timer.schedule(this.imageStopTask, 2000L);
				return;
			}
		case 2:

			if (this.timer != null) {
				if (this.videoStopTask != null) {
					this.videoStopTask.cancel();
					this.videoStopTask = null;
				}
				this.videoStopTask = new TimerTask() {
					@Override
					public void run() {
						DlnaMediaRenderEgine.this.onVideoStopTimeout();
					}
				};
				this.timer.schedule(this.videoStopTask, 2000L);
			}
			return;
		default:
			return;
		}
		
	}

	public void onChannelKickOut(MediaChannel channel) {
		if (channel == this.mediaChannel)
			setGenaPlayState("KICKOUT");
	}

	public void onRenderSeek(String value, String data) {
		String str;
		if (this.mediaChannel != null) {
			str = (String) this.mediaChannel.getProp("ip");
			if (!str.equals(this.clientId)) {
				logger.debugWarn("ingnore onRenderSeek from other client:"
						+ this.clientId + " activeclient:" + str);
				return;
			}
			if (data == null)
				str = "";
			else
				str = data;

			// Data and value are joined as "data=value" for MediaUtils.parseTime, and null data
			// gives "=value"; the result is divided by 1000, so 90000 seeks to 90, and any parse
			// or seek exception is printed and ignored.
			str = str + "=" + value;
			try {
				int seekPos = MediaUtils.parseTime(str);
				logger.debugInfo("onRenderSee seekPos:" + seekPos + " value:"
						+ str);
				this.mediaChannel.seek(seekPos / 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onRenderMute(String value,
			String data) {
		// Any value other than "1" or "0", including null, is ignored, and with no channel both
		// calls do nothing.
		if ("1".equals(value)) {
			unmute();
		} else if ("0".equals(value)) {
			mute();
		}
	}

	public void onRenderVolume(String value, String data) {
		int volume = 0;
		try {
			volume = Integer.valueOf(value).intValue();
			// Values above 100 are dropped while negative ones pass; non-numeric or null input and
			// a missing channel both end in the catch.
			if (volume < 101)
				setVolume(volume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
