/*
 * Shows a back-camera preview and feeds its frames to an ML Kit barcode scanner, hands the first
 * decoded value to a listener, then navigates back. onCreateView builds the scanner and registers
 * the permission launcher, then either starts the camera or asks for camera access; a denial leads
 * to a dialog that can open the app's settings page. startCamera waits for the camera provider,
 * and bindCamera then binds a preview and an analysis use case to this fragment's lifecycle. Each
 * frame passes through analyzeImage, runBarcodeScan, processBarcodes, postScanResult and
 * handleScannedValue, and the scanned flag stops later results.
 */
package app.barcode2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Image;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import app.screens2.ScreenCallbacks;
import app.ui.dialogs.BaseFragment;

import com.google.common.util.concurrent.ListenableFuture;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;

public class BarcodeScannerFragment extends BaseFragment implements ScreenCallbacks {

  TextView           tv;
  private BarcodeResultListener resultListener; // Interface to communicate barcode result
  MySymptomsActivity activity;
  Button cancelButton;
  /**
   * Inflated layout; bindCamera looks up the preview view in it, so onCreateView must assign it
   * before startCamera runs.
   */
  View mView;
  private ActivityResultLauncher<String> permissionLauncher;
  /**
   * Set on the UI thread by handleScannedValue and checked by postScanResult, so values from
   * frames after the first are dropped.
   */
  private boolean scanned = false;
  /**
   * Created lazily by bindCamera and reused across rebinds; shut down and cleared in onDestroy.
   */
  private ExecutorService analysisExecutor;
  /**
   * Held only so onDestroyView can close it; the analyzer receives the same instance as a
   * parameter.
   */
  private BarcodeScanner barcodeScanner;

    // Factory method to create a new instance of BarcodeScannerFragment
    public static final BarcodeScannerFragment newInstance(BarcodeResultListener listener) {
        BarcodeScannerFragment fragment         = new BarcodeScannerFragment();
        fragment.resultListener = listener;
      return fragment;
  }

  private void postScanResult(final String value) {

    // Frames analysed before the screen has closed report a value again, possibly once this
    // fragment is detached; only the first counts.
    if (scanned) {
      return;
    }
    // Analysis runs on analysisExecutor, so the Toast, the listener call and the navigation are
    // moved to the UI thread.
    requireActivity().runOnUiThread(() -> {
      handleScannedValue(value);
    });
  }

  private BarcodeScanner createBarcodeScanner() {

    // Detection is limited to the five format codes passed here.
    BarcodeScanner scanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(32, 64, 512, 1024, 1).build());

    return scanner;
  }


  private void handleScannedValue(final String value) {


    // Setting scanned before the listener call makes postScanResult ignore values posted by later
    // frames.
    Toast.makeText(requireContext(), "Scanned: " + value, Toast.LENGTH_SHORT).show();

    // Send scanned value to the listener and close the scanner
    scanned = true;

    resultListener.onScanned(value);
    activity.handleBack();
  }

  /**
   * An empty list, a frame with no barcode, posts nothing; a frame with several barcodes posts
   * each raw value in turn.
   */
  private void processBarcodes(List<com.google.mlkit.vision.barcode.common.Barcode> barcodes) {
    for (com.google.mlkit.vision.barcode.common.Barcode barcode : barcodes) {
      String value = barcode.getRawValue();
      Log.d("BarcodeScanner", "Scanned barcode: " + value);
      // Handle the scanned value on the UI thread
      postScanResult(value);
    }
  }

  /**
   * Only logs; the frame is still closed by the completion listener in runBarcodeScan.
   */
  private static void logScanFailure(Exception e) {

    Log.e("BarcodeScanner", "Failed to scan barcode: " + e.getMessage());
  }

  private void requestCameraPermission(DialogInterface dialog, int which) {

    permissionLauncher.launch(Manifest.permission.CAMERA);
  }

  /**
   * Deny closes the dialog without requesting the permission, so the camera is not started.
   */
  private static void dismissPermissionDialog(DialogInterface dialog, int which) {

    dialog.dismiss();
  }

  /**
   * permissionLauncher's callback: a grant starts the camera with the scanner captured at
   * registration, and a denial shows the settings dialog.
   */
  private void onPermissionResult(BarcodeScanner scanner, Boolean isGranted) {

    if (isGranted) {
      startCamera(scanner);
    } else {
      // Permission was denied
      showPermissionDenied();
    }
  }

  private void openAppSettings(DialogInterface dialog, int which) {

    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // A package URI naming this app opens the settings screen on its details page.
    Uri uri         = Uri.fromParts("package", requireActivity().getPackageName(), null);
    intent.setData(uri);
    startActivity(intent);
  }

  private static void dismissSettingsDialog(DialogInterface dialog, int which) {

    dialog.dismiss(); // Close the dialog
  }

  /**
   * The frame is closed when its scan completes, or in finally on every other path, including a
   * null media image and a thrown exception.
   */
  private void analyzeImage(final BarcodeScanner scanner, final ImageProxy image) {

      // Becomes true once runBarcodeScan has attached its close-on-complete listener; until then
      // the finally block must close the frame. CameraX delivers no further analysis frames until
      // the current one is closed, so a missed close stalls scanning, while closing a handed-off
      // frame here would free it while ML Kit still reads it.
      boolean handedOff = false;
      try {

      Image mediaImage = image.getImage();
      if (mediaImage != null) {
        // The frame's rotation is passed so ML Kit reads the image upright.
        com.google.mlkit.vision.common.InputImage inputImage =
            com.google.mlkit.vision.common.InputImage.fromMediaImage(mediaImage, image.getImageInfo().getRotationDegrees());
        runBarcodeScan(inputImage, scanner, image);
        handedOff = true;

      }
    } catch (Exception e) {
      Log.e("CameraAnalyzer", "Image processing failed", e);
    } finally {
      if (!handedOff) {
        image.close();
      }
    }
  }

  private void bindCamera(ListenableFuture cameraProviderFuture,
      BarcodeScanner scanner) {

    try {
      // Runs from the future's listener, so get() returns the completed provider without blocking;
      // a failed future throws and is logged below.
      ProcessCameraProvider provider = (ProcessCameraProvider) cameraProviderFuture.get();

      // Preview use case
      Preview preview = new Preview.Builder().build();

      // Select back camera
      CameraSelector cameraSelector =
          new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();

      // Analysis use case
      ImageAnalysis imageAnalysis =
          new ImageAnalysis.Builder()
              .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
              .build();

      // KEEP_ONLY_LATEST drops frames that arrive while one is being analysed, and the single
      // thread runs analyzeImage calls one at a time.
      if (analysisExecutor == null) {
        analysisExecutor = Executors.newSingleThreadExecutor();
      }
      imageAnalysis.setAnalyzer(
          analysisExecutor,
          imageProxy -> analyzeImage(scanner, imageProxy));

      // Unbind before binding
      provider.unbindAll();

      // Bind lifecycle
      provider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);

      // Set surface provider
      PreviewView previewView = mView.findViewById(R.id.previewView);
      preview.setSurfaceProvider(previewView.getSurfaceProvider());

    } catch (Exception e) {
      // Any failure here, such as no back camera matching the selector, leaves the screen without
      // preview or scanning; it is only logged.
      Log.e("Camera", "Camera initialization failed", e);
    }
  }

  private void runBarcodeScan(com.google.mlkit.vision.common.InputImage image, BarcodeScanner scanner, final ImageProxy frame) {
    // The complete listener fires after either success or failure, so the frame is closed on both
    // paths.
    scanner.process(image)
        .addOnSuccessListener(this::processBarcodes)
        .addOnFailureListener(e -> logScanFailure(e))
        .addOnCompleteListener(task -> frame.close());
  }

  private void showPermissionRationale() {

    // True when the user has declined before without asking not to be asked again; the reason is
    // then explained first, otherwise the system request is shown directly.
    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
      new AlertDialog.Builder(requireContext())
          .setTitle("Camera Permission Required")
          .setMessage("To use the barcode reader, the app requires access to the camera.")
          .setPositiveButton("Allow", (dialog,which)->requestCameraPermission(dialog,which))
          .setNegativeButton("Deny", (dialog,which)->dismissPermissionDialog(dialog,which))
          .create()
          .show();
    } else {
      permissionLauncher.launch(Manifest.permission.CAMERA);
    }
  }

  // Separate method for permission launcher registration
  private void registerPermissionLauncher(BarcodeScanner scanner) {

    // Must run before either permission path calls launch, as permissionLauncher is null until
    // then; onCreateView calls it before checking the permission.
    permissionLauncher =
        registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
            isGranted -> onPermissionResult(scanner, (Boolean) isGranted));
  }

  private void showPermissionDenied() {
    new AlertDialog.Builder(requireContext())
        .setTitle("Permission Denied")
        .setMessage("Camera access is required to use the barcode scanner. Please enable it in the app settings.")
        .setPositiveButton("Open Settings",  (dialog,which)->openAppSettings(dialog,which))
        .setNegativeButton("Cancel",  (dialog,which)->dismissSettingsDialog(dialog,which))
        .create()
        .show();
  }

  private void startCamera(BarcodeScanner scanner) {
    // The listener runs bindCamera on the main executor, where CameraX binding must happen.
    ListenableFuture cameraProviderFuture         = ProcessCameraProvider.getInstance(getActivity());
    cameraProviderFuture.addListener(
        () -> bindCamera(cameraProviderFuture, scanner),
        ContextCompat.getMainExecutor(getActivity()));
  }

  // ====== Fragment lifecycle methods


  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // Needed for onCreateOptionsMenu to be called for this fragment.
    setHasOptionsMenu(true);
    // Cached for handleScannedValue; the host must be a MySymptomsActivity or this cast throws.
    activity = ((MySymptomsActivity) getActivity());
  }

  @Override
  public void onCreateOptionsMenu(
      Menu      menu,
      MenuInflater inflater) {

    super.onCreateOptionsMenu(menu, inflater);
    // Removes items already in the menu, so this screen shows no options.
    menu.clear();
  }

  @Override
  public void onDismissed() {

    // Do nothing
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    return (super.onOptionsItemSelected(item));
  }

  @Override
  public void onDestroy() {

    super.onDestroy();
    if (analysisExecutor != null) {
      // shutdown lets a running analysis finish but accepts no new tasks; clearing the field lets
      // a later bindCamera create a new executor.
      analysisExecutor.shutdown();
      analysisExecutor = null;
    }
  }

  @Override
  public void navigateBack(){

    ((MySymptomsActivity)getActivity()).handleBack();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    mView =  inflater.inflate(R.layout.screen_scan_android, container, false);

    trackScreen("BarcodeCameraFragmentAndroid");

    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Barcode Reader");

    tv = (TextView)mView.findViewById(R.id.tv);

    cancelButton = mView.findViewById(R.id.cancel_button);
    // Cancel leaves the screen the same way navigateBack does, through the activity's handleBack.
    cancelButton.setOnClickListener(new CancelClickListener(this));

    BarcodeScanner scanner = createBarcodeScanner();
    barcodeScanner = scanner;

    // Register permission launcher
    registerPermissionLauncher(scanner);

    // Check permission at runtime if needed
    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
        == PackageManager.PERMISSION_GRANTED) {
      // Permission is granted, proceed with camera
      startCamera(scanner);
    } else {
      // Permission is not granted, request it
      showPermissionRationale();
    }

    return(mView);
  }

  @Override
  public void onDestroyView() {

    super.onDestroyView();
    if (barcodeScanner != null) {
      // Nulling after close keeps a repeated onDestroyView from closing the client twice.
      barcodeScanner.close();
      barcodeScanner = null;
    }
  }
}
