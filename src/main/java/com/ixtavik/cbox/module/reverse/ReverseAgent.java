/*
 * Turns touch and mouse-wheel input on a view into ReverseEvent messages sent to the peer at ip.
 * Raw events enter through onTouchListener and onGenericMotionEvent, which record the view size
 * and feed a GestureDetector whose callbacks run this class's listener methods. Those methods keep
 * one ReverseSession per gesture in curSession (moved to lastSession when closed), and its state
 * decides whether a tap, double tap, drag or long press is sent. Each event is encoded and sent on
 * one HandlerThread in post order, stamped with a running sequence number. init must be called
 * before input arrives and unUnit stops the thread, while session state is guarded by locking on
 * the agent because the detector's timed callbacks and the delayed move-end check run on that
 * thread.
 */
package com.ixtavik.cbox.module.reverse;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.ixtavik.cbox.util.Log;

/**
 * Serves as both the gesture listener and the double-tap listener of its own detector (see init),
 * so every detector callback lands on this object.
 */
public class ReverseAgent extends GestureDetector.SimpleOnGestureListener {

    /**
     * Tag for most log lines here.
     */
    private static final String TAG = "reverse_new";

    private Context context;
    /**
     * Owns the looper behind handler; created in init, then stopped and cleared in unUnit.
     */
    private HandlerThread handlerThread = null;
    /**
     * Posts work to handlerThread. While it is null, before init, ayscSendReverseEvent and the
     * wheel path drop their events and no move-end check is scheduled.
     */
    private Handler handler = null;
    private GestureDetector gestureDetector;
    /**
     * Session most recently closed by resetReverseSession; onSingleTapUp compares its first-down
     * time with the current press.
     */
    private ReverseSession lastSession = null;
    /**
     * Gesture being tracked, null between gestures. onDown creates it and resetReverseSession
     * moves it to lastSession.
     */
    private ReverseSession curSession = null;
    private String ip;

    /**
     * Last view size passed to onTouchListener or onGenericMotionEvent; each outgoing ReverseEvent
     * carries it next to its coordinates.
     */
    private int width;
    private int height;
    /**
     * Counter stamped on each outgoing event by genSeq, starting at 0.
     */
    private int seq;

    /**
     * Used by sendReverseEvent; cleared in unUnit.
     */
    private BJCastReverseChannel reverseChannel;

    /**
     * Only stores fields and creates the channel; no thread or detector exists until init runs.
     */
    ReverseAgent(Context context, String ip) {
        this.context = context;
        this.ip = ip;
        seq = 0;
        reverseChannel = new BJCastReverseChannel();
    }

    public static String getTAG() {
        return TAG;
    }

    public ReverseSession getLastSession() {
        return lastSession;
    }

    public void setLastSession(ReverseSession lastSession) {
        this.lastSession = lastSession;
    }

    public ReverseSession getCurSession() {
        return curSession;
    }

    public void setCurSession(ReverseSession curSession) {
        this.curSession = curSession;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
    }

    /**
     * Turns the detector's scroll callbacks into a drag. The first call switches the session to
     * MOVE and sends a DOWN at the gesture's initial press, then each call sends MOVE segments
     * from the last sent point through every historical sample to the current point.
     */
    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
        if (motionEvent != null && motionEvent1 != null) {
            Log.i(TAG, "onScroll: motionEvent:" + MotionEventUtil.debugString(motionEvent));
            Log.i(TAG, "onScroll: motionEvent1:" + MotionEventUtil.debugString(motionEvent1));
            Log.i(TAG, "onScroll: distanceX:" + distanceX + " distanceY" + distanceY);
            synchronized (this) {
                if (curSession != null) {
                    // Only the first scroll of a session sends the DOWN, since later calls find
                    // MOVE already set. The DOWN uses the initial press position with the view
                    // size recorded at that press.
                    if (curSession.getState() != BJCastReverseState.MOVE) {
                        curSession.setState(BJCastReverseState.MOVE);
                        ReverseEvent downReverseEvent = new ReverseEvent(MotionEvent.ACTION_DOWN, motionEvent.getX(),
                                motionEvent.getY(), curSession.getFirstdown().getViewWidth(), curSession.getFirstdown().getViewHeight(), genSeq());
                        ayscSendReverseEvent(downReverseEvent);
                    }

                    MotionEventWrapper curlastMotionEvent = curSession.getLastMoveEvent();
                    // On the first scroll the chain is seeded with the initial press, so the first
                    // segment starts where the finger went down.
                    if (curlastMotionEvent == null) {
                        MotionEventWrapper _curWrapper = new MotionEventWrapper(motionEvent, getWidth(), getHeight());
                        curSession.setLastMoveEvent(_curWrapper);
                    }
                    curlastMotionEvent = curSession.getLastMoveEvent();
                    // historical points
                    int histry_sz = motionEvent1.getHistorySize();
                    float x, y;
                    // Each sample becomes one segment from the previous endpoint. Example: last
                    // point (10,10), samples (12,11) and (15,13), current (18,16) gives segments
                    // (10,10)->(12,11), (12,11)->(15,13) and then (15,13)->(18,16) below.
                    for (int i = 0; i < histry_sz; i++) {
                        curlastMotionEvent = curSession.getLastMoveEvent();
                        x = motionEvent1.getHistoricalX(i);
                        y = motionEvent1.getHistoricalY(i);
                        ReverseEvent reverseEventhistry = new ReverseEvent(MotionEvent.ACTION_MOVE,
                                curlastMotionEvent.getPos().getX(), curlastMotionEvent.getPos().getY(),
                                x, y, getWidth(), getHeight(), genSeq());
                        ayscSendReverseEvent(reverseEventhistry);
                        // A historical sample's wrapper takes the current event's down and event
                        // times, not the sample's own time.
                        MotionEventWrapper moveEvent = new MotionEventWrapper(x, y, getWidth(), getHeight(), motionEvent1.getDownTime(),
                                motionEvent1.getEventTime());
                        curSession.setLastMoveEvent(moveEvent);
                    }

                    // current position, going on from the last historical sample if there was one
                    curlastMotionEvent = curSession.getLastMoveEvent();
                    ReverseEvent reverseEvent = new ReverseEvent(MotionEvent.ACTION_MOVE, curlastMotionEvent.getPos().getX(), curlastMotionEvent.getPos().getY(),
                            motionEvent1.getX(), motionEvent1.getY(), getWidth(), getHeight(), genSeq());
                    ayscSendReverseEvent(reverseEvent);
                    // Kept so the next onScroll call continues from this point.
                    MotionEventWrapper moveEvent = new MotionEventWrapper(motionEvent1, getWidth(), getHeight());
                    curSession.setLastMoveEvent(moveEvent);
                }
            }
            return super.onScroll(motionEvent, motionEvent1, distanceX, distanceY);
        } else {
            return super.onScroll(motionEvent, motionEvent1, distanceX, distanceY);
        }
    }

    /**
     * Ends a drag when the detector reports a fling. If the session was dragging, an UP is sent at
     * the lift point, given as both start and end; in any state the session is then closed.
     * Closing it here also makes a pending ChenckMoveSessionEnd find a different curSession and
     * send nothing.
     */
    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
        if (motionEvent != null && motionEvent1 != null) {
            Log.i(TAG, "onFling: motionEvent:" + MotionEventUtil.debugString(motionEvent));
            Log.i(TAG, "onFling: motionEvent1:" + MotionEventUtil.debugString(motionEvent1));
            Log.i(TAG, "onFling: velocityX:" + velocityX + " velocityY" + velocityY);
            synchronized (this) {
                if (curSession != null) {
                    if (curSession.getState() == BJCastReverseState.MOVE) {
                        ReverseEvent reverseEvent = new ReverseEvent(MotionEvent.ACTION_UP, motionEvent1.getX(),
                                motionEvent1.getY(), motionEvent1.getX(), motionEvent1.getY(), getWidth(), getHeight(), genSeq());
                        ayscSendReverseEvent(reverseEvent);
                    }
                    resetReverseSession();
                }
            }
            return super.onFling(motionEvent, motionEvent1, velocityX, velocityY);
        } else {
            return super.onFling(motionEvent, motionEvent1, velocityX, velocityY);
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
        super.onShowPress(e);
    }

    /**
     * Starts a session for each press. With no session it opens one; during a double tap it
     * records the second press on the same session; otherwise it first settles the open session
     * and then replaces it.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        if (e == null) {
            return super.onDown(e);
        }
        Log.i(TAG, "onDown: " + MotionEventUtil.debugString(e));
        synchronized (this) {
            if (curSession == null) {
                curSession = new ReverseSession();
                curSession.setFirstdown(new MotionEventWrapper(e, width, height));
            } else {
                // Any other state means an earlier session is still open. It is closed before the
                // new one starts.
                if (BJCastReverseState.DOUBLETAP != curSession.getState()) {
                    if (BJCastReverseState.MOVE == curSession.getState()) {
                        // A drag lifted without onFling: the new session keeps ChenckMoveSessionEnd
                        // from sending its UP, so it is sent here at the drag's last point.
                        MotionPos upPos = curSession.getLastMoveEvent().getPos();
                        // Relies on lastMoveEvent, which onScroll always sets in the same locked
                        // block that puts the session in MOVE.
                        ayscSendReverseEvent(new ReverseEvent(MotionEvent.ACTION_UP, upPos.getX(), upPos.getY(),
                                upPos.getX(), upPos.getY(), getWidth(), getHeight(), genSeq()));
                    }
                    // A single tap was already sent in onSingleTapUp. Only a session that never got
                    // its up (IDLE) is flushed as a tap.
                    if (BJCastReverseState.IDLE == curSession.getState()) {
                        // flush the pending session as a tap
                        curSession.setFirstup(curSession.getFirstdown());

                        // Because the down was copied in as the up, the midpoint equals the press
                        // point: a down at (40,60) sends DOWN and UP both at (40,60).
                        float firstDownX = curSession.getFirstdown().getPos().getX();
                        float firstDownY = curSession.getFirstdown().getPos().getY();
                        float firstUpX = curSession.getFirstup().getPos().getX();
                        float firstUpY = curSession.getFirstup().getPos().getY();
                        float avrX = (firstDownX + firstUpX) / 2;
                        float avrY = (firstDownY + firstUpY) / 2;

                        ReverseEvent reverseEventdown = new ReverseEvent(MotionEvent.ACTION_DOWN, avrX, avrY,
                                curSession.getFirstdown().getViewWidth(), curSession.getFirstdown().getViewHeight(), genSeq());
                        ayscSendReverseEvent(reverseEventdown);
                        ReverseEvent reverseEventup = new ReverseEvent(MotionEvent.ACTION_UP, avrX, avrY,
                                curSession.getFirstup().getViewWidth(), curSession.getFirstup().getViewHeight(), genSeq());
                        ayscSendReverseEvent(reverseEventup);
                    }
                    // The old session becomes lastSession before the new one is created, which is
                    // what onSingleTapUp's 300 ms comparison reads.
                    resetReverseSession();
                    curSession = new ReverseSession();
                    curSession.setFirstdown(new MotionEventWrapper(e, getWidth(), getHeight()));
                } else {
                    curSession.getFirstup();
                    // For a second press the detector calls onDoubleTap before onDown, so the
                    // state is already DOUBLETAP and this press is kept as the second down that
                    // onDoubleTapEvent uses.
                    curSession.setSeconddown(new MotionEventWrapper(e, getWidth(), getHeight()));
                }
            }
        }
        return super.onDown(e);
    }

    /**
     * Only marks the session; nothing is sent until onDoubleTapEvent sees the second lift.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (e == null) {
            return super.onDoubleTap(e);
        }
        Log.i(TAG, "onDoubleTap: " + MotionEventUtil.debugString(e));
        synchronized (this) {
            if (curSession != null) {
                curSession.setState(BJCastReverseState.DOUBLETAP);
            }
        }
        return super.onDoubleTap(e);
    }

    /**
     * Called for the down, moves and up of the second tap; only an UP while the session is in
     * DOUBLETAP acts.
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        if (e == null) {
            return super.onDoubleTapEvent(e);
        }
        Log.i(TAG, "onDoubleTapEvent: " + MotionEventUtil.debugString(e));
        synchronized (this) {
            if (curSession != null) {
                if (curSession.getState() == BJCastReverseState.DOUBLETAP) {
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        curSession.setSecondup(new MotionEventWrapper(e, getWidth(), getHeight()));
                        float firstDownX = curSession.getFirstdown().getPos().getX();
                        float firstDownY = curSession.getFirstdown().getPos().getY();
                        float firstUpX = curSession.getFirstup().getPos().getX();
                        float firstUpY = curSession.getFirstup().getPos().getY();
                        // The pair is placed at the midpoint of the first tap, not the second.
                        // Example: first down (100,200) and first up (104,206) give (102,203).
                        float avrX = (firstDownX + firstUpX) / 2;
                        float avrY = (firstDownY + firstUpY) / 2;
                        ReverseEvent reverseEventdown = new ReverseEvent(MotionEvent.ACTION_DOWN, avrX, avrY,
                                curSession.getSeconddown().getViewWidth(), curSession.getSeconddown().getViewHeight(), genSeq());
                        // The double-click flag is set on both DOWN and UP, whose view sizes come
                        // from the second press and lift.
                        reverseEventdown.setDoubleClick(1);
                        ayscSendReverseEvent(reverseEventdown);
                        ReverseEvent reverseEventup = new ReverseEvent(MotionEvent.ACTION_UP, avrX, avrY,
                                curSession.getSecondup().getViewWidth(), curSession.getSecondup().getViewHeight(), genSeq());
                        reverseEventup.setDoubleClick(1);
                        ayscSendReverseEvent(reverseEventup);
                        // Closes the session so the next press starts a new one.
                        resetReverseSession();
                    }
                }
            }
        }
        return super.onDoubleTapEvent(e);
    }

    /**
     * Handles the lift of a press that did not turn into a drag. Only an IDLE session is acted on:
     * it records the up, becomes SINGLETAP, then sends a tap, a long press or a repeat of the
     * previous tap as chosen below. Any other state, or no session, is simply closed.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        Log.i(TAG, "onSingleTapUp: " + MotionEventUtil.debugString(motionEvent));
        synchronized (this) {
            if (curSession != null && curSession.getState() == BJCastReverseState.IDLE) {
                curSession.setFirstup(new MotionEventWrapper(motionEvent, getWidth(), getHeight()));
                curSession.setState(BJCastReverseState.SINGLETAP);

                if (curSession.getState() == BJCastReverseState.SINGLETAP) {
                    // Only a lastSession that ended as SINGLETAP and was pressed under 300 ms
                    // before this press takes the first branch; every other case, including no
                    // lastSession, runs the same tap or long-press logic.
                    if (lastSession != null) {
                        if (lastSession.getState() == BJCastReverseState.SINGLETAP) {
                            // Both values are down times in milliseconds. Example: previous press
                            // at 10000 and this one at 10250 give 250 < 300, so the previous tap's
                            // DOWN/UP is sent again at its own midpoint. This session's own tap is
                            // not sent in this branch, and the session stays open as SINGLETAP.
                            if ((curSession.getFirstdown().getDowntime() - lastSession.getFirstdown().getDowntime()) < 300) {
                                float _firstDownX = lastSession.getFirstdown().getPos().getX();
                                float _firstDownY = lastSession.getFirstdown().getPos().getY();
                                float _firstUpX = lastSession.getFirstup().getPos().getX();
                                float _firstUpY = lastSession.getFirstup().getPos().getY();
                                float _avrX = (_firstDownX + _firstUpX) / 2;
                                float _avrY = (_firstDownY + _firstUpY) / 2;

                                ReverseEvent LastreverseEventdown = new ReverseEvent(MotionEvent.ACTION_DOWN, _avrX, _avrY,
                                        lastSession.getFirstdown().getViewWidth(), lastSession.getFirstdown().getViewHeight(), genSeq());
                                ayscSendReverseEvent(LastreverseEventdown);
                                ReverseEvent LastreverseEventup = new ReverseEvent(MotionEvent.ACTION_UP, _avrX, _avrY,
                                        lastSession.getFirstup().getViewWidth(), lastSession.getFirstup().getViewHeight(), genSeq());
                                ayscSendReverseEvent(LastreverseEventup);
                                Log.i(TAG, "onSingleTapUp: use last session.");
                            }else {

                                // Press length is this lift's event time minus the press's down
                                // time, and over 1000 ms counts as a long press. Example: down
                                // 5000 and up 6200 give 1200, so LONGPRESS; an up at 5800 gives
                                // 800 and a normal tap. The detector's own long press is off (see
                                // init), so this is the only long-press test.
                                if (curSession.getFirstup().getEventtime() - curSession.getFirstdown().getDowntime() > 1000) {
                                    curSession.setState(BJCastReverseState.LONGPRESS);
                                }
                                // A plain tap leaves the session open as SINGLETAP; it reaches
                                // lastSession when onSingleTapConfirmed or the next onDown closes
                                // it, or turns into a double tap if onDoubleTap marks it first.
                                if (curSession.getState() == BJCastReverseState.SINGLETAP) {
                                    float firstDownX = curSession.getFirstdown().getPos().getX();
                                    float firstDownY = curSession.getFirstdown().getPos().getY();
                                    float firstUpX = curSession.getFirstup().getPos().getX();
                                    float firstUpY = curSession.getFirstup().getPos().getY();
                                    float avrX = (firstDownX + firstUpX) / 2;
                                    float avrY = (firstDownY + firstUpY) / 2;

                                    ReverseEvent reverseEventdown = new ReverseEvent(MotionEvent.ACTION_DOWN, avrX, avrY,
                                            curSession.getFirstdown().getViewWidth(), curSession.getFirstdown().getViewHeight(), genSeq());
                                    ayscSendReverseEvent(reverseEventdown);
                                    ReverseEvent reverseEventup = new ReverseEvent(MotionEvent.ACTION_UP, avrX, avrY,
                                            curSession.getFirstup().getViewWidth(), curSession.getFirstup().getViewHeight(), genSeq());
                                    ayscSendReverseEvent(reverseEventup);
                                } else {

                                    float firstDownX = curSession.getFirstdown().getPos().getX();
                                    float firstDownY = curSession.getFirstdown().getPos().getY();
                                    float firstUpX = curSession.getFirstup().getPos().getX();
                                    float firstUpY = curSession.getFirstup().getPos().getY();
                                    float avrX = (firstDownX + firstUpX) / 2;
                                    float avrY = (firstDownY + firstUpY) / 2;
                                    // long press down / up
                                    ReverseEvent reverseEventdown = new ReverseEvent(3, avrX, avrY,
                                            curSession.getFirstdown().getViewWidth(), curSession.getFirstdown().getViewHeight(), genSeq());
                                    ayscSendReverseEvent(reverseEventdown);
                                    ReverseEvent reverseEventup = new ReverseEvent(4, avrX, avrY,
                                            curSession.getFirstup().getViewWidth(), curSession.getFirstup().getViewHeight(), genSeq());
                                    ayscSendReverseEvent(reverseEventup);
                                    // Unlike a tap, a long press closes its session right away.
                                    resetReverseSession();
                                }
                            }
                        }else {

                            // Reached when lastSession ended in a state other than SINGLETAP; same
                            // press-length test and sends as the branch above.
                            if (curSession.getFirstup().getEventtime() - curSession.getFirstdown().getDowntime() > 1000) {
                                curSession.setState(BJCastReverseState.LONGPRESS);
                            }
                            if (curSession.getState() == BJCastReverseState.SINGLETAP) {
                                float firstDownX = curSession.getFirstdown().getPos().getX();
                                float firstDownY = curSession.getFirstdown().getPos().getY();
                                float firstUpX = curSession.getFirstup().getPos().getX();
                                float firstUpY = curSession.getFirstup().getPos().getY();
                                float avrX = (firstDownX + firstUpX) / 2;
                                float avrY = (firstDownY + firstUpY) / 2;

                                ReverseEvent reverseEventdown = new ReverseEvent(MotionEvent.ACTION_DOWN, avrX, avrY,
                                        curSession.getFirstdown().getViewWidth(), curSession.getFirstdown().getViewHeight(), genSeq());
                                ayscSendReverseEvent(reverseEventdown);
                                ReverseEvent reverseEventup = new ReverseEvent(MotionEvent.ACTION_UP, avrX, avrY,
                                        curSession.getFirstup().getViewWidth(), curSession.getFirstup().getViewHeight(), genSeq());
                                ayscSendReverseEvent(reverseEventup);
                            } else {

                                float firstDownX = curSession.getFirstdown().getPos().getX();
                                float firstDownY = curSession.getFirstdown().getPos().getY();
                                float firstUpX = curSession.getFirstup().getPos().getX();
                                float firstUpY = curSession.getFirstup().getPos().getY();
                                float avrX = (firstDownX + firstUpX) / 2;
                                float avrY = (firstDownY + firstUpY) / 2;
                                // long press down / up
                                ReverseEvent reverseEventdown = new ReverseEvent(3, avrX, avrY,
                                        curSession.getFirstdown().getViewWidth(), curSession.getFirstdown().getViewHeight(), genSeq());
                                ayscSendReverseEvent(reverseEventdown);
                                ReverseEvent reverseEventup = new ReverseEvent(4, avrX, avrY,
                                        curSession.getFirstup().getViewWidth(), curSession.getFirstup().getViewHeight(), genSeq());
                                ayscSendReverseEvent(reverseEventup);
                                resetReverseSession();
                            }
                        }
                    }else {

                        // Reached when there is no lastSession yet, as for the first press after
                        // creation; same test and sends as above.
                        if (curSession.getFirstup().getEventtime() - curSession.getFirstdown().getDowntime() > 1000) {
                            curSession.setState(BJCastReverseState.LONGPRESS);
                        }
                        if (curSession.getState() == BJCastReverseState.SINGLETAP) {
                            float firstDownX = curSession.getFirstdown().getPos().getX();
                            float firstDownY = curSession.getFirstdown().getPos().getY();
                            float firstUpX = curSession.getFirstup().getPos().getX();
                            float firstUpY = curSession.getFirstup().getPos().getY();
                            float avrX = (firstDownX + firstUpX) / 2;
                            float avrY = (firstDownY + firstUpY) / 2;

                            ReverseEvent reverseEventdown = new ReverseEvent(MotionEvent.ACTION_DOWN, avrX, avrY,
                                    curSession.getFirstdown().getViewWidth(), curSession.getFirstdown().getViewHeight(), genSeq());
                            ayscSendReverseEvent(reverseEventdown);
                            ReverseEvent reverseEventup = new ReverseEvent(MotionEvent.ACTION_UP, avrX, avrY,
                                    curSession.getFirstup().getViewWidth(), curSession.getFirstup().getViewHeight(), genSeq());
                            ayscSendReverseEvent(reverseEventup);
                        } else {

                            float firstDownX = curSession.getFirstdown().getPos().getX();
                            float firstDownY = curSession.getFirstdown().getPos().getY();
                            float firstUpX = curSession.getFirstup().getPos().getX();
                            float firstUpY = curSession.getFirstup().getPos().getY();
                            float avrX = (firstDownX + firstUpX) / 2;
                            float avrY = (firstDownY + firstUpY) / 2;
                            // long press down / up
                            ReverseEvent reverseEventdown = new ReverseEvent(3, avrX, avrY,
                                    curSession.getFirstdown().getViewWidth(), curSession.getFirstdown().getViewHeight(), genSeq());
                            ayscSendReverseEvent(reverseEventdown);
                            ReverseEvent reverseEventup = new ReverseEvent(4, avrX, avrY,
                                    curSession.getFirstup().getViewWidth(), curSession.getFirstup().getViewHeight(), genSeq());
                            ayscSendReverseEvent(reverseEventup);
                            resetReverseSession();
                        }
                    }
                }
            } else {
                // resetReverseSession does nothing when there is no session, so this branch is
                // harmless for a lift with none.
                Log.i(TAG, "onSingleTapUp: " + MotionEventUtil.debugString(motionEvent));
                resetReverseSession();
            }
        }
        return super.onSingleTapUp(motionEvent);
    }

    /**
     * The detector delivers this through its handler, on the sender thread, once no second tap
     * followed. It closes the session, moving a SINGLETAP session into lastSession.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Log.i(TAG, "onSingleTapConfirmed: " + MotionEventUtil.debugString(e));
        synchronized (this) {
            if (curSession != null){
                resetReverseSession();
            }
        }
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onContextClick(MotionEvent event) {
        Log.i(TAG, "onContextClick: " + MotionEventUtil.debugString(event));
        return super.onContextClick(event);
    }

    /**
     * Entry point for each touch event on the view. It records the view size, keeps the latest
     * event of a drag, then passes the event to the detector, whose callbacks above run from here.
     * init must run first, because gestureDetector is only created there.
     */
    public boolean onTouchListener(MotionEvent event, int viewWidth, int viewHeight) {
        Log.i(TAG, "onTouchListener: " + MotionEventUtil.debugString(event));
        setWidthAndHeight(viewWidth, viewHeight);
        synchronized (this) {
            if (curSession != null) {
                if (curSession.getState() == BJCastReverseState.MOVE) {
                    MotionEventWrapper latestMotionEvent = new MotionEventWrapper(event, viewWidth, viewHeight);
                    curSession.setLatestMotionEvent(latestMotionEvent);
                    // Masking with ACTION_MASK removes the pointer-index bits, so this is the
                    // action alone.
                    if ((event.getAction()& MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        // An UP during a drag schedules a check 300 ms later; if onFling or a new
                        // press has not closed the session by then, the check sends the drag's UP.
                        if (handler != null) {
                            handler.postDelayed(new ChenckMoveSessionEnd(curSession, this), 300);
                        }
                    }
                }
            }
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Forwards mouse-wheel scrolls from pointer-class devices as an event with action code 5, with
     * the vertical axis value in the first coordinate slot; other generic events are ignored.
     * Always returns true, whether or not anything was sent.
     */
    public boolean onGenericMotionEvent(MotionEvent event, int viewWidth, int viewHeight) {
        setWidthAndHeight(viewWidth, viewHeight);
        if (event.getAction() == MotionEvent.ACTION_SCROLL && (event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            float vScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            Log.i("reverse", "onGenericMotionEvent: ACTION_SCROLL axisValue:" + vScroll);
            // wheel scroll event
            ReverseEvent reverseEvent = new ReverseEvent(
                    5, vScroll, 0, 0, 0,
                    ReverseAgent.this.getWidth(), ReverseAgent.this.getHeight(),
                    ReverseAgent.this.genSeq()
            );
            // Posted straight to the handler like ayscSendReverseEvent, so it is dropped before
            // init.
            if (handler != null) {
                ReverseEventSinker sinker = new ReverseEventSinker(reverseEvent);
                handler.post(sinker);
            }
        }
        return true;
    }

    /**
     * Creates the sender thread and a detector bound to its looper, so the detector's timed
     * callbacks such as onSingleTapConfirmed run on that thread. Long press is turned off, leaving
     * onSingleTapUp's 1000 ms test to detect it, and this object is also set as the double-tap
     * listener. Always returns true.
     */
    public boolean init() {
        handlerThread = new HandlerThread("ReverseAgent_" + ip);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        gestureDetector = new GestureDetector(context, this, handler);
        gestureDetector.setIsLongpressEnabled(false);
        gestureDetector.setOnDoubleTapListener(this);
        return true;
    }

    /**
     * Stops the sender thread and waits for it to end. quit discards messages still queued, so
     * events not yet sent and pending move-end checks are dropped.
     */
    public void unUnit() {
        if (handlerThread != null) {
            handlerThread.quit();
            try {
                handlerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handlerThread = null;
        }
        reverseChannel = null;
        Log.i(TAG, "unUnit: reverse agent ip:" + getIp());
    }

    private void setWidthAndHeight(int width, int height) {
        // Only a change updates and logs the size, so a stream of events at the same size leaves
        // it untouched.
        if ((getWidth() != width) || (getHeight() != height)) {
            setWidth(width);
            setHeight(height);
            Log.i("reverse", "setViewWidthAndHeight: width:" + getWidth() + " height:" + getHeight() + " ip:" + getIp());
        }
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public HandlerThread getHandlerThread() {
        return handlerThread;
    }

    public void setHandlerThread(HandlerThread handlerThread) {
        this.handlerThread = handlerThread;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public int getSeq() {
        return seq;
    }

    /**
     * Returns the current number, then increments it: the first call gives 0 and the next 1.
     */
    public int genSeq() {
        return seq++;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * Closes the current gesture by keeping it as lastSession; with no current session,
     * lastSession is left as it was. Every caller holds the lock on this agent.
     */
    private void resetReverseSession(){
        if (curSession != null) {
            lastSession = curSession;
            curSession = null;
        }
    }

    /**
     * Encodes the event to a string and sends it to ip through the channel. It runs on the handler
     * thread, from either a ReverseEventSinker or ChenckMoveSessionEnd.
     */
    private void sendReverseEvent(ReverseEvent event){
        String msg = event.encode();
        reverseChannel.sendRerverseEvent(this.getIp(), msg);
    }

    /**
     * Queues the send on the handler thread, so encoding and network work leave the caller's
     * thread and events go out in the order posted; before init the event is dropped.
     */
    private void ayscSendReverseEvent(ReverseEvent event){
        ReverseEventSinker sinker = new ReverseEventSinker(event);
        if (handler != null) {
            handler.post(sinker);
        }
    }

    /**
     * Carries one event to sendReverseEvent on the handler thread.
     */
    private class ReverseEventSinker implements Runnable {

        private ReverseEvent event;

        ReverseEventSinker(ReverseEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            ReverseAgent.this.sendReverseEvent(event);
        }
    }

    /**
     * Delayed check posted by onTouchListener when a dragging finger lifts.
     */
    private class ChenckMoveSessionEnd implements Runnable {

        private ReverseSession session;
        private ReverseAgent agent;

        ChenckMoveSessionEnd(ReverseSession session, ReverseAgent agent) {
            this.session = session;
            this.agent = agent;
        }

        @Override
        public void run() {
            synchronized (agent) {
                // Reference comparison: if onFling, onDown or another path has closed or replaced
                // the session in the meantime, nothing is sent.
                if (this.session == curSession) {
                    MotionEventWrapper event = session.getLatestMotionEvent();
                    if (event != null) {
                        // The latest event must still be that UP; if onTouchListener recorded a
                        // newer event for the same session, the send is skipped.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // the move session is still open after its last up; send the up event and close it
                            Log.i(TAG, "run: ChenckMoveSessionEnd fix a up event to sender ip:" + ip);
                            ReverseEvent reverseEventup = new ReverseEvent(MotionEvent.ACTION_UP, event.getPos().getX(), event.getPos().getY(),
                                    event.getPos().getX(), event.getPos().getY(), getWidth(), getHeight(), genSeq());
                            // Sent directly, not posted, because this already runs on the handler
                            // thread.
                            sendReverseEvent(reverseEventup);
                            resetReverseSession();
                        }
                    }
                }
            }
        }
    }
}
