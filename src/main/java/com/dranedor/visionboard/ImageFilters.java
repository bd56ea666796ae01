/*
 * Static effects that each take a bitmap and return a new ARGB_8888 bitmap of the same size,
 * without writing to the input. The channel tints and sepia copy the input and rewrite it one
 * pixel at a time through a per-pixel filter. Emboss, sketch and blur flatten the bitmap into an
 * int array with PixelConverter, run a whole-image filter on it, and build a new bitmap from the
 * result.
 */
package com.dranedor.visionboard;

import android.graphics.Bitmap;

import com.dranedor.visionboard.filters.BlurFilter;
import com.dranedor.visionboard.filters.ConvolutionFilter;
import com.dranedor.visionboard.filters.PixelChannelFilter;
import com.dranedor.visionboard.filters.SepiaFilter;
import com.dranedor.visionboard.filters.SketchFilter;
import com.dranedor.visionboard.filters.util.PixelConverter;

public class ImageFilters {

    /**
     * Sets the blue value to 127, red and green to zero, and all three offsets to zero; how these
     * values combine with each pixel is decided inside PixelChannelFilter.
     */
    public static Bitmap applyBlueFilter(Bitmap input) {
        // A mutable copy is needed because setPixel throws on an immutable bitmap. The loop reads
        // from input and writes to the copy, so each pixel is filtered from its original value and
        // never from an already filtered one.
        Bitmap outputImage = input.copy(Bitmap.Config.ARGB_8888, true);
        PixelChannelFilter colorFilter = new PixelChannelFilter();
        colorFilter.setRed(0);
        colorFilter.setGreen(0);
        colorFilter.setBlue(127);
        colorFilter.setRedOffset(0);
        colorFilter.setBlueOffset(0);
        colorFilter.setGreenOffset(0);

        // One getPixel and one setPixel per pixel, so a 1000 by 1000 image makes a million calls
        // of each.
        for (int x = 0; x < input.getWidth(); x++) {
            for (int y = 0; y < input.getHeight(); y++) {
                int color = input.getPixel(x, y);
                outputImage.setPixel(x, y, colorFilter.filterPixel(x, y, color));
            }
        }
        return outputImage;
    }

    /**
     * Same as the blue tint, except that only green is set to 127.
     */
    public static Bitmap applyGreenFilter(Bitmap input) {
        Bitmap outputImage = input.copy(Bitmap.Config.ARGB_8888, true);
        PixelChannelFilter colorFilter = new PixelChannelFilter();
        colorFilter.setRed(0);
        colorFilter.setGreen(127);
        colorFilter.setBlue(0);
        colorFilter.setRedOffset(0);
        colorFilter.setBlueOffset(0);
        colorFilter.setGreenOffset(0);

        for (int x = 0; x < input.getWidth(); x++) {
            for (int y = 0; y < input.getHeight(); y++) {
                int color = input.getPixel(x, y);
                outputImage.setPixel(x, y, colorFilter.filterPixel(x, y, color));
            }
        }
        return outputImage;
    }

    /**
     * Red-only counterpart of the two tints above.
     */
    public static Bitmap applyRedFilter(Bitmap input) {
        Bitmap outputImage = input.copy(Bitmap.Config.ARGB_8888, true);
        PixelChannelFilter colorFilter = new PixelChannelFilter();
        colorFilter.setRed(127);
        colorFilter.setGreen(0);
        colorFilter.setBlue(0);
        colorFilter.setRedOffset(0);
        colorFilter.setBlueOffset(0);
        colorFilter.setGreenOffset(0);

        for (int x = 0; x < input.getWidth(); x++) {
            for (int y = 0; y < input.getHeight(); y++) {
                int color = input.getPixel(x, y);
                outputImage.setPixel(x, y, colorFilter.filterPixel(x, y, color));
            }
        }
        return outputImage;
    }

    public static Bitmap applyEmboss(Bitmap input) {
        ConvolutionFilter embossFilter = new ConvolutionFilter();
        embossFilter.setVariant(ConvolutionFilter.EMBOSS_VARIANT);
        embossFilter.setKernel(ConvolutionFilter.EMBOSS_KERNEL);
        // createBitmap reads the array as rows of width pixels, so the filter must return exactly
        // width times height values in that order.
        int[] result = embossFilter.filter(PixelConverter.toPixels(input), input.getWidth(), input.getHeight());
        return Bitmap.createBitmap(result, input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public static Bitmap applySketch(Bitmap input) {
        SketchFilter filter = new SketchFilter();
        filter.setIntensity(0.15f);
        int[] result = filter.filter(PixelConverter.toPixels(input), input.getWidth(), input.getHeight());
        return Bitmap.createBitmap(result, input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public static Bitmap applySepia(Bitmap input) {
        // Same copy-then-rewrite scheme as the tints, with SepiaFilter supplying each new pixel.
        Bitmap outputImage = input.copy(Bitmap.Config.ARGB_8888, true);
        SepiaFilter filter = new SepiaFilter();

        for (int x = 0; x < input.getWidth(); x++) {
            for (int y = 0; y < input.getHeight(); y++) {
                int color = input.getPixel(x, y);
                outputImage.setPixel(x, y, filter.filterPixel(x, y, color));
            }
        }
        return outputImage;
    }


    public static Bitmap applyBlur(Bitmap input) {
        BlurFilter filter = new BlurFilter();
        int[] result = PixelConverter.toPixels(input);
        // blur is applied five times in a row
        for (int i = 0; i < 5; i++) {
            // Each pass takes the previous pass's output as its input, so the softening compounds,
            // and the cost is five full passes over the image.
            result = filter.filter(result, input.getWidth(), input.getHeight());
        }
        return Bitmap.createBitmap(result, input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
