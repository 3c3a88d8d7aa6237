/*
 * Hosts an OpenGL ES 2.0 camera preview by acting as its own renderer and forwarding each GL
 * callback, surface teardown and touch-down point to a CameraRenderer built around a
 * GlCameraEngine. Frames are drawn only on request, and output-file changes are queued onto the GL
 * thread.
 */
package com.nortetor.ip360.kotlin.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import app.camera.CameraController as GlCameraEngine
import java.io.File
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class CameraView : GLSurfaceView, GLSurfaceView.Renderer {

    private val renderer: CameraRenderer
    private val camera: GlCameraEngine
    private val scaleX = -1f
    private val scaleY = 1f
    /**
     * Drawn only from onSurfaceChanged, and only when set, using scaleX and scaleY.
     */
    private var bitmap: Bitmap? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Must precede setRenderer, which starts the GL thread that creates the context.
        setEGLContextClientVersion(2)
        setRenderer(this)
        // Set after setRenderer, since the render mode is applied to the GL thread it starts.
        renderMode = RENDERMODE_WHEN_DIRTY

        camera = GlCameraEngine()
        renderer = CameraRenderer(this, camera)
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        renderer.onSurfaceCreated(gl, config)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        renderer.onSurfaceChanged(gl, width, height)

        bitmap?.let {
            renderer.drawBitmap(it, scaleX, scaleY, width, height)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        super.surfaceDestroyed(holder)
        // Runs after the base class has handled the lost surface.
        renderer.release()
    }

    override fun onDrawFrame(gl: GL10?) {
        renderer.onDrawFrame(gl)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        Log.d("=== 输出123 ===", "STOP recording" + event?.action.toString())
        event?.let {
            // Only ACTION_DOWN reaches the renderer, as a point in integer view pixels.
            if (it.action== MotionEvent.ACTION_DOWN ){
                val point = Point(it.x.toInt() , it.y.toInt())
                Log.d("=== 输出 ===", "STOP recording"+ it.x.toInt().toString())
                renderer.handleTouch(point)
            }
        }
        // The base class's result decides whether later events of this gesture are delivered.
        return super.onTouchEvent(event);
    }



    fun setOutputFile(outputFile: File) {
        // send the event to the OpenGL thread
        queueEvent { renderer.setOutputFile(outputFile) }
    }

}
