package com.teldanex.mysymptoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.view.ViewGroup;

import androidx.camera.core.PictureCamera;
import androidx.fragment.app.Fragment;

import app.barcode2.BarcodeScannerFragment;
import app.screens2.ItemDetailFragment;
import app.screens2.NewSearchFragment;

import cloudstub.CloudStub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Barcode scanning (J27): the camera's frames are a picture of a barcode (PictureCamera stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeTest {

	private static CloudStub cloud;
	private MySymptomsActivity main;

	@BeforeClass
	public static void startCloud() throws Exception {
		cloud = new CloudStub(0, AccountsTest.policies());
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
		System.clearProperty(PictureCamera.PICTURE_PROPERTY);
	}

	/** J27: the item editor stores a scanned EAN-13; the search's scan of that barcode finds the item. */
	@Test
	public void scannedBarcodeFindsItem() throws Exception {
		start("barcodefind");
		System.setProperty(PictureCamera.PICTURE_PROPERTY, picture("4006381333931").getPath());
		tapFoods();
		((EditText) top().getView().findViewById(R.id.search_text)).setText("Granola");
		idle(1000);
		main.findViewById(R.id.addItemButton).performClick();
		idle(300);
		// the editor's barcode row opens the scanner, which asks for the camera; the user allows it
		((ViewGroup) ((ScrollView) top().getView().findViewById(R.id.scrollView)).getChildAt(0)).findViewById(3).performClick();
		idle(300);
		answerPermission(true);
		assertTrue(AppDriver.idleUntil(() -> top() instanceof ItemDetailFragment && top().getView() != null, 10000));
		top().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.done));
		idle(500);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(1500);

		main.handleBack();
		idle(300);
		tapFoods();
		main.findViewById(R.id.button_scan).performClick();
		assertTrue(AppDriver.idleUntil(() -> top() instanceof NewSearchFragment
				&& names((ListView) top().getView().findViewById(R.id.searchable_list)).contains("Granola"), 10000));
		assertEquals("4006381333931", ((EditText) top().getView().findViewById(R.id.search_text)).getText().toString());
	}

	/** Without the camera permission the scanner says it needs it and offers the app's settings. */
	@Test
	public void deniedCameraPermission() throws Exception {
		start("barcodedeny");
		tapFoods();
		main.findViewById(R.id.button_scan).performClick();
		idle(300);
		answerPermission(false);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Permission Denied", shadowOf(dialog).getTitle().toString());
		assertEquals("Open Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertTrue(top() instanceof BarcodeScannerFragment);
	}

	/** J27: the screen turns while the scanner is open; a barcode the camera then sees crashes nothing. */
	@Test
	public void screenTurnsOnTheScanner() throws Exception {
		start("barcodeturn");
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		tapFoods();
		main.findViewById(R.id.button_scan).performClick();
		idle(300);
		main = AppDriver.rotate(main);
		System.setProperty(PictureCamera.PICTURE_PROPERTY, picture("4006381333931").getPath());
		try {
			idle(1000);
		} finally {
			System.clearProperty(PictureCamera.PICTURE_PROPERTY);
		}
		assertTrue(top() instanceof app.symptoms.DiaryPageFragment);
	}

	private void start(String user) throws Exception {
		main = OrganizerTest.organizerTab(cloud, user);
	}

	/** The system's permission dialog answers the scanner's request. */
	private void answerPermission(boolean allow) {
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		if (allow) {
			shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		}
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
		idle(300);
	}

	/** A photo of the barcode: the code on white, with a margin around it. */
	private static File picture(String ean13) throws Exception {
		BitMatrix code = new EAN13Writer().encode(ean13, BarcodeFormat.EAN_13, 380, 160);
		Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		for (int x = 0; x < code.getWidth(); x++) {
			for (int y = 0; y < code.getHeight(); y++) {
				if (code.get(x, y)) {
					bitmap.setPixel(50 + x, 80 + y, Color.BLACK);
				}
			}
		}
		File file = File.createTempFile("barcode", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private void tapFoods() {
		ListView list = top().getView().findViewById(R.id.so_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof model.IconTextRow && "Foods".equals(((model.IconTextRow) row).text)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
			}
		}
		idle(500);
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Cursor) {
				Cursor c = (Cursor) adapter.getItem(i);
				out.add(c.getString(c.getColumnIndexOrThrow("name")));
			}
		}
		return out;
	}

	private Fragment top() {
		ArrayList stack = main.getStackForTab(main.currentTab);
		return stack.isEmpty() ? null : (Fragment) stack.get(stack.size() - 1);
	}

	private static void idle(long ms) {
		AppDriver.idleUntil(() -> false, ms);
	}
}
