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
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

final class PilLib {
    static final Object LOCK = new Object();
    static final int PDF_DPI = 100;

    /** One page of a file, as loaded into a slot. */
    static final class Image {
        String path;
        int type, pages, page, width, height, bits, delay, fullWidth, fullHeight, colorSpace, decodeTime;
        int[] argb;
        boolean small;
        Exif exif;
    }

    static final Image[] slots = new Image[5];

    static void reset() {
        synchronized (LOCK) {
            Arrays.fill(slots, null);
            thumbs = new Thumb[0];
            lastGif = null;
            lastGifKey = null;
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
        long lStart = System.nanoTime();
        Image img = decode(path, page, bShrink, iDisplayWidth, iDisplayHeight, iOptions);
        img.decodeTime = (int) ((System.nanoTime() - lStart) / 10000);
        return img;
    }

    static Image decode(String path, int page, boolean bShrink, int iDisplayWidth, int iDisplayHeight, int iOptions) throws IOException {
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
                img.fullWidth = Math.round(w);
                img.fullHeight = Math.round(h);
            }
            img.bits = 24;
        } else if (img.type == Constants.PIL_FILE_GIF) {
            Gif gif = gif(file);
            img.pages = gif.frames.length;
            checkPage(page, img.pages);
            while (bShrink && gif.width / iShrink >= 2 * iDisplayWidth && gif.height / iShrink >= 2 * iDisplayHeight)
                iShrink *= 2;
            bi = scale(gif.frames[page], gif.width / iShrink, gif.height / iShrink);
            img.fullWidth = gif.width;
            img.fullHeight = gif.height;
            img.delay = gif.delays[page];
            img.bits = 8;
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
                    int w = img.fullWidth = reader.getWidth(page), h = img.fullHeight = reader.getHeight(page);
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
        java.awt.image.ColorModel cm = bi.getColorModel();
        img.colorSpace = img.type == Constants.PIL_FILE_GIF ? 3 : cm instanceof java.awt.image.IndexColorModel ? (img.bits == 1 ? 0 : 3)
                : cm.getNumColorComponents() == 1 ? (img.bits == 1 ? 0 : 1) : cm.hasAlpha() ? 4
                : img.type == Constants.PIL_FILE_JFIF ? 6 : 2;
        img.width = bi.getWidth();
        img.height = bi.getHeight();
        img.argb = bi.getRGB(0, 0, img.width, img.height, null, 0, img.width);
        return img;
    }

    /** A GIF's frames, each drawn over the ones before it, and their delays in ms. */
    static final class Gif {
        BufferedImage[] frames;
        int[] delays;
        int width, height;
    }

    static Gif lastGif;
    static String lastGifKey;

    /** Reads a GIF's frames; the last one read is kept, as animation reads it again and again. */
    static Gif gif(File file) throws IOException {
        String key = file.getAbsolutePath() + ":" + file.lastModified() + ":" + file.length();
        synchronized (LOCK) {
            if (key.equals(lastGifKey))
                return lastGif;
        }
        Gif gif = readGif(file);
        synchronized (LOCK) {
            lastGif = gif;
            lastGifKey = key;
        }
        return gif;
    }

    static Gif readGif(File file) throws IOException {
        try (ImageInputStream iis = ImageIO.createImageInputStream(file)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            try {
                reader.setInput(iis);
                int n = reader.getNumImages(true);
                Gif gif = new Gif();
                gif.frames = new BufferedImage[n];
                gif.delays = new int[n];
                BufferedImage canvas = null;
                for (int i = 0; i < n; i++) {
                    BufferedImage frame = reader.read(i);
                    IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                    IIOMetadataNode desc = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
                    int x = Integer.parseInt(desc.getAttribute("imageLeftPosition"));
                    int y = Integer.parseInt(desc.getAttribute("imageTopPosition"));
                    if (canvas == null) {
                        gif.width = Math.max(reader.getWidth(0), x + frame.getWidth());
                        gif.height = Math.max(reader.getHeight(0), y + frame.getHeight());
                        canvas = new BufferedImage(gif.width, gif.height, BufferedImage.TYPE_INT_ARGB);
                    }
                    java.awt.Graphics2D g = canvas.createGraphics();
                    g.drawImage(frame, x, y, null);
                    g.dispose();
                    gif.frames[i] = copy(canvas);
                    IIOMetadataNode gce = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                    gif.delays[i] = gce == null ? 100 : Math.max(20, 10 * Integer.parseInt(gce.getAttribute("delayTime")));
                }
                return gif;
            } finally {
                reader.dispose();
            }
        }
    }

    static BufferedImage copy(BufferedImage src) {
        return scale(src, src.getWidth(), src.getHeight());
    }

    static BufferedImage scale(BufferedImage src, int w, int h) {
        BufferedImage out = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = out.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, out.getWidth(), out.getHeight(), null);
        g.dispose();
        return out;
    }

    static BufferedImage toImage(int[] argb, int w, int h) {
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        bi.setRGB(0, 0, w, h, argb, 0, w);
        return bi;
    }

    /** Draws an image centred into bmp on black, shrunk to fit, enlarged only with bEnlarge. */
    static void drawFit(BufferedImage src, android.graphics.Bitmap bmp, boolean bEnlarge) {
        int bw = bmp.getWidth(), bh = bmp.getHeight();
        double f = Math.min((double) bw / src.getWidth(), (double) bh / src.getHeight());
        if (f > 1 && !bEnlarge)
            f = 1;
        int w = Math.max(1, (int) Math.round(src.getWidth() * f)), h = Math.max(1, (int) Math.round(src.getHeight() * f));
        BufferedImage out = new BufferedImage(bw, bh, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = out.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, (bw - w) / 2, (bh - h) / 2, w, h, null);
        g.dispose();
        int[] px = out.getRGB(0, 0, bw, bh, null, 0, bw);
        bmp.setPixels(px, 0, bw, 0, 0, bw, bh);
    }

    /** The browser's thumbnail table: the first frame fitted in 160x160, or every frame. */
    static final class Thumb {
        BufferedImage image;
        BufferedImage[] frames;
        int[] delays;
        int frame;
        String info;
        Boolean animated;
    }

    static Thumb[] thumbs = new Thumb[0];

    static Thumb thumb(int i) {
        synchronized (LOCK) {
            if (i < 0 || i >= thumbs.length)
                return null;
            if (thumbs[i] == null)
                thumbs[i] = new Thumb();
            return thumbs[i];
        }
    }

    static void newThumbs(int n) {
        synchronized (LOCK) {
            thumbs = new Thumb[n];
        }
    }

    static int makeThumb(int i, String path, boolean bIgnoreErrors) {
        Thumb t = thumb(i);
        try {
            Image img = load(path, 0, true, 80, 80, bIgnoreErrors ? Constants.PIL_CONVERT_IGNORE_ERRORS : 0);
            BufferedImage bi = toImage(img.argb, img.width, img.height);
            double f = Math.min(1.0, Math.min(160.0 / img.width, 160.0 / img.height));
            t.image = scale(bi, (int) Math.round(img.width * f), (int) Math.round(img.height * f));
            t.info = img.fullWidth + "x" + img.fullHeight + "x" + img.bits;
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    static int storeThumb(int i, android.graphics.Bitmap bmp) {
        Thumb t = thumb(i);
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        t.image = toImage(px, w, h);
        t.info = w + "x" + h;
        return 0;
    }

    static int drawThumb(int i, android.graphics.Bitmap bmp, boolean bStretch) {
        Thumb t = thumb(i);
        if (t == null || t.image == null)
            return -1;
        drawFit(t.image, bmp, bStretch);
        return 0;
    }

    static boolean isAnimated(int i, String path) {
        Thumb t = thumb(i);
        if (t == null)
            return false;
        if (t.animated == null) {
            t.animated = false;
            try {
                File f = new File(path);
                if (fileType(f) == Constants.PIL_FILE_GIF) {
                    Gif gif = gif(f);
                    t.animated = gif.frames.length > 1;
                    t.frames = gif.frames;
                    t.delays = gif.delays;
                    t.info = gif.width + "x" + gif.height + "x8";
                }
            } catch (IOException | RuntimeException e) {
                t.animated = false;
            }
        }
        return t.animated;
    }

    /** Draws the next frame of an animated thumbnail; returns that frame's delay in ms. */
    static int nextFrame(int i, android.graphics.Bitmap bmp, boolean bStretch) {
        Thumb t = thumb(i);
        if (t == null || t.frames == null)
            return 100;
        int k = t.frame;
        t.frame = (k + 1) % t.frames.length;
        drawFit(t.frames[k], bmp, bStretch);
        return t.delays[k];
    }

    /** H2: mode 0/1 the width/height of the image file, mode 2 the file fitted into bmp. */
    static int wallpaper(int iMode, String path, android.graphics.Bitmap bmp) {
        try {
            Image img = load(path, 0, false, 0, 0, Constants.PIL_CONVERT_IGNORE_ERRORS);
            if (iMode == 0)
                return img.fullWidth;
            if (iMode == 1)
                return img.fullHeight;
            drawFit(toImage(img.argb, img.width, img.height), bmp, true);
            return 0;
        } catch (IOException | RuntimeException e) {
            return iMode == 2 ? -1 : 0;
        }
    }

    /** H10: dest is a JPEG copy of src at the share size, with src's EXIF unless bStripExif. */
    static int shareCopy(boolean bStripExif, int iShareSize, String src, String dest) {
        try {
            Image img = load(src, 0, false, 0, 0, Constants.PIL_CONVERT_IGNORE_ERRORS);
            double f = iShareSize == Constants.SHARE_HALFSIZE ? 0.5 : iShareSize == Constants.SHARE_QUARTERSIZE ? 0.25
                    : iShareSize == Constants.SHARE_MMS ? Math.min(1.0, Math.min(640.0 / img.width, 480.0 / img.height)) : 1.0;
            BufferedImage rgb = new BufferedImage(Math.max(1, (int) Math.round(img.width * f)), Math.max(1, (int) Math.round(img.height * f)), BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = rgb.createGraphics();
            g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(toImage(img.argb, img.width, img.height), 0, 0, rgb.getWidth(), rgb.getHeight(), null);
            g.dispose();
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            ImageIO.write(rgb, "jpg", jpeg);
            byte[] out = jpeg.toByteArray();
            byte[] exif = bStripExif ? null : exifSegment(java.nio.file.Files.readAllBytes(new File(src).toPath()));
            try (java.io.OutputStream os = new java.io.FileOutputStream(dest)) {
                os.write(out, 0, 2);
                if (exif != null)
                    os.write(exif);
                os.write(out, 2, out.length - 2);
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /** The APP1 Exif segment of a JPEG file, marker included, or null. */
    static byte[] exifSegment(byte[] b) {
        if (b.length < 4 || (b[0] & 0xff) != 0xff || (b[1] & 0xff) != 0xd8)
            return null;
        int i = 2;
        while (i + 4 <= b.length && (b[i] & 0xff) == 0xff && (b[i + 1] & 0xff) != 0xda) {
            int len = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
            if ((b[i + 1] & 0xff) == 0xe1 && i + 10 <= b.length && new String(b, i + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1).equals("Exif"))
                return Arrays.copyOfRange(b, i, Math.min(b.length, i + 2 + len));
            i += 2 + len;
        }
        return null;
    }

    /** G2: crops slot 1's page to the inclusive rectangle. */
    static int crop(int x1, int y1, int x2, int y2) {
        synchronized (LOCK) {
            Image img = slots[1];
            if (img == null || x1 < 0 || y1 < 0 || x2 >= img.width || y2 >= img.height || x1 > x2 || y1 > y2)
                return -1;
            BufferedImage bi = toImage(img.argb, img.width, img.height).getSubimage(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
            set(img, copy(bi));
            return 0;
        }
    }

    /** G3: resizes slot 1's page. */
    static int resize(int w, int h) {
        synchronized (LOCK) {
            Image img = slots[1];
            if (img == null || w < 1 || h < 1)
                return -1;
            set(img, scale(toImage(img.argb, img.width, img.height), w, h));
            return 0;
        }
    }

    /** G4: turns slot 1's page 90 degrees clockwise. */
    static int rotate() {
        synchronized (LOCK) {
            Image img = slots[1];
            if (img == null)
                return -1;
            int[] out = new int[img.argb.length];
            for (int y = 0; y < img.height; y++)
                for (int x = 0; x < img.width; x++)
                    out[x * img.height + (img.height - 1 - y)] = img.argb[y * img.width + x];
            int w = img.width;
            img.width = img.height;
            img.height = w;
            img.argb = out;
            return 0;
        }
    }

    static void set(Image img, BufferedImage bi) {
        img.width = bi.getWidth();
        img.height = bi.getHeight();
        img.argb = bi.getRGB(0, 0, img.width, img.height, null, 0, img.width);
    }

    static final String[] TIFF_COMPRESSION = {"CCITT T.6", "CCITT T.4", "LZW", "CCITT RLE", null, "JPEG", "Deflate", "PackBits"};
    static final float[] JPEG_QUALITY = {0.95f, 0.75f, 0.5f};

    /** The depths that a format and compression (positions in the format's list) can hold. */
    static boolean fits(int iFormat, int iCompression, int bits) {
        switch (iFormat) {
            case Constants.SAVE_FORMAT_TIFF:
                return iCompression == 0 || iCompression == 1 || iCompression == 3 ? bits == 1
                        : iCompression == 2 ? bits != 16 : iCompression != 5 || bits == 8 || bits == 16 || bits == 24 || bits == 32;
            case Constants.SAVE_FORMAT_PDF:
                return iCompression == 0 ? bits == 1 : iCompression == 1 ? bits == 8 || bits >= 24 : iCompression == 2 ? bits != 16 && bits != 4 : bits >= 8;
            case Constants.SAVE_FORMAT_JPEG:
                return bits >= 8;
            case Constants.SAVE_FORMAT_BMP:
                return iCompression == 0 || bits == 4 || bits == 8;
            default:
                return true;
        }
    }

    /** The depth that a page is written at: its own, or with bConvert the nearest that fits. */
    static int depth(int iFormat, int iCompression, int bits, boolean bConvert) {
        if (fits(iFormat, iCompression, bits) || !bConvert)
            return bits;
        for (int d : bits > 8 ? new int[] {24, 8, 1} : new int[] {8, 24, 1})
            if (fits(iFormat, iCompression, d))
                return d;
        return bits;
    }

    static BufferedImage atDepth(BufferedImage src, int bits) {
        int type = bits == 1 ? BufferedImage.TYPE_BYTE_BINARY : bits <= 8 ? BufferedImage.TYPE_BYTE_GRAY
                : bits == 32 ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), type);
        java.awt.Graphics2D g = out.createGraphics();
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return out;
    }

    /** G6: writes slot 1's page as format 0 TIFF, 1 PDF, 2 JPEG, 3 PNG, 4 BMP, 5 GIF. */
    static int save(String path, int iFormat, int iCompression, boolean bConvert) {
        Image img = slot(1);
        if (img == null)
            return -1;
        int bits = depth(iFormat, iCompression, img.bits, bConvert);
        BufferedImage bi = atDepth(toImage(img.argb, img.width, img.height), bits);
        File file = new File(path);
        try {
            switch (iFormat) {
                case Constants.SAVE_FORMAT_TIFF:
                    write(bi, "tiff", file, TIFF_COMPRESSION[iCompression], 0.9f);
                    break;
                case Constants.SAVE_FORMAT_PDF:
                    savePdf(bi, file, iCompression);
                    break;
                case Constants.SAVE_FORMAT_JPEG:
                    write(bits == 32 ? atDepth(bi, 24) : bi, "jpeg", file, "JPEG", JPEG_QUALITY[Math.min(iCompression, 2)]);
                    break;
                case Constants.SAVE_FORMAT_PNG:
                    write(bi, "png", file, "Deflate", iCompression == 0 ? 0f : 1f);
                    break;
                case Constants.SAVE_FORMAT_BMP:
                    write(iCompression == 1 || bits == 32 ? atDepth(bi, iCompression == 1 ? 8 : 24) : bi, "bmp", file, iCompression == 1 ? "BI_RLE8" : "BI_RGB", 1f);
                    break;
                default:
                    write(bi, "gif", file, "LZW", 1f);
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            return -2;
        }
    }

    static void write(BufferedImage bi, String format, File file, String compression, float quality) throws IOException {
        javax.imageio.ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        file.delete();
        try (javax.imageio.stream.ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            javax.imageio.ImageWriteParam param = writer.getDefaultWriteParam();
            if (param.canWriteCompressed() && compression != null) {
                param.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
                if (param.getCompressionTypes() != null)
                    param.setCompressionType(compression);
                if (!format.equals("bmp") && !format.equals("gif") && (!format.equals("tiff") || compression.equals("JPEG")))
                    param.setCompressionQuality(quality);
            } else if (param.canWriteCompressed()) {
                param.setCompressionMode(javax.imageio.ImageWriteParam.MODE_DISABLED);
            }
            writer.write(null, new javax.imageio.IIOImage(bi, null, null), param);
        } finally {
            writer.dispose();
        }
    }

    /** A one-page PDF at 72 dpi: CCITT G4, JPEG, Flate, or high-quality JPEG. */
    static void savePdf(BufferedImage bi, File file, int iCompression) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage(
                    new org.apache.pdfbox.pdmodel.common.PDRectangle(bi.getWidth(), bi.getHeight()));
            doc.addPage(page);
            org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject image =
                    iCompression == 0 ? org.apache.pdfbox.pdmodel.graphics.image.CCITTFactory.createFromImage(doc, bi)
                    : iCompression == 2 ? org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory.createFromImage(doc, bi)
                    : org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory.createFromImage(doc, bi.getType() == BufferedImage.TYPE_INT_ARGB ? atDepth(bi, 24) : bi, iCompression == 3 ? 0.95f : 0.75f);
            try (org.apache.pdfbox.pdmodel.PDPageContentStream cs = new org.apache.pdfbox.pdmodel.PDPageContentStream(doc, page)) {
                cs.drawImage(image, 0, 0, bi.getWidth(), bi.getHeight());
            }
            doc.save(file);
        }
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

    /**
     * Renders a slot's page from page point (x, y) at iScale/256 page pixels per pixel. Smooth
     * drawing averages four samples spread over each pixel's footprint.
     */
    static int draw(int iSlot, android.graphics.Bitmap bmp, int x, int y, int iScale, boolean bSmooth) {
        Image img = slot(iSlot);
        int bw = bmp.getWidth(), bh = bmp.getHeight();
        int[] out = new int[bw * bh];
        Arrays.fill(out, 0xff000000);
        int iHalf = bSmooth ? iScale / 2 : 0;
        if (img != null) {
            for (int dy = 0; dy < bh; dy++) {
                long fy = (long) dy * iScale;
                int sy = y + (int) (fy >> 8);
                if (sy < 0 || sy >= img.height)
                    continue;
                int sy2 = Math.min(img.height - 1, y + (int) ((fy + iHalf) >> 8));
                for (int dx = 0; dx < bw; dx++) {
                    long fx = (long) dx * iScale;
                    int sx = x + (int) (fx >> 8);
                    if (sx < 0 || sx >= img.width)
                        continue;
                    int p = img.argb[sy * img.width + sx];
                    if (bSmooth) {
                        int sx2 = Math.min(img.width - 1, x + (int) ((fx + iHalf) >> 8));
                        p = average(p, img.argb[sy * img.width + sx2], img.argb[sy2 * img.width + sx], img.argb[sy2 * img.width + sx2]);
                    }
                    out[dy * bw + dx] = onBlack(p);
                }
            }
        }
        bmp.setPixels(out, 0, bw, 0, 0, bw, bh);
        return 0;
    }

    static int average(int... px) {
        int a = 0, r = 0, g = 0, b = 0;
        for (int p : px) {
            a += p >>> 24;
            r += p >> 16 & 0xff;
            g += p >> 8 & 0xff;
            b += p & 0xff;
        }
        int n = px.length;
        return (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
    }

    /** G7: another page (an animation frame) of slot 1's file, into slot 1. */
    static int frame(int iPage) {
        Image cur = slot(1);
        if (cur == null)
            return -1;
        try {
            Image img = load(cur.path, iPage, false, 0, 0, 0);
            if (img.width != cur.width || img.height != cur.height)
                set(img, scale(toImage(img.argb, img.width, img.height), cur.width, cur.height));
            img.small = cur.small;
            put(1, img);
            return 0;
        } catch (IOException | RuntimeException e) {
            return -2;
        }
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
            case 40: return img.delay;
            case 17: return gps(img) == null ? 0 : (int) Math.round(gps(img).getLatitude() * 1e6);
            case 18: return gps(img) == null ? 0 : (int) Math.round(gps(img).getLongitude() * 1e6);
            default: return 0;
        }
    }

    static GeoLocation gps(Image img) {
        GpsDirectory dir = Exif.of(img).meta.getFirstDirectoryOfType(GpsDirectory.class);
        return dir == null ? null : dir.getGeoLocation();
    }

    /** I1: a number about the image in slot 1, as FileInfo shows it. */
    static int info(int i) {
        Image img = slot(1);
        if (img == null)
            return i == 19 || i == 22 ? -1 : i == 20 ? -100 : 0;
        File file = new File(img.path);
        switch (i) {
            case 0: case 9: {
                File[] files = file.getAbsoluteFile().getParentFile().listFiles();
                Arrays.sort(files, new FileComparator());
                int n = 0, index = 0;
                for (File f : files) {
                    try {
                        if (f.isFile() && fileType(f) != Constants.PIL_FILE_UNKNOWN) {
                            if (f.getName().equals(file.getName()))
                                index = n;
                            n++;
                        }
                    } catch (IOException e) {
                        // unreadable: not counted
                    }
                }
                return i == 0 ? n : index;
            }
            case 1: return img.fullWidth;
            case 2: return img.fullHeight;
            case 3: return img.type;
            case 5: return compression(img);
            case 6: return (int) file.length();
            case 11: return img.bits;
            case 30: return img.decodeTime;
            case 31: return img.colorSpace;
            default: return Exif.of(img).number(i);
        }
    }

    /** I2: a text about the image in slot 1, null when absent. */
    static String text(int i) {
        Image img = slot(1);
        if (img == null)
            return i == 4 ? "" : null;
        if (i == 4)
            return img.path;
        return Exif.of(img).text(i);
    }

    /** The compression_list index of the image's own compression. */
    static int compression(Image img) {
        switch (img.type) {
            case Constants.PIL_FILE_JFIF: return 5;
            case Constants.PIL_FILE_PNG: return 6;
            case Constants.PIL_FILE_GIF: return 4;
            case Constants.PIL_FILE_WINBMP: {
                Integer c = Exif.of(img).tag(com.drew.metadata.bmp.BmpHeaderDirectory.class, com.drew.metadata.bmp.BmpHeaderDirectory.TAG_COMPRESSION);
                return c != null && (c == 1 || c == 2) ? 8 : 0;
            }
            case Constants.PIL_FILE_TIFF: {
                Integer c = Exif.of(img).tag(com.drew.metadata.exif.ExifIFD0Directory.class, 259);
                switch (c == null ? 1 : c) {
                    case 2: return 1;
                    case 3: return 2;
                    case 4: return 3;
                    case 5: return 4;
                    case 6: case 7: return 5;
                    case 8: case 32946: return 6;
                    case 32773: return 7;
                    default: return 0;
                }
            }
            default: return 0;
        }
    }

    /** The image file's metadata (EXIF, GPS, JFIF, JPEG), read once. */
    static final class Exif {
        final com.drew.metadata.Metadata meta;
        final String path;

        Exif(String path) {
            this.path = path;
            com.drew.metadata.Metadata m;
            try {
                m = ImageMetadataReader.readMetadata(new File(path));
            } catch (Exception e) {
                m = new com.drew.metadata.Metadata();
            }
            meta = m;
        }

        static Exif of(Image img) {
            synchronized (LOCK) {
                if (img.exif == null)
                    img.exif = new Exif(img.path);
                return img.exif;
            }
        }

        <T extends com.drew.metadata.Directory> Integer tag(Class<T> type, int tag) {
            T dir = meta.getFirstDirectoryOfType(type);
            return dir == null ? null : dir.getInteger(tag);
        }

        Double real(Class<? extends com.drew.metadata.Directory> type, int tag) {
            com.drew.metadata.Directory dir = meta.getFirstDirectoryOfType(type);
            return dir == null || !dir.containsTag(tag) ? null : dir.getDoubleObject(tag);
        }

        String string(Class<? extends com.drew.metadata.Directory> type, int tag, boolean bDescription) {
            com.drew.metadata.Directory dir = meta.getFirstDirectoryOfType(type);
            return dir == null || !dir.containsTag(tag) ? null : bDescription ? dir.getDescription(tag) : dir.getString(tag).trim();
        }

        static int or(Number n, double scale, int absent) {
            return n == null ? absent : (int) Math.round(n.doubleValue() * scale);
        }

        int number(int i) {
            Class<com.drew.metadata.exif.ExifIFD0Directory> ifd0 = com.drew.metadata.exif.ExifIFD0Directory.class;
            Class<com.drew.metadata.exif.ExifSubIFDDirectory> sub = com.drew.metadata.exif.ExifSubIFDDirectory.class;
            com.drew.metadata.jpeg.JpegDirectory jpeg = meta.getFirstDirectoryOfType(com.drew.metadata.jpeg.JpegDirectory.class);
            switch (i) {
                case 7: case 8: {
                    Double d = real(ifd0, i == 7 ? 282 : 283);
                    com.drew.metadata.jfif.JfifDirectory jfif = meta.getFirstDirectoryOfType(com.drew.metadata.jfif.JfifDirectory.class);
                    if (d == null && jfif != null && jfif.getInteger(com.drew.metadata.jfif.JfifDirectory.TAG_UNITS) == 1)
                        d = (double) jfif.getInteger(i == 7 ? com.drew.metadata.jfif.JfifDirectory.TAG_RESX : com.drew.metadata.jfif.JfifDirectory.TAG_RESY);
                    return or(d, 1, 0);
                }
                case 10: return or(tag(ifd0, 274), 1, 0);
                case 12: return or(real(GpsDirectory.class, GpsDirectory.TAG_ALTITUDE), 1, 0);
                case 13: {
                    Double t = real(sub, 33434);
                    return t == null || t <= 0 ? 0 : (int) Math.round(1 / t);
                }
                case 14: return or(tag(sub, 34855), 1, 0);
                case 15: return or(real(sub, 33437), 10, 0);
                case 16: return or(real(sub, 37386), 10, 0);
                case 19: return or(tag(sub, 41986), 1, -1);
                case 20: return or(real(sub, 37380), 10, -100);
                case 21: return or(tag(sub, 34850), 1, 0);
                case 22: return or(tag(sub, 37385), 1, -1);
                case 26: case 27: {
                    BufferedImage thumb = thumbnail();
                    return thumb == null ? 0 : i == 26 ? thumb.getWidth() : thumb.getHeight();
                }
                case 28: return jpeg == null ? 0 : 192 + or(jpeg.getInteger(com.drew.metadata.jpeg.JpegDirectory.TAG_COMPRESSION_TYPE), 1, 0);
                case 29: {
                    com.drew.metadata.jpeg.JpegComponent c = jpeg == null ? null : jpeg.getComponent(0);
                    return c == null ? 0 : c.getHorizontalSamplingFactor() << 4 | c.getVerticalSamplingFactor();
                }
                default: return 0;
            }
        }

        /** The EXIF thumbnail, found through IFD1's offset from the TIFF header of the APP1 segment. */
        BufferedImage thumbnail() {
            Integer offset = tag(com.drew.metadata.exif.ExifThumbnailDirectory.class, com.drew.metadata.exif.ExifThumbnailDirectory.TAG_THUMBNAIL_OFFSET);
            Integer length = tag(com.drew.metadata.exif.ExifThumbnailDirectory.class, com.drew.metadata.exif.ExifThumbnailDirectory.TAG_THUMBNAIL_LENGTH);
            if (offset == null || length == null)
                return null;
            try {
                byte[] file = java.nio.file.Files.readAllBytes(new File(path).toPath());
                byte[] app1 = exifSegment(file);
                int header = app1 == null ? 0 : indexOf(file, app1) + 10;
                return ImageIO.read(new java.io.ByteArrayInputStream(file, header + offset, length));
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        String text(int i) {
            Class<com.drew.metadata.exif.ExifIFD0Directory> ifd0 = com.drew.metadata.exif.ExifIFD0Directory.class;
            Class<com.drew.metadata.exif.ExifSubIFDDirectory> sub = com.drew.metadata.exif.ExifSubIFDDirectory.class;
            switch (i) {
                case 1: return string(sub, 36867, false);
                case 5: return string(ifd0, 271, false);
                case 6: return string(ifd0, 272, false);
                case 7: case 8: {
                    GpsDirectory gps = meta.getFirstDirectoryOfType(GpsDirectory.class);
                    GeoLocation at = gps == null ? null : gps.getGeoLocation();
                    return at == null ? null : String.format(java.util.Locale.US, "%.6f", i == 7 ? at.getLongitude() : at.getLatitude());
                }
                case 9: return string(sub, 36864, true);
                case 10: return string(sub, 40960, true);
                case 11: return string(ifd0, 305, false);
                default: return null;
            }
        }
    }

    static int indexOf(byte[] in, byte[] part) {
        for (int i = 0; i + part.length <= in.length; i++)
            if (Arrays.equals(in, i, i + part.length, part, 0, part.length))
                return i;
        return -1;
    }

    static boolean isArm() {
        String arch = System.getProperty("os.arch", "");
        return arch.startsWith("arm") || arch.startsWith("aarch64");
    }
}
