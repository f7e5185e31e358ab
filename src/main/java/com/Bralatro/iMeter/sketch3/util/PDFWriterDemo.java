package com.Bralatro.iMeter.sketch3.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Writes a one-page PDF: the scene's name at the top and the bitmap, as a JPEG, under it. The PDF
 * syntax is written by hand (a catalog, the page, a font, the image and the page's drawing).
 */
public class PDFWriterDemo {
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private String path;
	private Bitmap bitmap;
	private String scene;

	public PDFWriterDemo(Context context, String path, Bitmap bitmap, String scene) {
		this.path = path;
		this.bitmap = bitmap;
		this.scene = scene;
	}

	/**
	 * Returns whether the file was written.
	 */
	public boolean generatePDF1() {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg)) return false;
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// In a PDF string, backslashes and brackets are escaped.
		String name = scene.replaceAll("[\\\\()]", "\\\\$0");
		String draw = "BT /F1 24 Tf 20 " + (h + 20) + " Td (" + name + ") Tj ET q " + w + " 0 0 " + h + " 0 0 cm /Im1 Do Q";
		byte[][] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>".getBytes(LATIN1),
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>".getBytes(LATIN1),
				("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + (h + 60) + "] /Resources << /Font << /F1 4 0 R >>"
						+ " /XObject << /Im1 5 0 R >> >> /Contents 6 0 R >>").getBytes(LATIN1),
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>".getBytes(LATIN1),
				stream("/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
						+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode ", jpeg.toByteArray()),
				stream("", draw.getBytes(LATIN1))};
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		// Each cross-reference entry is 20 bytes: the object's offset in the file, its generation.
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		write(pdf, "%PDF-1.4\n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.size()));
			write(pdf, (i + 1) + " 0 obj\n");
			pdf.write(objects[i], 0, objects[i].length);
			write(pdf, "\nendobj\n");
		}
		int start = pdf.size();
		write(pdf, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
		try {
			FileOutputStream out = new FileOutputStream(path);
			pdf.writeTo(out);
			out.flush();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static byte[] stream(String dictionary, byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, "<< " + dictionary + "/Length " + data.length + " >>\nstream\n");
		out.write(data, 0, data.length);
		write(out, "\nendstream");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(LATIN1);
		out.write(bytes, 0, bytes.length);
	}
}
