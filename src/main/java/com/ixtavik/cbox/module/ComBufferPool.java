/*
 * Recycles ComBuffers by capacity. reqBuffer takes the first free buffer that is large enough or
 * allocates a new one, relBuffer returns a buffer to the free list, and checkAndFreeIdleBuffer
 * ages free buffers and drops those idle too long. The list and both counters change only under
 * one ReentrantLock. A buffer handed out belongs to the caller until it is released back.
 */
package com.ixtavik.cbox.module;

import com.ixtavik.cbox.util.Log;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Free list of ComBuffers. freeBufNum tracks list entries; totalBufNum counts buffers created
 * minus those dropped by idle sweeps and relaseAll.
 */
public class ComBufferPool {
    private LinkedList<ComBuffer> bufferPoolList;
    private ComBufferCompare compare;
    private int freeBufNum;
    private int totalBufNum;
    private ReentrantLock lock;

    public ComBufferPool() {
        bufferPoolList = new LinkedList<ComBuffer>();
        compare = new ComBufferCompare();
        freeBufNum = 0;
        totalBufNum = 0;
        lock = new ReentrantLock();
    }

    @Override
    public String toString() {
        return "ComBufferPool [bufferPoolList=" + bufferPoolList + "]";
    }

    public String toStatString() {
        return "ComBufferPool [totalBufNum=" + totalBufNum + " freeNum=" + freeBufNum + "]";
    }

    /**
     * The new buffer is sized exactly to s. Only the counter update needs the lock, because the
     * buffer is not yet shared.
     */
    public ComBuffer allocBuffer(int s) {
        ComBuffer buf = new ComBuffer(s);
        lock.lock();
        try {
            totalBufNum++;
        } finally {
            lock.unlock();
        }
        return buf;
    }

    /**
     * Only the free list is discarded, so totalBufNum falls by freeBufNum and still counts the
     * buffers that callers hold.
     */
    public void relaseAll() {
        lock.lock();
        try {
            totalBufNum -= freeBufNum;
            freeBufNum = 0;
            bufferPoolList.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * First fit in list order, not best fit: with free capacities 100 then 4096, a request for 50
     * takes the 100 buffer. The level is cleared so that idle aging starts over. If nothing fits,
     * a new buffer of exactly expectLen is allocated after the lock is released.
     */
    public ComBuffer reqBuffer(int expectLen) {
        lock.lock();
        try {
            Iterator<ComBuffer> iterator = bufferPoolList.iterator();
            while (iterator.hasNext()) {
                ComBuffer buf = iterator.next();
                if (buf.getCap() >= expectLen) {
                    iterator.remove();
                    freeBufNum--;
                    buf.resetLevel();
                    return buf;
                }
            }
        } finally {
            lock.unlock();
        }

        return allocBuffer(expectLen);
    }

    /**
     * reset runs before the scan, so buf's len is 0, and so is the len of every pooled buffer. The
     * first entry therefore always matches and buf is inserted ahead of it, while an empty list
     * takes the final add. As a result, recently released buffers sit at the head, where reqBuffer
     * looks first.
     */
    public void relBuffer(ComBuffer buf) {
        buf.reset();
        lock.lock();
        try {
            freeBufNum++;
            ListIterator<ComBuffer> iterator = bufferPoolList.listIterator();
            while (iterator.hasNext()) {
                ComBuffer temp = iterator.next();
                if (temp.getLen() >= buf.getLen()) {
                    if (iterator.hasPrevious()) {
                        iterator.previous();
                        iterator.add(buf);
                    } else {
                        bufferPoolList.addFirst(buf);
                    }
                    return;
                }
            }
            bufferPoolList.add(buf);
            return;
        } finally {
            lock.unlock();
        }
    }

    private void relIdleBuffer(int maxIdleTimes) {
        lock.lock();
        try {
            Iterator<ComBuffer> iterator = bufferPoolList.iterator();
            while (iterator.hasNext()) {
                ComBuffer temp = iterator.next();
                if (temp.getLevel() >= maxIdleTimes) {
                    iterator.remove();
                    freeBufNum--;
                    totalBufNum--;
                }
            }
        } finally {
            lock.unlock();
        }

    }

    /**
     * Runs only when at least 30 buffers are free, and the list size is read before the lock is
     * taken. Each call ages every free buffer by one and drops any buffer that reaches 30, so a
     * buffer left unused through 30 such calls is released. The number freed is logged after the
     * lock is released.
     */
    public void checkAndFreeIdleBuffer() {
        int maxIdleTimes = 30;
        if (bufferPoolList.size() >= 30) {
            int relIdleBufNum = 0;
            lock.lock();
            try {
                Iterator<ComBuffer> iterator = bufferPoolList.iterator();
                while (iterator.hasNext()) {
                    ComBuffer temp = iterator.next();
                    temp.level++;
                    if (temp.getLevel() >= maxIdleTimes) {
                        iterator.remove();
                        freeBufNum--;
                        totalBufNum--;
                        relIdleBufNum++;
                    }
                }
            } finally {
                lock.unlock();
            }
            if (relIdleBufNum > 0)
                Log.i("bufpool", "checkAndFreeIdleBuffer: rel " + relIdleBufNum + " idle buf");
        }

    }

    /**
     * Orders buffers by ascending capacity.
     */
    private static class ComBufferCompare implements Comparator<ComBuffer> {

        @Override
        public int compare(ComBuffer o1, ComBuffer o2) {
            if (o1.getCap() < o2.getCap())
                return -1;
            else if (o1.getCap() > o2.getCap())
                return 1;
            return 0;
        }

    }
}
