package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * HOST STAND-IN, not the app's code: Robolectric has no native PDF writer behind
 * android.graphics.pdf.PdfDocument (its document is "closed" from the start). This shadow gives
 * each page a canvas that keeps the text drawn on it, where it was drawn and its size, and writes
 * the pages as a plain PDF (Helvetica text, no pictures). Registered in robolectric.properties.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

	private final List<String> pages = new ArrayList<>();
	private final List<int[]> sizes = new ArrayList<>();

	@Implementation
	protected void __constructor__() {
	}

	@Implementation
	protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) throws ReflectiveOperationException {
		TextCanvas canvas = new TextCanvas(pageInfo.getPageHeight());
		canvas.setBitmap(Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888));
		java.lang.reflect.Constructor<PdfDocument.Page> c = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
		c.setAccessible(true);
		return c.newInstance(canvas, pageInfo);
	}

	@Implementation
	protected void finishPage(PdfDocument.Page page) {
		pages.add(((TextCanvas) page.getCanvas()).content.toString());
		sizes.add(new int[] {page.getInfo().getPageWidth(), page.getInfo().getPageHeight()});
	}

	@Implementation
	protected void writeTo(OutputStream out) throws IOException {
		List<String> objects = new ArrayList<>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages.size(); i++) {
			kids.append(4 + 2 * i).append(" 0 R ");
		}
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 0; i < pages.size(); i++) {
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + sizes.get(i)[0] + " " + sizes.get(i)[1]
					+ "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
			objects.add("<< /Length " + pages.get(i).length() + " >>\nstream\n" + pages.get(i) + "\nendstream");
		}
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	@Implementation
	protected void close() {
	}

	/** Keeps the text drawn on it as PDF text operators, at the translated position. */
	static class TextCanvas extends Canvas {
		final StringBuilder content = new StringBuilder();
		private final int height;
		private final Deque<float[]> saved = new ArrayDeque<>();
		private float dx;
		private float dy;

		TextCanvas(int height) {
			this.height = height;
		}

		private void text(CharSequence text, float x, float y, Paint paint) {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '(' || c == ')' || c == '\\') {
					s.append('\\');
				}
				s.append(c >= 32 && c < 127 ? c : '?');
			}
			content.append(String.format(java.util.Locale.US, "BT /F1 %.1f Tf %.1f %.1f Td (%s) Tj ET\n",
					paint.getTextSize(), x + dx, height - (y + dy), s));
		}

		@Override
		public int save() {
			saved.push(new float[] {dx, dy});
			return super.save();
		}

		@Override
		public void restore() {
			if (!saved.isEmpty()) {
				float[] t = saved.pop();
				dx = t[0];
				dy = t[1];
			}
			super.restore();
		}

		@Override
		public void translate(float x, float y) {
			dx += x;
			dy += y;
			super.translate(x, y);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			text(text, x, y, paint);
		}

		@Override
		public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
			text(text.subSequence(start, end), x, y, paint);
		}

		@Override
		public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
			text(new String(text, index, count), x, y, paint);
		}
	}
}
