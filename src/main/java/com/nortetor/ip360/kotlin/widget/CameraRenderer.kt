/*
 * Renders with OpenGL ES 2.0. onSurfaceCreated builds an external camera texture, two programs
 * sharing one vertex shader, and a SurfaceTexture whose new frames each request a redraw; it then
 * opens camera 0. onDrawFrame latches the newest frame and draws it over the full quad, and
 * drawBitmap sends a bitmap through the same draw path. Sound runs separately, in an AudioEncoder
 * started by setOutputFile and stopped by release.
 */
package com.nortetor.ip360.kotlin.widget

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLUtils
import app.audio.encoder.AudioEncoder
import app.audio.encoder.MuxerWrapper
import app.camera.CameraController
import app.camera.TextureUtil
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Draws the back camera's preview (an external texture) over the whole view, or a bitmap scaled by
 * (scaleX, scaleY); a tap focuses there; an output file receives the sound (AAC in MP4) until release.
 */
class CameraRenderer(private val view: CameraView, private val camera: CameraController) {
    private var surfaceTexture: SurfaceTexture? = null
    private var cameraTexture = 0
    private var cameraProgram = 0
    private var bitmapProgram = 0
    /**
     * width and height start at 1, not 0, so a handleTouch call before onSurfaceChanged does not
     * divide by zero.
     */
    private var width = 1
    private var height = 1
    private var encoder: AudioEncoder? = null
    /**
     * Four vertices of x, y, u and v floats, 64 bytes in native byte order. The quad's bottom (y
     * -1) samples texture coordinate 1, which shows a bitmap uploaded by GLUtils.texImage2D
     * upright.
     */
    private val quad = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        .put(floatArrayOf(-1f, -1f, 0f, 1f, 1f, -1f, 1f, 1f, -1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f))

    fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        cameraTexture = TextureUtil.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
        cameraProgram = program("#extension GL_OES_EGL_image_external : require\nuniform samplerExternalOES tex;")
        bitmapProgram = program("uniform sampler2D tex;")
        val texture = SurfaceTexture(cameraTexture)
        texture.setOnFrameAvailableListener { view.requestRender() }
        surfaceTexture = texture
        // If the camera does not open, the orientation, preview surface and preview are all
        // skipped, so no frame callback fires.
        if (camera.openCamera(CAMERA_ID)) {
            camera.updateDisplayOrientation(view.context, CAMERA_ID)
            camera.setPreviewSurface(texture)
            camera.startPreview()
        }
    }

    fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        this.width = width
        this.height = height
        GLES20.glViewport(0, 0, width, height)
    }

    fun onDrawFrame(gl: GL10?) {
        // Latches the newest camera frame into cameraTexture before drawing; without this call the
        // old frame would be drawn again.
        surfaceTexture?.updateTexImage()
        draw(cameraProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture, 1f, 1f)
    }

    fun drawBitmap(bitmap: Bitmap, scaleX: Float, scaleY: Float, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        // A fresh texture is made for each call and deleted after drawing, so no bitmap texture
        // outlives the call.
        val texture = TextureUtil.createTexture(GLES20.GL_TEXTURE_2D)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        draw(bitmapProgram, GLES20.GL_TEXTURE_2D, texture, scaleX, scaleY)
        GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
    }

    /** View pixels to the camera's focus coordinates (-1000..1000). */
    fun handleTouch(point: Point) {
        // This uses integer math. With width 1080, x 540 gives 540*2000/1080 - 1000 = 0, the
        // centre; x 0 gives -1000 and x 1080 gives 1000.
        camera.focusAt(Point(point.x * 2000 / width - 1000, point.y * 2000 / height - 1000), 1f)
    }

    fun setOutputFile(outputFile: File) {
        // Stops any earlier encoder first, so only one writes at a time.
        encoder?.stop()
        encoder = AudioEncoder(MuxerWrapper(outputFile, 1)).apply {
            prepare(AUDIO_BIT_RATE)
            start()
        }
    }

    fun release() {
        encoder?.stop()
        encoder = null
        camera.releaseCamera()
        surfaceTexture?.release()
        surfaceTexture = null
    }

    private fun draw(program: Int, target: Int, texture: Int, scaleX: Float, scaleY: Float) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glUseProgram(program)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(target, texture)
        // scale shrinks the quad around the centre; for example, scaleX 0.5 spans x -0.5 to 0.5,
        // the middle half.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "scale"), scaleX, scaleY)
        val position = GLES20.glGetAttribLocation(program, "position")
        val coord = GLES20.glGetAttribLocation(program, "coord")
        // With a stride of 16 bytes (4 floats per vertex), position reads floats 0-1 of each
        // vertex, and after position(2) coord reads floats 2-3.
        quad.position(0)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad)
        quad.position(2)
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(position)
        GLES20.glEnableVertexAttribArray(coord)
        // The strip (-1,-1), (1,-1), (-1,1), (1,1) forms two triangles that fill the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glBindTexture(target, 0)
    }

    /**
     * The sampler header goes first because the external-texture extension line must come before
     * any other shader code.
     */
    private fun program(samplerHeader: String): Int {
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX))
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER,
            "$samplerHeader\nprecision mediump float;\nvarying vec2 v;\nvoid main() { gl_FragColor = texture2D(tex, v); }"))
        GLES20.glLinkProgram(program)
        return program
    }

    private fun shader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }

    companion object {
        private const val CAMERA_ID = 0
        private const val AUDIO_BIT_RATE = 64000
        private const val VERTEX = "attribute vec4 position;\nattribute vec2 coord;\nuniform vec2 scale;\nvarying vec2 v;\n" +
            "void main() { gl_Position = vec4(position.x * scale.x, position.y * scale.y, 0.0, 1.0); v = coord; }"
    }
}
