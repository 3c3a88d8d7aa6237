/*
 * Creates an OpenGL ES texture object for the given target, sets nearest-pixel minification,
 * linear magnification and edge clamping on both axes, and returns its id. It needs a current GL
 * context on the calling thread.
 */
package app.camera

import android.opengl.GLES20

object TextureUtil {
    private const val TAG = "TextureUtil"

    fun createTexture(target: Int): Int {
        val textureObjectIds = IntArray(1)
        GLES20.glGenTextures(1, textureObjectIds, 0)

        // Zero is never a valid texture name, so it marks failure, and callers receive 0 as well.
        if (textureObjectIds[0] == 0) {
            Logger.warn(TAG, "cretae texture failed")
            return 0
        }

        GLES20.glBindTexture(target, textureObjectIds[0])
        // 设置缩小过滤为使用纹理中坐标最接近的一个像素的颜色作为需要绘制的像素颜色
        GLES20.glTexParameteri(
            target, GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_NEAREST
        )
        // 设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
        GLES20.glTexParameteri(
            target, GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_LINEAR
        )

        // 设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
        GLES20.glTexParameteri(
            target, GLES20.GL_TEXTURE_WRAP_S,
            GLES20.GL_CLAMP_TO_EDGE
        )
        // 设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
        GLES20.glTexParameteri(
            target, GLES20.GL_TEXTURE_WRAP_T,
            GLES20.GL_CLAMP_TO_EDGE
        )

        // Unbinding leaves the texture configured but not bound, so the caller must bind it again
        // before use.
        GLES20.glBindTexture(target, 0)

        return textureObjectIds[0]

    }
}
