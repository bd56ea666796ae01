/*
 * Unit tests that run each filter on small ARGB pixel arrays and compare the results with
 * hand-worked values. Whole images go through filter(pixels, width, height) with row-major
 * indexing (y * width + x), and single colours go through filterPixel.
 */
package com.dranedor.visionboard.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Checks each filter's rule on a few pixels.
 */
public class FiltersTest {

    /**
     * Builds a flat image of count pixels that all share one colour.
     */
    private static int[] fill(int count, int color) {
        int[] pixels = new int[count];
        Arrays.fill(pixels, color);
        return pixels;
    }

    /**
     * Red channel of an ARGB int, from bits 16 to 23.
     */
    private static int red(int color) {
        return (color >> 16) & 0xFF;
    }

    @Test
    public void channelFilterAddsLevelAndOffsetAndClamps() {
        PixelChannelFilter filter = new PixelChannelFilter();
        filter.setRed(127);
        // Red 0x0A is 10, and 10 + 127 = 137 = 0x89; alpha 0x80, green and blue pass through.
        assertEquals(0x8089141E, filter.filterPixel(0, 0, 0x800A141E));
        // Red 0xC8 is 200, and 200 + 127 = 327, which clamps to 255 = 0xFF.
        assertEquals(0xFFFF141E, filter.filterPixel(0, 0, 0xFFC8141E));
        filter.setGreenOffset(-50);
        // Green 0x14 is 20, and 20 - 50 = -30, which clamps to 0; the red level of 127 still
        // applies.
        assertEquals(0xFF89001E, filter.filterPixel(0, 0, 0xFF0A141E));
    }

    @Test
    public void sepiaTonesOnePixelAndCaps() {
        SepiaFilter filter = new SepiaFilter();
        // (100,150,200) -> (192.45, 171.4, 133.5) truncated.
        assertEquals(0x80C0AB85, filter.filterPixel(0, 0, 0x806496C8));
        // White: red and green capped at 255, blue 238.9 truncated.
        assertEquals(0xFFFFFFEE, filter.filterPixel(0, 0, 0xFFFFFFFF));
    }

    @Test
    public void embossMakesFlatGreyAndEdgesRelief() {
        ConvolutionFilter filter = new ConvolutionFilter();
        filter.setVariant(ConvolutionFilter.EMBOSS_VARIANT);
        filter.setKernel(ConvolutionFilter.EMBOSS_KERNEL);
        // A flat image emboss-filters to mid grey 0x80 while keeping its alpha of 0x40.
        assertArrayEquals(fill(6, 0x40808080), filter.filter(fill(6, 0x40336699), 3, 2));

        // 5x3 black image with a white middle column.
        int[] pixels = fill(15, 0xFF000000);
        for (int y = 0; y < 3; y++) {
            pixels[y * 5 + 2] = 0xFFFFFFFF;
        }
        int[] out = filter.filter(pixels, 5, 3);
        // Row 1: the pixel left of the white column turns white, the one right of it black, and
        // the column itself and the left border go grey.
        assertEquals(0xFFFFFFFF, out[5 + 1]);
        assertEquals(0xFF000000, out[5 + 3]);
        assertEquals(0xFF808080, out[5 + 2]);
        assertEquals(0xFF808080, out[5]);
    }

    @Test
    public void blurKeepsFlatAndSpreadsBrightPixel() {
        BlurFilter filter = new BlurFilter();
        assertArrayEquals(fill(9, 0xFF406080), filter.filter(fill(9, 0xFF406080), 3, 3));

        int[] pixels = fill(25, 0xFF000000);
        pixels[12] = 0xFFFFFFFF;
        int[] out = filter.filter(pixels, 5, 5);
        // 255 / 9 truncates to 28 = 0x1C, so a 3x3 box average spreads the white pixel to its
        // diagonal neighbour (index 6) but not to corner 0.
        assertEquals(0xFF1C1C1C, out[12]);
        assertEquals(0xFF1C1C1C, out[6]);
        assertEquals(0xFF000000, out[0]);
        // The input array is left unchanged.
        assertEquals(0xFF000000, pixels[6]);
    }

    @Test
    public void sketchWhitensFlatAndDarkensEdges() {
        SketchFilter filter = new SketchFilter();
        filter.setIntensity(0.15f);
        // Flat input turns opaque white whatever its colour or alpha.
        assertArrayEquals(fill(9, 0xFFFFFFFF), filter.filter(fill(9, 0x80336699), 3, 3));

        // 4x3: left two columns black, right two white.
        int[] pixels = fill(12, 0xFF000000);
        for (int y = 0; y < 3; y++) {
            pixels[y * 4 + 2] = 0xFFFFFFFF;
            pixels[y * 4 + 3] = 0xFFFFFFFF;
        }
        int[] out = filter.filter(pixels, 4, 3);
        // Both sides of the black-white edge darken to 0x33, while the flat left border stays
        // white.
        assertEquals(0xFF333333, out[4 + 1]);
        assertEquals(0xFF333333, out[4 + 2]);
        assertEquals(0xFFFFFFFF, out[4]);
        assertTrue(red(out[4 + 1]) < 128);

        filter.setIntensity(0.3f);
        // Raising intensity darkens the edge further.
        assertTrue(red(filter.filter(pixels, 4, 3)[4 + 1]) < red(out[4 + 1]));
    }
}
