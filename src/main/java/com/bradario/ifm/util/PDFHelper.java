/*
 * Turns the first page of a PDF file into a full-size PNG image on disk with Android's
 * PdfRenderer.
 */
package com.bradario.ifm.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PDFHelper {

    /**
     * Renders the first page of pdf on white and writes it to preview as a PNG.
     */
    public static void generatePdfPreview(File pdf, File preview) throws IOException {
        // try-with-resources closes in reverse order: page, then renderer, then descriptor. A PDF
        // with no pages fails at openPage.
        try (ParcelFileDescriptor input = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(input);
             PdfRenderer.Page page = renderer.openPage(0);
             OutputStream out = new FileOutputStream(preview)) {
            // One pixel per point of page size, so a 595 by 842 point page gives a 595 by 842
            // pixel image.
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            // Without this fill, areas the page leaves unpainted would stay transparent in the
            // PNG.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
