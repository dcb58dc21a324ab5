// Stand-in for the native image library pil_lib (a native imaging engine that can't be rebuilt
// here), run on the JVM: javax.imageio reads PNG, JPEG, GIF, BMP and TIFF, Apache PDFBox renders
// PDF pages and metadata-extractor reads EXIF and GPS. Its state, one image per slot, is static,
// guarded by one lock, and reset between tests. The Shadow* classes beside it route the app's
// native methods here.
package com.ixvito.fivfree;

import com.drew.imaging.ImageMetadataReader;
import com.drew.lang.GeoLocation;
import com.drew.metadata.exif.GpsDirectory;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

final class PilLib {
    static final Object LOCK = new Object();
    static final int PDF_DPI = 100;

    /** One page of a file, as loaded into a slot. */
    static final class Image {
        String path;
        int type, pages, page, width, height, bits;
        int[] argb;
        boolean small;
        GeoLocation gps;
        boolean gpsRead;
    }

    static final Image[] slots = new Image[5];

    static void reset() {
        synchronized (LOCK) {
            Arrays.fill(slots, null);
        }
    }

    static int fileType(File f) throws IOException {
        byte[] b = new byte[8];
        try (InputStream in = new FileInputStream(f)) {
            if (in.read(b) < 4)
                return Constants.PIL_FILE_UNKNOWN;
        }
        String s = new String(b, 0, 4, "ISO-8859-1");
        if (s.startsWith("BM"))
            return Constants.PIL_FILE_WINBMP;
        if (s.equals("II*\0") || s.equals("MM\0*"))
            return Constants.PIL_FILE_TIFF;
        if ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8)
            return Constants.PIL_FILE_JFIF;
        if (s.equals("%PDF"))
            return Constants.PIL_FILE_PDF;
        if (s.equals("GIF8"))
            return Constants.PIL_FILE_GIF;
        if (s.equals("\u0089PNG"))
            return Constants.PIL_FILE_PNG;
        return Constants.PIL_FILE_UNKNOWN;
    }

    /**
     * Reads one page. With bShrink the page is halved while it stays at least twice the display
     * both ways. Errors throw, unless PIL_CONVERT_IGNORE_ERRORS keeps what could be read.
     */
    static Image load(String path, int page, boolean bShrink, int iDisplayWidth, int iDisplayHeight, int iOptions) throws IOException {
        File file = new File(path);
        Image img = new Image();
        img.path = path;
        img.page = page;
        img.type = fileType(file);
        BufferedImage bi;
        int iShrink = 1;
        if (img.type == Constants.PIL_FILE_UNKNOWN)
            throw new IOException("unknown file type: " + path);
        if (img.type == Constants.PIL_FILE_PDF) {
            try (PDDocument doc = Loader.loadPDF(file)) {
                img.pages = doc.getNumberOfPages();
                checkPage(page, img.pages);
                float w = doc.getPage(page).getMediaBox().getWidth() * PDF_DPI / 72f;
                float h = doc.getPage(page).getMediaBox().getHeight() * PDF_DPI / 72f;
                while (bShrink && w / iShrink >= 2 * iDisplayWidth && h / iShrink >= 2 * iDisplayHeight)
                    iShrink *= 2;
                bi = new PDFRenderer(doc).renderImageWithDPI(page, (float) PDF_DPI / iShrink, ImageType.RGB);
            }
            img.bits = 24;
        } else {
            try (ImageInputStream iis = ImageIO.createImageInputStream(file)) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
                if (!readers.hasNext())
                    throw new IOException("no reader: " + path);
                ImageReader reader = readers.next();
                try {
                    reader.setInput(iis);
                    img.pages = reader.getNumImages(true);
                    checkPage(page, img.pages);
                    int w = reader.getWidth(page), h = reader.getHeight(page);
                    while (bShrink && w / iShrink >= 2 * iDisplayWidth && h / iShrink >= 2 * iDisplayHeight)
                        iShrink *= 2;
                    ImageReadParam param = reader.getDefaultReadParam();
                    param.setSourceSubsampling(iShrink, iShrink, 0, 0);
                    BufferedImage dest = reader.getImageTypes(page).next()
                            .createBufferedImage((w + iShrink - 1) / iShrink, (h + iShrink - 1) / iShrink);
                    param.setDestination(dest);
                    try {
                        bi = reader.read(page, param);
                    } catch (IOException | RuntimeException e) {
                        if ((iOptions & Constants.PIL_CONVERT_IGNORE_ERRORS) == 0)
                            throw e;
                        bi = dest;
                    }
                } finally {
                    reader.dispose();
                }
            }
            img.bits = bi.getColorModel().getPixelSize();
        }
        img.small = iShrink > 1;
        img.width = bi.getWidth();
        img.height = bi.getHeight();
        img.argb = bi.getRGB(0, 0, img.width, img.height, null, 0, img.width);
        return img;
    }

    static void checkPage(int page, int pages) throws IOException {
        if (page < 0 || page >= pages)
            throw new IOException("no page " + page);
    }

    static Image slot(int i) {
        synchronized (LOCK) {
            return slots[i];
        }
    }

    static void put(int i, Image img) {
        synchronized (LOCK) {
            slots[i] = img;
        }
    }

    /** F3: opens a file into a slot at page 0; 1 when it was loaded reduced, negative on error. */
    static int open(int iSlot, String path, int iDisplayWidth, int iDisplayHeight, int iOptions) {
        try {
            Image img = load(path, 0, true, iDisplayWidth, iDisplayHeight, iOptions);
            put(iSlot, img);
            return img.small ? 1 : 0;
        } catch (IOException | RuntimeException e) {
            put(iSlot, null);
            return -1;
        }
    }

    /** F6: slot 0 gets the page before slot 1's, slot 2 the page after it. */
    static int loadPage(int iSlot, int iCurrentPage, int iOptions) {
        Image cur = slot(1);
        if (cur == null)
            return -1;
        try {
            put(iSlot, load(cur.path, iCurrentPage + (iSlot == 0 ? -1 : 1), false, 0, 0, iOptions));
            return 0;
        } catch (IOException | RuntimeException e) {
            return -2;
        }
    }

    /** F1: slot 1's page again at full size. */
    static int reload(int iOptions) {
        Image cur = slot(1);
        if (cur == null)
            return -1;
        try {
            put(1, load(cur.path, cur.page, false, 0, 0, iOptions));
            return 0;
        } catch (IOException | RuntimeException e) {
            return -2;
        }
    }

    /** F7: a neighbour slot becomes slot 1 and the old slot 1 the opposite neighbour. */
    static int makeCurrent(int iSlot) {
        int iOpposite = iSlot == 0 ? 2 : iSlot == 2 ? 0 : iSlot == 3 ? 4 : 3;
        synchronized (LOCK) {
            slots[iOpposite] = slots[1];
            slots[1] = slots[iSlot];
            slots[iSlot] = null;
            if (iSlot >= 3)
                slots[0] = slots[2] = null;
        }
        return 0;
    }

    /** Renders a slot's page from page point (x, y) at iScale/256 page pixels per pixel. */
    static int draw(int iSlot, android.graphics.Bitmap bmp, int x, int y, int iScale) {
        Image img = slot(iSlot);
        int bw = bmp.getWidth(), bh = bmp.getHeight();
        int[] out = new int[bw * bh];
        Arrays.fill(out, 0xff000000);
        if (img != null) {
            for (int dy = 0; dy < bh; dy++) {
                int sy = y + (int) ((long) dy * iScale >> 8);
                if (sy < 0 || sy >= img.height)
                    continue;
                for (int dx = 0; dx < bw; dx++) {
                    int sx = x + (int) ((long) dx * iScale >> 8);
                    if (sx >= 0 && sx < img.width)
                        out[dy * bw + dx] = onBlack(img.argb[sy * img.width + sx]);
                }
            }
        }
        bmp.setPixels(out, 0, bw, 0, 0, bw, bh);
        return 0;
    }

    static int onBlack(int argb) {
        int a = argb >>> 24;
        if (a == 255)
            return argb;
        int r = (argb >> 16 & 0xff) * a / 255, g = (argb >> 8 & 0xff) * a / 255, b = (argb & 0xff) * a / 255;
        return 0xff000000 | r << 16 | g << 8 | b;
    }

    /** G1: a field of the image in a slot. */
    static int field(int iSlot, int iField) {
        Image img = slot(iSlot);
        if (img == null)
            return 0;
        switch (iField) {
            case 0: return img.pages;
            case 1: return img.width;
            case 2: return img.height;
            case 3: return img.type;
            case 11: return img.bits;
            case 17: return gps(img) == null ? 0 : (int) Math.round(gps(img).getLatitude() * 1e6);
            case 18: return gps(img) == null ? 0 : (int) Math.round(gps(img).getLongitude() * 1e6);
            default: return 0;
        }
    }

    static GeoLocation gps(Image img) {
        if (!img.gpsRead) {
            img.gpsRead = true;
            try {
                GpsDirectory dir = ImageMetadataReader.readMetadata(new File(img.path)).getFirstDirectoryOfType(GpsDirectory.class);
                img.gps = dir == null ? null : dir.getGeoLocation();
            } catch (Exception e) {
                img.gps = null;
            }
        }
        return img.gps;
    }

    static boolean isArm() {
        String arch = System.getProperty("os.arch", "");
        return arch.startsWith("arm") || arch.startsWith("aarch64");
    }
}
