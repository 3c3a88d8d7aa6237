package app.audio.encoder

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.nio.ByteBuffer

/**
 * One MP4 muxer shared by the encoders of a recording: it starts once all trackCount tracks are added
 * (each encoder calls start() after its addTrack), and samples written before that are dropped.
 */
class MuxerWrapper(file: File, private val trackCount: Int) {
    private val muxer = MediaMuxer(file.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    private var tracks = 0
    private var started = false

    @Synchronized
    fun isStarted(): Boolean = started

    @Synchronized
    fun addTrack(format: MediaFormat): Int {
        tracks++
        return muxer.addTrack(format)
    }

    @Synchronized
    fun start() {
        if (!started && tracks == trackCount) {
            muxer.start()
            started = true
        }
    }

    @Synchronized
    fun writeSampleData(track: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        if (started) {
            muxer.writeSampleData(track, buffer, info)
        }
    }

    /** Ends the file; a muxer that never started has nothing to end. */
    @Synchronized
    fun stop() {
        if (started) {
            muxer.stop()
            started = false
        }
    }

    @Synchronized
    fun release() {
        muxer.release()
    }
}
