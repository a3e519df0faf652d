package com.ixtavik.cbox.module;

/**
 * Receive statistics of one stream: bitrate in kbit/s and loss rate, over the whole session and
 * over the current round.
 */
public class MediaStatistics {
    private float bitrateKbps;
    private float bitrateKbpsCurRound;
    private float lostRate;
    private float lostRateCurRound;

    public MediaStatistics(float bitrateKbps, float bitrateKbpsCurRound, float lostRate, float lostRateCurRound) {
        this.bitrateKbps = bitrateKbps;
        this.bitrateKbpsCurRound = bitrateKbpsCurRound;
        this.lostRate = lostRate;
        this.lostRateCurRound = lostRateCurRound;
    }

    public float getBitrateKbps() {
        return bitrateKbps;
    }

    public float getBitrateKbpsCurRound() {
        return bitrateKbpsCurRound;
    }

    public float getLostRate() {
        return lostRate;
    }

    public float getLostRateCurRound() {
        return lostRateCurRound;
    }
}
