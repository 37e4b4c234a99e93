/*
 * Stand-in for com.dlazaro66.qrcodereaderview.QRCodeReaderView (the QR code reader view library),
 * which no registry serves: a small working replacement. The view shows the back camera's preview,
 * decodes every preview frame with zxing and reports a QR code's text and corner points, in view
 * coordinates, on the main thread.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnQRCodeReadListener {

        /**
         * points are the code's finder (and alignment) pattern centres in view coordinates.
         */
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    private final CameraManager cameraManager = new CameraManager();
    private final QRCodeReader qrCodeReader = new QRCodeReader();
    private OnQRCodeReadListener onQRCodeReadListener;

    public QRCodeReaderView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener onQRCodeReadListener) {
        this.onQRCodeReadListener = onQRCodeReadListener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        cameraManager.surfaceReady = true;
        cameraManager.showPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraManager.surfaceReady = false;
        cameraManager.release();
    }

    /**
     * Decodes an NV21 frame of the preview size. The camera delivers frames on the main thread,
     * which opened it.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                cameraManager.previewWidth, cameraManager.previewHeight,
                0, 0, cameraManager.previewWidth, cameraManager.previewHeight, false);
        try {
            Result result = qrCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            onQRCodeReadListener.onQRCodeRead(result.getText(), toViewPoints(result.getResultPoints()));
        } catch (ReaderException e) {
            onQRCodeReadListener.QRCodeNotFoundOnCamImage();
        } finally {
            qrCodeReader.reset();
        }
    }

    /**
     * Maps frame points to the view. A portrait preview shows the landscape frame turned by 90
     * degrees clockwise.
     */
    private PointF[] toViewPoints(ResultPoint[] resultPoints) {
        PointF[] points = new PointF[resultPoints.length];
        for (int i = 0; i < resultPoints.length; i++) {
            float x = resultPoints[i].getX();
            float y = resultPoints[i].getY();
            if (cameraManager.portrait) {
                points[i] = new PointF((cameraManager.previewHeight - y) * getWidth() / cameraManager.previewHeight,
                        x * getHeight() / cameraManager.previewWidth);
            } else {
                points[i] = new PointF(x * getWidth() / cameraManager.previewWidth,
                        y * getHeight() / cameraManager.previewHeight);
            }
        }
        return points;
    }

    /**
     * Opens the back camera on startPreview and releases it when the surface goes away. Frames
     * reach onPreviewFrame from startPreview to stopPreview; the preview is shown once the surface
     * exists.
     */
    public class CameraManager {

        private Camera camera;
        private int previewWidth;
        private int previewHeight;
        private boolean portrait;
        private boolean surfaceReady;
        private boolean previewRequested;

        /**
         * Calls cameraNotFound when there is no back camera or it cannot be opened.
         */
        public void startPreview() {
            if (camera == null) {
                open();
            }
            if (camera != null) {
                camera.setPreviewCallback(QRCodeReaderView.this);
                previewRequested = true;
                showPreview();
            }
        }

        public void stopPreview() {
            previewRequested = false;
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            }
        }

        private void open() {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
            if (camera == null) {
                onQRCodeReadListener.cameraNotFound();
                return;
            }
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
            portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            camera.setDisplayOrientation(portrait ? 90 : 0);
        }

        private void showPreview() {
            if (camera != null && surfaceReady && previewRequested) {
                try {
                    camera.setPreviewDisplay(getHolder());
                    camera.startPreview();
                } catch (IOException e) {
                    onQRCodeReadListener.cameraNotFound();
                }
            }
        }

        private void release() {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }
    }
}
