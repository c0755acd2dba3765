/*
 * Wraps the legacy android.hardware.Camera. A Builder collects the camera id, rotation, mirroring,
 * wanted preview size, TextureView and Handler; init then opens the camera, start shows the
 * preview, takePhoto saves a JPEG, and release frees the camera. Calls must come in that order:
 * before init or after release, camera is null, so start and takePhoto do nothing.
 */
package com.oblenix.terminal_base.utils.camera

import android.graphics.BitmapFactory
import android.graphics.Point
import android.hardware.Camera
import android.os.Handler
import android.view.TextureView
import com.oblenix.terminal_base.utils.dataConstants.DataConstants
import java.io.File
import kotlin.math.abs

/** The camera preview on a TextureView, and the photo of each swipe. */
@Suppress("DEPRECATION")
class CameraHelpers private constructor(private val b: Builder) {
    private var camera: Camera? = null

    fun init() {
        // Display orientation turns back by the rotation's quarter turns: rotation 1 gives (360 -
        // 90) % 360 = 270, and rotation 0 gives 360 % 360 = 0.
        camera = Camera.open(b.cameraId).apply { setDisplayOrientation((360 - b.rotation * 90) % 360) }
    }

    fun start() {
        val camera = camera ?: return
        val size = b.previewSize
        if (size != null) camera.parameters = camera.parameters.apply {
            // Picks the supported size nearest the wanted one by summed width and height
            // difference: for 640x480, 640x360 scores 120 and 800x600 scores 280, so 640x360 is
            // set.
            supportedPreviewSizes?.minByOrNull { abs(it.width - size.x) + abs(it.height - size.y) }
                ?.let { setPreviewSize(it.width, it.height) }
        }
        b.previewView?.let { view ->
            view.surfaceTexture?.let { camera.setPreviewTexture(it) }
            if (b.mirror) view.post { view.scaleX = -1f }
        }
        camera.startPreview()
    }

    fun release() {
        camera?.run { stopPreview(); release() }
        camera = null
    }

    /** Saves a photo under DataConstants.root_Path as [name], sends its Bitmap as message 0, then calls [onSaved]. */
    fun takePhoto(name: String, onSaved: () -> Unit) {
        camera?.takePicture(null, null) { data, camera ->
            File(DataConstants.root_Path + name).writeBytes(data)
            BitmapFactory.decodeByteArray(data, 0, data.size)?.let { b.handler?.obtainMessage(0, it)?.sendToTarget() }
            // The camera stops its preview after takePicture, so the preview is restarted here,
            // ready for the next swipe.
            camera.startPreview()
            onSaved()
        }
    }

    class Builder {
        internal var previewSize: Point? = null
        internal var rotation = 0
        internal var cameraId = 0
        internal var mirror = false
        internal var previewView: TextureView? = null
        internal var handler: Handler? = null

        fun previewViewSize(size: Point) = apply { previewSize = size }
        fun rotation(rotation: Int) = apply { this.rotation = rotation }
        fun specificCameraId(id: Int) = apply { cameraId = id }
        fun isMirror(mirror: Boolean) = apply { this.mirror = mirror }
        fun previewOn(view: TextureView) = apply { previewView = view }
        fun handler(handler: Handler) = apply { this.handler = handler }
        fun build() = CameraHelpers(this)
    }
}
