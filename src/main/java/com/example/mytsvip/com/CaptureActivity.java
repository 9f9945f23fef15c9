/*
 * Feeds every camera preview frame to a ZXing reader. On the first frame that decodes, it releases
 * the camera and hands the text to DanganssActivity. The surface callbacks own the camera's life:
 * surfaceCreated opens it, binds the preview and registers this activity for frames, and
 * surfaceDestroyed or a successful read releases it.
 */
package com.example.mytsvip.com;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫一扫界面: shows the back camera's preview, decodes its frames, and opens the search screen
 * with the first code read (extra "result").
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Package-private so tests can drive the camera directly; null before the surface exists and
	 * again after release.
	 */
	Camera camera;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// the frame's first width*height bytes are its luminance (NV21)
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		String result;
		// MultiFormatReader.decode reports every failed read as NotFoundException, so one catch
		// covers all frames without a code, and scanning just waits for the next frame.
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (NotFoundException e) {
			return; // no code in this frame
		}
		// Releasing first also clears the preview callback, so no later frame reaches
		// onPreviewFrame and starts a second screen.
		releaseCamera();
		Intent intent = new Intent(CaptureActivity.this, DanganssActivity.class);
		intent.putExtra("result", result);
		startActivity(intent);
		finish();
	}

	/**
	 * Runs both from surfaceDestroyed and after a successful read; the null check makes whichever
	 * call comes second do nothing.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

}
