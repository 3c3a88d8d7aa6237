/*
 * Records mono 16-bit PCM from the microphone at 44100 Hz, encodes it to AAC-LC with MediaCodec
 * and hands the encoded samples to the muxer wrapper. prepare must run first: it sizes the capture
 * buffer, then configures and starts the codec using that size. start runs recordTask on a
 * background thread. That task reads chunks and pushes each through encodeChunk until isRecording
 * turns false, then sends end of stream and releases the codec, the muxer and the recorder in
 * turn. The muxer gets its track and is started from inside encodeChunk, once the codec reports
 * its output format.
 */
package app.audio.encoder

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaRecorder
import android.os.Build
import java.nio.ByteBuffer
import java.util.concurrent.Executors

class AudioEncoder internal constructor(private val mediaMuxerWrapper: MuxerWrapper) {
    private lateinit var audioCodec: MediaCodec /* The encoder/decoder object */
    private lateinit var bufferInfo: MediaCodec.BufferInfo /* The buffer information object */
    /**
     * Volatile because stop writes it from the caller's thread while recordTask polls it on the
     * executor thread; encodeChunk also clears it when it sees end of stream.
     */
    @Volatile private var isRecording: Boolean = false /* Are we currently recording ? */
    private var audioRecord: AudioRecord? = null /* The object gathering audio samples from the mic */
    /**
     * Timestamp of the last sample written to the muxer; getTimestampUs never returns anything
     * below it.
     */
    private var lastPresentationTimeUs: Long = 0
    /**
     * Muxer track, set when the codec reports its output format; it stays -1 until then, but
     * nothing is written before that because the muxer has not started.
     */
    private var trackIndex: Int = -1
    /**
     * -1 means no output has been seen yet; afterwards it holds the largest presentation time the
     * codec has produced.
     */
    private var firstPresentationTimeUs: Long = -1
    /**
     * initAudioRecord replaces it with the platform minimum; the 9000 stands only if prepare is
     * never called.
     */
    private var bufferSize = 9000

    private val sampleRate = 44100
    private val executor = Executors.newCachedThreadPool()

    private val recordTask = Runnable {
        audioRecord?.startRecording()
        while (isRecording) {
            val buffer = ByteArray(bufferSize)
            audioRecord?.read(buffer, 0, buffer.size)
            encodeChunk(buffer)
        }
        // A null chunk makes encodeChunk queue end of stream and keep draining until the codec
        // returns it, so the codec is empty before it is stopped below.
        encodeChunk(null)

        audioCodec.stop()
        audioCodec.release()

        mediaMuxerWrapper.stop()

        mediaMuxerWrapper.release()

        audioRecord?.stop()
        audioRecord?.release()
        audioRecord = null
    }

    private fun getInputBuffer(index: Int): ByteBuffer =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            audioCodec.getInputBuffer(index)!!
        else
            audioCodec.inputBuffers[index]

    private fun getMimeType(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            MediaFormat.MIMETYPE_AUDIO_AAC
        else
            "audio/mp4a-latm"

    private fun getOutputBuffer(index: Int): ByteBuffer =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            audioCodec.getOutputBuffer(index)!!
        else
            audioCodec.outputBuffers[index]

    /**
     * Wall clock in microseconds, raised to lastPresentationTimeUs when it is behind, so muxer
     * timestamps never go backwards: with a clock of 900 and a last value of 1000 it returns 1000.
     */
    private fun getTimestampUs(): Long {
        var ts = System.nanoTime() / 1000L
        if (ts < lastPresentationTimeUs)
            ts += (lastPresentationTimeUs - ts)
        return ts
    }

    private fun configureCodec(bitRate: Int, sampleRate: Int) {
        bufferInfo = MediaCodec.BufferInfo()

        val format = MediaFormat()
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        format.setString(MediaFormat.KEY_MIME, getMimeType())
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1)
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate)
        // Twice the capture size, matching the AudioRecord buffer; bufferSize must already hold
        // the minimum from initAudioRecord.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize * 2)

        audioCodec = MediaCodec.createEncoderByType(getMimeType())
        audioCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        audioCodec.start()
    }

    private fun initAudioRecord() {
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2)
    }

    /**
     * Each pass offers the chunk to a free input buffer, then drains every ready output buffer.
     * For a non-null chunk the loop ends when the codec has no output ready; for null it keeps
     * going until the output carries the end-of-stream flag.
     */
    internal fun encodeChunk(chunk: ByteArray?) {
        var eos = false
        while (true) {

            if (!eos) {
                val inputBufferId = audioCodec.dequeueInputBuffer(0)
                if (inputBufferId >= 0) {
                    if (chunk == null) {
                        eos = true
                        audioCodec.queueInputBuffer(inputBufferId, 0, 0, getTimestampUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    } else {
                        val inputBuffer = getInputBuffer(inputBufferId)
                        inputBuffer.clear()
                        inputBuffer.put(chunk)
                        audioCodec.queueInputBuffer(inputBufferId, 0, chunk.size, getTimestampUs(), 0)
                    }
                }
            }

            var outputBufferId = audioCodec.dequeueOutputBuffer(bufferInfo, 0)
            while (outputBufferId >= 0) {
                if (firstPresentationTimeUs == -1L)
                    firstPresentationTimeUs = bufferInfo.presentationTimeUs
                else
                    if (firstPresentationTimeUs < bufferInfo.presentationTimeUs)
                        firstPresentationTimeUs = bufferInfo.presentationTimeUs
                // Only non-empty buffers whose codec timestamp is not below the running maximum
                // are written; samples that arrive out of order are released without being
                // written.
                if (bufferInfo.size != 0 && firstPresentationTimeUs <= bufferInfo.presentationTimeUs) {
                    val outputBuffer = getOutputBuffer(outputBufferId)
                    outputBuffer.position(bufferInfo.offset)
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size)

                    if (mediaMuxerWrapper.isStarted()) {
                        // The codec's timestamp is replaced by the wall clock before writing.
                        bufferInfo.presentationTimeUs = getTimestampUs()
                        mediaMuxerWrapper.writeSampleData(trackIndex, outputBuffer, bufferInfo)
                        lastPresentationTimeUs = bufferInfo.presentationTimeUs
                    }
                }
                audioCodec.releaseOutputBuffer(outputBufferId, false)
                outputBufferId = audioCodec.dequeueOutputBuffer(bufferInfo, 0)
            }

            // This happens before the first real output; until the track is added and the muxer
            // started, isStarted is false and encoded data is dropped.
            if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                val format = audioCodec.outputFormat
                trackIndex = mediaMuxerWrapper.addTrack(format)
                mediaMuxerWrapper.start()
            }
            if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER && !eos)
                break

            // End of stream reached: clearing isRecording also ends the record loop if it is still
            // running.
            if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                isRecording = false
                break
            }
        }
    }

    /**
     * @param bitrate rate at which audio should be encoded.
     */
    fun prepare(bitrate: Int) {
        // Order matters: initAudioRecord sets bufferSize, which configureCodec reads for the
        // maximum input size.
        initAudioRecord()
        configureCodec(bitrate, sampleRate)
    }

    // Activates the executor
    fun start() {
        if (!isRecording) {
            isRecording = true
            executor.execute(recordTask)
            // The executor finishes the submitted task but accepts no more, so start can launch
            // recording only once per instance.
            executor.shutdown()
        }
    }

    // Stops the recording
    fun stop() {
        isRecording = false
    }
}
