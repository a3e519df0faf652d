/*
 * Holds a show flag with an optional string item and channel id, all changeable through setters.
 * The one-argument constructor leaves item null and channelId 0.
 */
package com.ixtavik.bj60Box.event;

public class DisplayEvent {
	private boolean isShow;
	private String item;
	private int channelId;

	public DisplayEvent(boolean isShow) {
		this.isShow = isShow;
	}

	public DisplayEvent(boolean isShow, String item) {
		this.isShow = isShow;
		this.item = item;
	}
	/**
	 * Only this constructor or setChannelId sets a channel other than 0.
	 */
	public DisplayEvent(boolean isShow, String item, int channelId) {
		this.isShow = isShow;
		this.item = item;
		this.channelId = channelId;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean show) {
		isShow = show;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
}
