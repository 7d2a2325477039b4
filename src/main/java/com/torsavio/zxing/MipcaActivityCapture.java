/*
 * Scans a QR code from the camera preview one frame at a time. The camera delivers a single frame
 * to onPreviewFrame, which posts it to a background decode thread. The decode result goes to the
 * main-thread handler, which either returns the text and a thumbnail to the caller or asks the
 * camera for the next single frame. The camera opens once the screen is resumed and the preview
 * surface exists, and it closes on pause. The decode thread lives from onCreate to onDestroy.
 */
package com.torsavio.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torsavio.activity.R;
import com.torsavio.xmpp.ActivitySupport;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫一扫：相机预览逐帧识别二维码，识别到后返回 "result"（文字）和 "bitmap"（该帧的缩略图）
 */
public class MipcaActivityCapture extends ActivitySupport implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/**
	 * Message codes for both handlers: DECODE goes to the decode thread, and the other two go to
	 * the main thread.
	 */
	private static final int DECODE = 0;
	private static final int DECODE_SUCCEEDED = 1;
	private static final int DECODE_FAILED = 2;

	private Button button_return;
	private SurfaceView preview_view;
	/**
	 * True between surfaceCreated and surfaceDestroyed. onResume opens the camera at once only
	 * when the surface already exists.
	 */
	private boolean hasSurface;
	private Camera camera;
	private MultiFormatReader multiFormatReader;
	private HandlerThread decodeThread;// 解码在后台线程，不卡预览
	private Handler decodeHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		button_return = (Button) findViewById(R.id.button_return);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		button_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Limiting the reader to QR codes keeps it from trying other barcode formats on every
		// frame.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		// This handler runs on the decode thread's looper, so decode() runs there. The frame bytes
		// travel in obj, and the width and height in arg1 and arg2.
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = preview_view.getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			// There is no surface to show the preview on yet, so opening the camera waits for
			// surfaceCreated.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// Closing before super.onPause frees the camera whenever this screen is not in front, so
		// the next onResume can open it again.
		closeCamera();
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// The rotation applies only to the on-screen preview. Frames passed to onPreviewFrame
			// keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback delivers exactly one frame. The next frame is requested only
			// after this one has failed to decode, so frames never queue up behind a slow decode.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// On any failure, including Camera.open throwing, the partly set up camera is released
			// and the user sees a toast; no scanning starts.
			closeCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared first so that no frame is delivered for a camera that is
			// being released.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The preview size is read for each frame, so the width and height sent along always
		// describe this frame's byte array.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decodeHandler.obtainMessage(DECODE, size.width, size.height, data).sendToTarget();
	}

	/**
	 * 识别一帧预览（NV21，亮度在前 width*height 字节）；结果交主线程：识别到则返回，否则取下一帧
	 */
	void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		// The crop rectangle is the whole frame, so a code anywhere in the preview can be found.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
				height, false);
		try {
			rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// 这一帧没有二维码
		} finally {
			// reset() clears the state that decodeWithState keeps, after both success and failure,
			// so the next frame starts fresh.
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			// The thumbnail is rendered from the luminance plane only, so it is a greyscale image.
			// Its width serves as the row stride of the pixel array.
			Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), 0, source.getThumbnailWidth(),
					source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			Message message = handler.obtainMessage(DECODE_SUCCEEDED, rawResult.getText());
			Bundle bundle = new Bundle();
			bundle.putParcelable("bitmap", barcode);
			message.setData(bundle);
			message.sendToTarget();
		} else {
			// A failed frame only tells the main thread, which asks the camera for another frame.
			handler.sendEmptyMessage(DECODE_FAILED);
		}
	}

	/**
	 * Created when the activity object is constructed on the main thread, so this handler runs
	 * there. decode() posts to it from the decode thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DECODE_SUCCEEDED:
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("result", (String) msg.obj);
				bundle.putParcelable("bitmap", msg.getData().getParcelable("bitmap"));
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);
				finish();
				break;
			case DECODE_FAILED:
				// onPause may have closed the camera while the frame was being decoded. In that
				// case no new frame is requested, and the next resume starts the chain again.
				if (camera != null) {
					camera.setOneShotPreviewCallback(MipcaActivityCapture.this);
				}
				break;
			}
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that the next onResume waits for a new surface instead of using one that is
		// gone.
		hasSurface = false;
	}

	@Override
	protected void onDestroy() {
		// quit() stops the decode looper and drops messages still queued there, so frames not yet
		// decoded are discarded.
		decodeThread.quit();
		button_return = null;
		preview_view = null;
		super.onDestroy();
	}
}
