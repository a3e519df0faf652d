/*
 * Exposes the renderer as a process-wide singleton module. The first getInstance builds the
 * engine, which loads the native library, and init passes in the context, registers the engine as
 * the action listener and starts the native side with the given properties. The other methods
 * forward player-side channel events and property updates to the engine, which reports them to
 * native code, and fini shuts the native side down.
 */
package com.ixtavik.dlna.mediarender;

import android.content.Context;

import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.Module;

import java.util.Properties;

public class DlnaMediaRenderModule extends Module {
	/**
	 * Property keys for init: the engine reads "name" and "uuid" itself, adding uuid when it is
	 * absent, and hands every key to native code.
	 */
	public static final String PARA_NAME_DEVICE_NAME = "name";
	public static final String PARA_NAME_DEVICE_UUID = "uuid";
	public static final String PARA_NAME_MANUFACTURER = "manufacturer";
	public static final String PARA_NAME_MANUFACTURERURL = "manufacturerurl";
	public static final String PARA_NAME_MODELDESCRIPTION = "modeldescription";
	public static final String PARA_NAME_MODELNAME = "model_name";
	public static final String PARA_NAME_MODELURL = "model_url";
	public static final String PARA_NAME_SECRETKEY = "secretkey";
	public static final String TAG = "DlnaMediaRenderModule";
	/**
	 * Volatile, so the double-checked getInstance never publishes a half-built instance.
	 */
	private static volatile DlnaMediaRenderModule instance = null;
	private DlnaMediaRenderEgine mediaRender;

	private DlnaMediaRenderModule() {
		this.mediaRender = new DlnaMediaRenderEgine(this);
	}

	public static DlnaMediaRenderModule getInstance() {
		if (instance == null) {
			synchronized (DlnaMediaRenderModule.class) {
				if (instance == null)
					instance = new DlnaMediaRenderModule();
			}
		}
		return instance;
	}

	public void fini() {
		mediaRender.nativeFini();
	}

	@Override
	public int getModuleType() {
		return 0;
	}

	@Override
	public String getModuleTypeName() {
		return getClass().getSimpleName();
	}

	/**
	 * Registers the listener before nativeInit runs and returns its result; a generated uuid is
	 * added to the caller's properties.
	 */
	public int init(Context context, Properties properties) {
		mediaRender.setContext(context);
		DlnaBJReflection.setActionInvokeListener(mediaRender);
		return mediaRender.initialize(properties);
	}

	/**
	 * Each event passes its channel along, so the engine can ignore a channel it no longer holds.
	 */
	public void sendDurationEvent(MediaChannel channel, int duration) {
		mediaRender.onDurationChanged(channel, duration);
	}

	public void setKickOutEvent(MediaChannel channel) {
		mediaRender.onChannelKickOut(channel);
	}

	public void setPauseStateEvent(MediaChannel channel) {
		mediaRender.onChannelPaused(channel);
	}

	public void setPlayStateEvent(MediaChannel channel) {
		mediaRender.onChannelPlaying(channel);
	}

	public void setPositionEvent(MediaChannel channel, int position) {
		mediaRender.onChannelPosition(channel, position);
	}

	public void setStopStateEvent(MediaChannel channel) {
		mediaRender.onChannelStopped(channel);
	}

	public void setTranstionEvent(MediaChannel channel) {
		mediaRender.onChannelTransitioning(channel);
	}

	public void updateProp(String key, String value) {
		mediaRender.updateNativeProp(key, value);
	}
}
