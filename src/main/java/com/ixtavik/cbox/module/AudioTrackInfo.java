package com.ixtavik.cbox.module;

/**
 * One audio track: codec type (101 is AAC, 100 is PCM) and sample rate in Hz.
 */
public class AudioTrackInfo {
    private int audioCodecType;
    private int sampleRate;

    public AudioTrackInfo(int audioCodecType, int sampleRate) {
        this.audioCodecType = audioCodecType;
        this.sampleRate = sampleRate;
    }

    public int getAudioCodecType() {
        return audioCodecType;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public String toString() {
        return "AudioTrackInfo{" +
                "audioCodecType=" + audioCodecType +
                ", sampleRate=" + sampleRate +
                '}';
    }
}
