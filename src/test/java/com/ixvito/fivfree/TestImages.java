package com.ixvito.fivfree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** Writes the image files that the tests open. */
final class TestImages {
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

    /** A multi-page TIFF, one solid page per colour. */
    static File tiff(File f, int w, int h, int... colours) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(f)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int c : colours)
                writer.writeToSequence(new IIOImage(solid(w, h, c), null, null), null);
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
        return f;
    }
}
