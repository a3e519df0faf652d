/*
 * Checks ComBufferPool's reuse and ageing. A request takes the first free buffer large enough,
 * scanning the most recently released first, and clears its length; when none fits it allocates
 * one of exactly the asked size. checkAndFreeIdleBuffer frees buffers idle for thirty sweeps, but
 * not while fewer than thirty are free.
 */
package com.ixtavik.cbox.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComBufferPoolTest {

    @Test
    public void firstFitTakesTheFirstPooledBufferLargeEnough() {
        ComBufferPool pool = new ComBufferPool();
        ComBuffer small = pool.allocBuffer(50);
        ComBuffer big = pool.allocBuffer(100);
        big.setLen(100);
        pool.relBuffer(small);
        pool.relBuffer(big);          // released last, so scanned first

        ComBuffer got = pool.reqBuffer(40);
        assertSame(big, got);
        // Reuse resets the length from 100 to 0.
        assertEquals(0, got.getLen());
        // The 50-capacity buffer is the next fit for 40.
        assertSame(small, pool.reqBuffer(40));
    }

    @Test
    public void noFitAllocatesExactSize() {
        ComBufferPool pool = new ComBufferPool();
        ComBuffer small = pool.allocBuffer(50);
        pool.relBuffer(small);

        // No free buffer holds 80, so a new one of capacity exactly 80 is made and the 50 one
        // stays pooled.
        ComBuffer got = pool.reqBuffer(80);
        assertNotSame(small, got);
        assertEquals(80, got.getCap());
        assertSame(small, pool.reqBuffer(50));
    }

    @Test
    public void buffersIdleThroughThirtySweepsAreReleased() {
        ComBufferPool pool = new ComBufferPool();
        for (int i = 0; i < 30; i++) {
            pool.relBuffer(pool.allocBuffer(10));
        }
        for (int i = 0; i < 29; i++) {
            pool.checkAndFreeIdleBuffer();
        }
        // a buffer requested and given back starts its idle count again
        pool.relBuffer(pool.reqBuffer(10));
        // This is the thirtieth sweep: the 29 untouched buffers reach thirty idle sweeps and are
        // freed, while the reused one has only one, so it alone is left.
        pool.checkAndFreeIdleBuffer();
        assertEquals("ComBufferPool [totalBufNum=1 freeNum=1]", pool.toStatString());
    }

    @Test
    public void fewerThanThirtyFreeBuffersDoNotAge() {
        ComBufferPool pool = new ComBufferPool();
        for (int i = 0; i < 29; i++) {
            pool.relBuffer(pool.allocBuffer(10));
        }
        for (int i = 0; i < 40; i++) {
            // Forty sweeps over 29 free buffers free none.
            pool.checkAndFreeIdleBuffer();
        }
        assertEquals("ComBufferPool [totalBufNum=29 freeNum=29]", pool.toStatString());
    }
}
