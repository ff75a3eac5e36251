/*
 * Stand-in for ML Kit's BarcodeScanning entry point (the play-services-mlkit-barcode-scanning AAR's
 * class is left out of the build by the pom): ML Kit's decoder is native code that does not run on
 * the host, so the scanner it returns hands each frame's luminance (the Y plane of a media image)
 * to ZXing. It answers as ML Kit does: a task with the barcodes found, an empty list when none.
 * InputImage has a stand-in too (stubs/com/google/mlkit/vision/common); Barcode and
 * BarcodeScannerOptions are the real ones.
 */
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BarcodeScanning {

    /** ML Kit's format bits (Barcode.FORMAT_*) and the ZXing formats they name, in bit order. */
    private static final BarcodeFormat[] FORMATS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        // zza() is the options' format bit mask (this served version's name for it)
        return new ZxingScanner(options.zza());
    }

    private static final class ZxingScanner implements BarcodeScanner {

        private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

        ZxingScanner(int formatBits) {
            Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
            for (int i = 0; i < FORMATS.length; i++) {
                if (formatBits == Barcode.FORMAT_ALL_FORMATS || (formatBits & (1 << i)) != 0) {
                    formats.add(FORMATS[i]);
                }
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }

        @Override
        public Task<List<Barcode>> process(InputImage image) {
            Image media = image.getMediaImage();
            Image.Plane y = media.getPlanes()[0];
            ByteBuffer buffer = y.getBuffer();
            buffer.rewind();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, y.getRowStride(),
                    data.length / y.getRowStride(), 0, 0, media.getWidth(), media.getHeight(), false);
            List<Barcode> found = new ArrayList<>();
            try {
                MultiFormatReader reader = new MultiFormatReader();
                found.add(new Barcode(new ZxingSource(reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints))));
            } catch (ReaderException e) {
                // no barcode in this frame
            }
            return Tasks.forResult(found);
        }

        @Override
        public Task<List<Barcode>> process(Image image, int rotationDegrees) {
            return process(InputImage.fromMediaImage(image, rotationDegrees));
        }

        // the app gives camera frames only; the other kinds of input are not read here
        @Override
        public Task<List<Barcode>> process(Image image, int rotationDegrees, Matrix matrix) {
            return unsupported();
        }

        @Override
        public Task<List<Barcode>> process(MlImage image) {
            return unsupported();
        }

        @Override
        public Task<List<Barcode>> process(Bitmap bitmap, int rotationDegrees) {
            return unsupported();
        }

        @Override
        public Task<List<Barcode>> process(ByteBuffer buffer, int width, int height, int rotationDegrees, int format) {
            return unsupported();
        }

        private Task<List<Barcode>> unsupported() {
            return Tasks.forException(new UnsupportedOperationException("this stand-in reads camera frames only"));
        }

        @Override
        public int getDetectorType() {
            return TYPE_BARCODE_SCANNING;
        }

        @Override
        public Feature[] getOptionalFeatures() {
            return new Feature[0];
        }

        @Override
        public void close() {
        }
    }

    /** One ZXing result as ML Kit's Barcode reads it. */
    private static final class ZxingSource implements BarcodeSource {

        private final Result result;

        ZxingSource(Result result) {
            this.result = result;
        }

        @Override
        public int getFormat() {
            for (int i = 0; i < FORMATS.length; i++) {
                if (FORMATS[i] == result.getBarcodeFormat()) {
                    return 1 << i;
                }
            }
            return Barcode.FORMAT_UNKNOWN;
        }

        @Override
        public int getValueType() {
            switch (result.getBarcodeFormat()) {
                case EAN_13:
                case EAN_8:
                case UPC_A:
                case UPC_E:
                    return Barcode.TYPE_PRODUCT;
                default:
                    return Barcode.TYPE_TEXT;
            }
        }

        @Override
        public Rect getBoundingBox() {
            Rect box = null;
            for (Point p : getCornerPoints()) {
                if (box == null) {
                    box = new Rect(p.x, p.y, p.x, p.y);
                } else {
                    box.union(p.x, p.y);
                }
            }
            return box;
        }

        @Override
        public Point[] getCornerPoints() {
            ResultPoint[] points = result.getResultPoints();
            Point[] out = new Point[points == null ? 0 : points.length];
            for (int i = 0; i < out.length; i++) {
                out[i] = new Point((int) points[i].getX(), (int) points[i].getY());
            }
            return out;
        }

        @Override
        public String getDisplayValue() {
            return result.getText();
        }

        @Override
        public String getRawValue() {
            return result.getText();
        }

        @Override
        public byte[] getRawBytes() {
            return result.getRawBytes();
        }

        // structured contents (contact, Wi-Fi, ...) come only with QR-style codes; ZXing core gives none
        @Override
        public Barcode.CalendarEvent getCalendarEvent() {
            return null;
        }

        @Override
        public Barcode.ContactInfo getContactInfo() {
            return null;
        }

        @Override
        public Barcode.DriverLicense getDriverLicense() {
            return null;
        }

        @Override
        public Barcode.Email getEmail() {
            return null;
        }

        @Override
        public Barcode.GeoPoint getGeoPoint() {
            return null;
        }

        @Override
        public Barcode.Phone getPhone() {
            return null;
        }

        @Override
        public Barcode.Sms getSms() {
            return null;
        }

        @Override
        public Barcode.UrlBookmark getUrl() {
            return null;
        }

        @Override
        public Barcode.WiFi getWifi() {
            return null;
        }
    }
}
