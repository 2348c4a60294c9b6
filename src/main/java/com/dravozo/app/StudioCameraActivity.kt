/*
 * Runs a live front-camera preview on the deprecated android.hardware.Camera API, whose warnings
 * the file-wide suppression hides, and saves one shot as a JPEG in the cache. The camera is opened
 * in onResume once permission is held and released in onPause, while the surface callbacks track
 * whether the preview surface exists; startPreview needs both, so whichever arrives second starts
 * it. A shot ends the screen with RESULT_OK, and the phone-camera button ends it with code 2.
 */
@file:Suppress("DEPRECATION")

package com.dravozo.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import java.io.File

/**
 * The in-app camera: a preview with the [FaceGuideView] oval on top and a shutter.
 * Results: RESULT_OK with extra "photo_path" (and the file as data Uri) for a shot,
 * result code 2 when the user asks for the phone's camera app instead.
 */
class StudioCameraActivity : AppCompatActivity(), SurfaceHolder.Callback {

    private lateinit var preview: SurfaceView
    private lateinit var tvStatus: TextView
    /**
     * Non-null only between a successful open and onPause; openCamera returns early while it is
     * set, so a second call does nothing.
     */
    private var camera: Camera? = null
    private var cameraId = 0
    private var surfaceReady = false

    /**
     * When permission is granted, openCamera runs here; otherwise the status line points to the
     * phone camera button.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) openCamera() else tvStatus.text = "Camera permission is off — use the phone camera instead."
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_studio_camera)
        preview = findViewById(R.id.cameraPreview)
        tvStatus = findViewById(R.id.tvCameraStatus)
        preview.holder.addCallback(this)

        findViewById<Button>(R.id.btnShutter).setOnClickListener { capture() }
        findViewById<Button>(R.id.btnPhoneCamera).setOnClickListener {
            setResult(2)
            finish()
        }
        // Without permission, the request is made here; onResume opens the camera only when
        // permission is already held.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    override fun onResume() {
        super.onResume()
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) openCamera()
    }

    /**
     * Releasing on pause frees the camera for other apps; onResume opens it again.
     */
    override fun onPause() {
        camera?.release()
        camera = null
        super.onPause()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        camera?.stopPreview()
    }

    /** Opens the front camera (the face is the subject), else the first one. */
    private fun openCamera() {
        if (camera != null) return
        val info = Camera.CameraInfo()
        val count = Camera.getNumberOfCameras()
        if (count == 0) {
            tvStatus.text = "No camera found — use the phone camera instead."
            return
        }
        // With no front camera, camera 0 is used; info is overwritten for each camera checked, so
        // it is read again below for the chosen one.
        cameraId = (0 until count).firstOrNull {
            Camera.getCameraInfo(it, info); info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        } ?: 0
        val c = try {
            Camera.open(cameraId)
        } catch (e: RuntimeException) {
            tvStatus.text = "The camera is busy — use the phone camera instead."
            return
        }
        camera = c
        Camera.getCameraInfo(cameraId, info)
        // Maps the screen rotation constant to degrees, for example ROTATION_90 to 90.
        val display = when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // At display 0, a front camera with orientation 270 gets a preview turn of (360 - 270) %
        // 360 = 90, and a back camera with orientation 90 gets 90.
        val front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        // The preview of a front camera is mirrored, so its turn runs the other way.
        c.setDisplayOrientation(
            if (front) (360 - (info.orientation + display) % 360) % 360 else (info.orientation - display + 360) % 360
        )
        // The saved JPEG carries the upright rotation (EXIF), which the callers apply on decode.
        c.parameters = c.parameters.apply {
            // For the same front camera at display 0 the JPEG rotation is (270 - 0 + 360) % 360 =
            // 270, unlike its preview turn of 90.
            setRotation(if (front) (info.orientation - display + 360) % 360 else (info.orientation + display) % 360)
        }
        tvStatus.text = "Fit your face inside the oval"
        startPreview()
    }

    private fun startPreview() {
        // Called from both openCamera and surfaceCreated, so it returns until the camera and the
        // surface are both ready.
        val c = camera ?: return
        if (!surfaceReady) return
        try {
            c.setPreviewDisplay(preview.holder)
            c.startPreview()
        } catch (e: Exception) {
            tvStatus.text = "The camera preview could not start — use the phone camera instead."
        }
    }

    private fun capture() {
        val c = camera ?: return
        // The preview stops once the picture is taken, so it is restarted only on failure; on
        // success the screen closes.
        c.takePicture(null, null) { data, _ ->
            if (data == null || data.isEmpty()) {
                tvStatus.text = "The shot failed — try again."
                startPreview()
                return@takePicture
            }
            // The bytes go to a timestamped file under cacheDir/captures, and its path is returned
            // both as photo_path and as the data Uri.
            val f = File(File(cacheDir, "captures").apply { mkdirs() }, "studio_${System.currentTimeMillis()}.jpg")
            f.writeBytes(data)
            setResult(RESULT_OK, Intent().putExtra("photo_path", f.absolutePath).setData(Uri.fromFile(f)))
            finish()
        }
    }
}
