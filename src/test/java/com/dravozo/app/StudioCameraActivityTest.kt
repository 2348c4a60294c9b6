@file:Suppress("DEPRECATION")

package com.dravozo.app

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.hardware.Camera
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StudioCameraActivityTest.JpegCamera::class])
class StudioCameraActivityTest {

    /** Robolectric's camera hands over an empty JPEG; this one shoots a small real one. */
    @Implements(Camera::class)
    class JpegCamera : ShadowCamera() {
        @Implementation
        override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
            val out = ByteArrayOutputStream()
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out)
            jpeg?.onPictureTaken(out.toByteArray(), null)
        }
    }

    private fun open(): StudioCameraActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        return Robolectric.buildActivity(StudioCameraActivity::class.java).setup().get()
    }

    @Test
    fun shutterReturnsOkWithSavedJpeg() {
        val a = open()
        assertTrue(a.findViewById<FaceGuideView>(R.id.faceGuide) != null)
        a.findViewById<Button>(R.id.btnShutter).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val data = shadowOf(a).resultIntent
        val f = File(data.getStringExtra("photo_path")!!)
        assertTrue(f.isAbsolute && f.length() > 0 && f.parentFile!!.name == "captures")
        assertEquals(f.absolutePath, data.data?.path)
        assertTrue(a.isFinishing)
    }

    @Test
    fun phoneCameraButtonReturnsCode2() {
        val a = open()
        a.findViewById<Button>(R.id.btnPhoneCamera).performClick()
        assertEquals(2, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }
}
