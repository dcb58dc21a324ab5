/*
 * Builds the image files the tests open, using the JVM's ImageIO: solid single-colour images,
 * animated GIFs, multi-page TIFFs, and JPEGs carrying a hand-built EXIF block. For the EXIF JPEG,
 * four Ifd directories are filled and their sizes fix every offset. The pointer entries are then
 * patched with those offsets, and the serialized TIFF data is spliced into the JPEG as an APP1
 * segment right after its start marker.
 */
package com.ixvito.fivfree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/** Writes the image files that the tests open. */
final class TestImages {
    /**
     * A w x h image filled with one RGB colour. The top byte of rgb has no effect, since this
     * image type has no alpha.
     */
    static BufferedImage solid(int w, int h, int rgb) {
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return bi;
    }

    static File write(File f, String format, int w, int h, int rgb) throws IOException {
        ImageIO.write(solid(w, h, rgb), format, f);
        return f;
    }

    /** An animated GIF, one solid frame per colour, each shown for delay hundredths of a second. */
    static File gif(File f, int w, int h, int delay, int... colours) throws IOException {
        // All frames go through one writer as a sequence. Each frame's metadata gets a graphic
        // control block carrying the delay, with no transparency and no disposal.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(f)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int c : colours) {
                BufferedImage frame = solid(w, h, c);
                IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(frame), null);
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
                gce.setAttribute("disposalMethod", "none");
                gce.setAttribute("userInputFlag", "FALSE");
                gce.setAttribute("transparentColorFlag", "FALSE");
                gce.setAttribute("delayTime", String.valueOf(delay));
                gce.setAttribute("transparentColorIndex", "0");
                root.appendChild(gce);
                meta.setFromTree("javax_imageio_gif_image_1.0", root);
                writer.writeToSequence(new IIOImage(frame, null, meta), null);
            }
            writer.endWriteSequence();
        } finally {
            // The writer is disposed even when writing fails. The stream itself is closed by
            // try-with-resources.
            writer.dispose();
        }
        return f;
    }

    /** A JPEG with an EXIF block: camera, exposure, the given flash and bias, GPS and a thumbnail. */
    static File exifJpeg(File f, int w, int h, int rgb, int flash, int biasTenths) throws IOException {
        // The thumbnail is a 16 x 12 JPEG of the same colour, which the info screen is expected to
        // report as the EXIF thumbnail size.
        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        ImageIO.write(solid(16, 12, rgb), "jpg", thumb);
        // GPS positions are degree, minute and second rationals. 37/1, 25/1, 1920/100 gives 37 +
        // 25/60 + 19.2/3600 = 37.422 north, and 122/1, 5/1, 2400/100 gives 122.09 west, so
        // -122.09. The altitude is 30/1.
        Ifd gps = new Ifd().ascii(1, "N").rationals(2, 37, 1, 25, 1, 1920, 100).ascii(3, "W")
                .rationals(4, 122, 1, 5, 1, 2400, 100).add(5, 1, 1, new byte[] {0, 0, 0, 0}).rationals(6, 30, 1);
        // Exposure 1/250, f-number 28/10 = 2.8 and focal length 35/1 are expected to show as 1/250
        // sec., f/2.8 and 35.0 mm. The bias is a signed rational of biasTenths over 10, so -7
        // reads as -0.7.
        Ifd exif = new Ifd().rationals(33434, 1, 250).rationals(33437, 28, 10).shorts(34850, 2).shorts(34855, 200)
                .add(36864, 7, 4, "0220".getBytes()).ascii(36867, "2026:05:01 10:20:30").add(37380, 10, 1, rational(biasTenths, 10))
                .shorts(37385, flash).rationals(37386, 35, 1).add(40960, 7, 4, "0100".getBytes()).shorts(41986, 1);
        // The thumbnail offset starts at 0 so that size() already counts the entry; it is patched
        // once the layout is known.
        Ifd ifd1 = new Ifd().longs(513, 0).longs(514, thumb.size());
        // The two pointer entries also start at 0. Being 4-byte values, patching them later leaves
        // every size unchanged, so the offsets computed from those sizes stay valid.
        Ifd ifd0 = new Ifd().ascii(271, "Cam").ascii(272, "X100").shorts(274, 6).rationals(282, 300, 1)
                .rationals(283, 300, 1).ascii(305, "fw 1.0").longs(34665, 0).longs(34853, 0);
        // Layout: header, IFD0, Exif IFD, GPS IFD, IFD1, thumbnail.
        int o0 = 8, oExif = o0 + ifd0.size(), oGps = oExif + exif.size(), o1 = oGps + gps.size(), oThumb = o1 + ifd1.size();
        // Offsets count from the start of the 8-byte TIFF header, so IFD0 sits at 8 and each later
        // directory follows the previous one's full size.
        ifd0.longs(34665, oExif).longs(34853, oGps);
        ifd1.longs(513, oThumb);
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        // Big-endian header: MM, the TIFF magic number 42, then IFD0's offset, 8.
        tiff.write(new byte[] {'M', 'M', 0, 42, 0, 0, 0, 8});
        // Only IFD0 links on, to IFD1; the other directories end their chain with 0.
        tiff.write(ifd0.bytes(o0, o1));
        tiff.write(exif.bytes(oExif, 0));
        tiff.write(gps.bytes(oGps, 0));
        tiff.write(ifd1.bytes(o1, 0));
        tiff.write(thumb.toByteArray());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(solid(w, h, rgb), "jpg", jpeg);
        byte[] body = jpeg.toByteArray();
        // The APP1 length counts its own two bytes and the six-byte Exif header on top of the TIFF
        // data.
        int len = tiff.size() + 8;
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The APP1 segment goes right after the JPEG's two-byte start marker, before the rest
            // of the encoded image.
            out.write(body, 0, 2);
            out.write(new byte[] {(byte) 0xff, (byte) 0xe1, (byte) (len >> 8), (byte) len, 'E', 'x', 'i', 'f', 0, 0});
            out.write(tiff.toByteArray());
            out.write(body, 2, body.length - 2);
        }
        return f;
    }

    /**
     * Eight bytes, numerator then denominator, big-endian as ByteBuffer writes by default. Used
     * for the signed bias.
     */
    static byte[] rational(int n, int d) {
        return ByteBuffer.allocate(8).putInt(n).putInt(d).array();
    }

    /** A big-endian TIFF directory; entries in tag order, values past 4 bytes stored after it. */
    static final class Ifd {
        /**
         * Maps each tag to {type, count, value bytes}. The TreeMap keeps tags ascending, and
         * adding a tag again replaces it, which is how the offsets get patched.
         */
        final TreeMap<Integer, Object[]> entries = new TreeMap<>();

        Ifd add(int tag, int type, int count, byte[] value) {
            entries.put(tag, new Object[] {type, count, value});
            return this;
        }

        Ifd ascii(int tag, String s) {
            byte[] b = (s + "\0").getBytes();
            return add(tag, 2, b.length, b);
        }

        /**
         * A short sits left-justified in the 4-byte value field, high byte first, so 200 becomes
         * 00 C8 00 00.
         */
        Ifd shorts(int tag, int v) {
            return add(tag, 3, 1, new byte[] {(byte) (v >> 8), (byte) v, 0, 0});
        }

        Ifd longs(int tag, int v) {
            return add(tag, 4, 1, ByteBuffer.allocate(4).putInt(v).array());
        }

        /**
         * Values come in numerator and denominator pairs, so the count is half their number. For
         * example, 37,1,25,1,1920,100 is three rationals in 24 bytes, stored outside the
         * directory.
         */
        Ifd rationals(int tag, int... v) {
            ByteBuffer b = ByteBuffer.allocate(v.length * 4);
            for (int x : v)
                b.putInt(x);
            return add(tag, 5, v.length / 2, b.array());
        }

        /**
         * Directory bytes are 2 for the count, 12 per entry and 4 for the next offset, plus the
         * length of each value longer than 4 bytes. A 20-byte date string adds 20.
         */
        int size() {
            int n = 6 + 12 * entries.size();
            for (Object[] e : entries.values())
                n += ((byte[]) e[2]).length > 4 ? ((byte[]) e[2]).length : 0;
            return n;
        }

        /**
         * at is this directory's own offset, needed because out-of-line values are addressed from
         * the header start. Those values follow the next-directory pointer in the order their tags
         * are written.
         */
        byte[] bytes(int at, int next) {
            ByteBuffer b = ByteBuffer.allocate(size());
            ByteBuffer extra = ByteBuffer.allocate(size());
            int extraAt = at + 6 + 12 * entries.size();
            b.putShort((short) entries.size());
            for (Map.Entry<Integer, Object[]> e : entries.entrySet()) {
                byte[] v = (byte[]) e.getValue()[2];
                b.putShort(e.getKey().shortValue()).putShort(((Integer) e.getValue()[0]).shortValue()).putInt((Integer) e.getValue()[1]);
                if (v.length > 4) {
                    b.putInt(extraAt + extra.position());
                    extra.put(v);
                } else {
                    // Values of up to 4 bytes are padded with zeros to fill the field.
                    b.put(Arrays.copyOf(v, 4));
                }
            }
            b.putInt(next);
            b.put(extra.array(), 0, extra.position());
            return b.array();
        }
    }

    /** A multi-page TIFF, one page per image. */
    static File tiff(File f, BufferedImage... pages) throws IOException {
        // Each image becomes one page of the TIFF through a write sequence. With null metadata,
        // the writer uses its defaults.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(f)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (BufferedImage page : pages)
                writer.writeToSequence(new IIOImage(page, null, null), null);
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
        return f;
    }
}
