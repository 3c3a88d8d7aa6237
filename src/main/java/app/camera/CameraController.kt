/*
 * Drives one legacy android.hardware.Camera: it opens the camera, picks preview and picture sizes
 * close to a target resolution, turns the preview to match the display, sends frames to a
 * SurfaceTexture and runs tap-to-focus. The camera handle is the shared state, and the preview,
 * focus and orientation methods do nothing, or print a notice, while it is null. Call
 * setTargetSize before openCamera for it to affect the chosen sizes. releaseCamera clears the
 * handle so that a later openCamera opens the camera again.
 */
package app.camera

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.Log
import android.view.Surface
import android.view.WindowManager
import java.util.Collections
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class CameraController {
    private var camera: Camera? = null
    private var previewSize: Camera.Size? = null
    private var pictureSize: Camera.Size? = null
    /**
     * The requested resolution in pixels; it is compared by short and long side, so portrait and
     * landscape values give the same choice.
     */
    private var targetWidth = 1080
    private var targetHeight = 1920

    /**
     * Only logs whether the focus pass succeeded; nothing retries on failure.
     */
    class AutoFocusListener : Camera.AutoFocusCallback {
        override fun onAutoFocus(success: Boolean, camera: Camera?) {
            Log.d("=== 输出 ===", "STOP recording对焦状态$success")
        }
    }

    /**
     * Looks first for a size whose short and long sides equal the target's, then for the first
     * size within the aspect tolerance, then takes the first size of all. Because the list is
     * sorted largest area first, each fallback picks the biggest candidate.
     */
    private fun chooseBestSize(
        sizes: MutableList<Camera.Size?>?,
        targetWidth: Int,
        targetHeight: Int
    ): Camera.Size {
        Collections.sort<Camera.Size?>(sizes, sizeComparator)
        // Short side over long side, so 1080x1920 and 1920x1080 both give 0.5625.
        val targetRatio =
            (if (targetWidth < targetHeight) targetWidth else targetHeight).toFloat() / (if (targetWidth < targetHeight) targetHeight else targetWidth).toFloat()

        for (size in sizes!!) {
            val shortSide =
                (min(size!!.width.toDouble(), size.height.toDouble())).toInt()
            val longSide =
                (max(size.width.toDouble(), size.height.toDouble())).toInt()
            if (shortSide == (if (targetWidth < targetHeight) targetWidth else targetHeight) && longSide == (if (targetWidth < targetHeight) targetHeight else targetWidth)) {
                return size
            }
        }

        for (size in sizes) {
            // With target 1080x1920, a 720x1280 size gives 0.5625 and matches, while 1080x1440
            // gives 0.75 and is skipped.
            if (matchesAspectRatio(size, targetRatio)) {
                return size!!
            }
        }

        return sizes.get(0)!!
    }

    // Short side over long side must lie within 0.05 of the target ratio
    private fun matchesAspectRatio(size: Camera.Size?, targetRatio: Float): Boolean {
        val shortSide = if (size!!.width >= size.height) size.height else size.width
        val longSide = if (size.width < size.height) size.height else size.width
        return abs(shortSide.toFloat() / longSide - targetRatio) <= 0.05
    }

    /**
     * Orders by descending pixel area. Equal areas compare as 0, so 1280x720 and 720x1280 keep
     * their order under the stable sort.
     */
    private val sizeComparator = Comparator<Camera.Size?> { size1, size2 ->
        if (size1!!.height * size1.width == size2!!.height * size2.width) {
            return@Comparator 0
        }

        (if ((size1.height * size1.width > size2.height * size2.width)) -1 else 1)
    }

    // factor is not used
    fun focusAt(point: Point, factor: Float) {
        if (camera != null) {
            val parameters = camera!!.getParameters()
            if (parameters!!.getMaxNumFocusAreas() <= 0) {
                return
            }

            val focusAreas: MutableList<Camera.Area?> = ArrayList()
            // A 600 by 600 square centred on the point, each edge clamped to the -1000..1000
            // focus-area coordinates, with weight 100. For example, point (900, -50) gives
            // Rect(600, -350, 1000, 250). The point must already be in those coordinates.
            val area = Camera.Area(
                Rect(
                    (if (point.x - 300 >= -1000) point.x - 300 else -1000), (if ((point.y - 300 >= -1000
                    )
                    ) point.y - 300
                    else -1000),

                    (if ((point.x + 300 <= 1000
                    )) (point.x + 300) else 1000),

                    (if (point.y + 300 <= 1000) (point.y + 300) else 1000)
                ), 100
            )
            focusAreas.add(area)
            parameters.setFocusAreas(focusAreas)
            Log.d("=== 输出 ===", "STOP recording对焦")
            // A rejected parameter set is only printed, and autofocus is still started below.
            try {
                camera?.setParameters(parameters)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            camera?.autoFocus(AutoFocusListener())
        }
    }

    fun openCamera(mCameraId: Int): Boolean {
        // An already open camera is kept as it is, so a different id or a new target size takes
        // effect only after releaseCamera.
        if (this.camera == null) {
            try {
                camera = Camera.open(mCameraId)
                this.camera?.let {
                    val parameters = it.getParameters()
                    previewSize = chooseBestSize(parameters.getSupportedPreviewSizes(), targetWidth, targetHeight)
                    pictureSize = chooseBestSize(parameters.getSupportedPictureSizes(), targetWidth, targetHeight)

                     parameters.setPreviewSize(previewSize?.width ?: 0, previewSize?.height ?: 0)
                    parameters.setPictureSize(pictureSize?.width ?: 0, pictureSize?.height ?: 0)
                    parameters.setPictureFormat(ImageFormat.JPEG)
                    // JPEG output gets a fixed 90 degree rotation, whatever the camera or device
                    // orientation.
                    parameters.setRotation(90)

                    it.setParameters(parameters)
                }

             return true
            } catch (e: RuntimeException) {
                e.printStackTrace()
                // An opened camera that could not be set up is let go, so the next open starts over.
                camera?.release()
                camera = null
                return false
            }
        }

        return true
    }

    fun releaseCamera() {
        this.camera?.apply {
            // Detaches the surface and callback and stops frames before the hardware is released.
            setPreviewTexture(null)
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        this.camera = null
    }

    fun updateDisplayOrientation(context: Context, cameraId: Int) {
        camera?.apply {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, info)

            val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val rotation = manager.getDefaultDisplay().getRotation()
            var degrees = 0
            when (rotation) {
                Surface.ROTATION_0 -> degrees = 0
                Surface.ROTATION_90 -> degrees = 90
                Surface.ROTATION_180 -> degrees = 180
                Surface.ROTATION_270 -> degrees = 270
            }

            // A front-facing preview is mirrored, so the summed angle is inverted. A front sensor
            // at 270 with the display at 90 gives 0; a back sensor at 90 with the display at 0
            // gives 90.
            var result: Int
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360
                result = (360 - result) % 360
            } else {
                result = (info.orientation - degrees + 360) % 360
            }

            setDisplayOrientation(result)
        }
    }

    fun setPreviewSurface(surfaceTexture: SurfaceTexture) {
        // The elvis branch runs only when camera is null, because setPreviewTexture returns Unit.
        camera?.setPreviewTexture(surfaceTexture) ?: kotlin.io.println("not set camera")
    }

    fun setTargetSize(targetWidth: Int, targetHeight: Int) {
        this.targetWidth = targetWidth
        this.targetHeight = targetHeight
    }

    fun startPreview() {
        camera?.startPreview() ?: kotlin.io.println("not set camera")
    }

    fun stopPreview() {
        camera?.stopPreview() ?: println("not set camera")
    }
}
