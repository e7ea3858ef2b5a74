package com.ksjgs.app.libmedia.inter;

/**
 * Told by the voice recorder when recording starts and stops.
 */
public interface KSAudioCallBack {

    void ksStartRecordAudio();

    void ksStopRecordAudio();
}
