/*
 * Keeps the state of one gesture together with the motion events collected for it, for
 * ReverseAgent to read and update. The state accessors are package-private, so only code in this
 * package can move the state on; the event accessors are public. Nothing here resets the events,
 * so they stay set until a setter replaces them or a new session is made.
 */
package com.ixtavik.cbox.module.reverse;

/**
 * One gesture as ReverseAgent follows it: its state (IDLE until the agent advances it) and the
 * downs, ups and moves seen so far. Unset events are null.
 */
public class ReverseSession {
    /**
     * Starts at IDLE, and only setState moves it on.
     */
    private BJCastReverseState state = BJCastReverseState.IDLE;
    /**
     * firstdown, firstup, seconddown and secondup hold up to two down/up pairs of the gesture.
     */
    private MotionEventWrapper firstdown;
    private MotionEventWrapper firstup;
    private MotionEventWrapper seconddown;
    private MotionEventWrapper secondup;
    private MotionEventWrapper lastMoveEvent;
    private MotionEventWrapper latestMotionEvent;

    /**
     * Package-private, unlike the event accessors below.
     */
    BJCastReverseState getState() {
        return state;
    }

    void setState(BJCastReverseState state) {
        this.state = state;
    }

    public MotionEventWrapper getFirstdown() {
        return firstdown;
    }

    public void setFirstdown(MotionEventWrapper firstdown) {
        this.firstdown = firstdown;
    }

    public MotionEventWrapper getFirstup() {
        return firstup;
    }

    public void setFirstup(MotionEventWrapper firstup) {
        this.firstup = firstup;
    }

    public MotionEventWrapper getSeconddown() {
        return seconddown;
    }

    public void setSeconddown(MotionEventWrapper seconddown) {
        this.seconddown = seconddown;
    }

    public MotionEventWrapper getSecondup() {
        return secondup;
    }

    public void setSecondup(MotionEventWrapper secondup) {
        this.secondup = secondup;
    }

    public MotionEventWrapper getLastMoveEvent() {
        return lastMoveEvent;
    }

    public void setLastMoveEvent(MotionEventWrapper lastMoveEvent) {
        this.lastMoveEvent = lastMoveEvent;
    }

    public MotionEventWrapper getLatestMotionEvent() {
        return latestMotionEvent;
    }

    public void setLatestMotionEvent(MotionEventWrapper latestMotionEvent) {
        this.latestMotionEvent = latestMotionEvent;
    }
}
