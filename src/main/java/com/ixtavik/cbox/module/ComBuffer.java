/*
 * Holds a byte array together with its used length, capacity, timestamp and an idle counter.
 * Buffers are recycled through ComBufferPool and handed out to MediaChannel callers.
 */
package com.ixtavik.cbox.module;

public class ComBuffer {
    public byte[] buffer;
    public int len;
    public int cap;
    public long ts;
    public int level;

    public ComBuffer(int size) {
        buffer = new byte[size];
        len = 0;
        cap = size;
        ts = 0;
        level = 0;
    }
    /**
     * Wraps the caller's array without copying it and treats size as both length and capacity, so
     * cap is only as accurate as the size passed in.
     */
    public ComBuffer(byte[] data,int size,long dts){
        buffer = data;
        len = size;
        cap = size;
        ts = dts;
        level = 0;
    }
    /**
     * Clears length, timestamp and idle count but keeps the bytes and the capacity, so a pooled
     * buffer can be refilled up to cap.
     */
    public void reset()
    {
        len = 0;
        ts = 0;
        level = 0;
    }
    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getCap() {
        return cap;
    }

    public void setCap(int cap) {
        this.cap = cap;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Counts idle sweeps by ComBufferPool. reqBuffer resets it when the buffer is handed out
     * again.
     */
    public void incLevel() {
        this.level++;
    }

    void resetLevel() {
        level = 0;
    }

    @Override
    public String toString() {
        return "ComBuffer{" +
                ", len=" + len +
                ", cap=" + cap +
                ", ts=" + ts +
                '}';
    }
}
