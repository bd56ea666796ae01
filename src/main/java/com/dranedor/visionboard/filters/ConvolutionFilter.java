package com.dranedor.visionboard.filters;

/**
 * 3x3 convolution over an ARGB int array. Red, green and blue are each the kernel-weighted sum
 * of the 3x3 neighbourhood, clamped to 0..255; alpha is the source pixel's. Neighbours outside
 * the image take the nearest pixel inside. The emboss variant adds 128 to each channel before
 * clamping, so with the zero-sum emboss kernel a flat image becomes mid-grey (128,128,128) and
 * edges show as lighter or darker relief.
 */
public class ConvolutionFilter {
    /** Emboss kernel, row-major; its weights sum to 0. */
    public static final int[] EMBOSS_KERNEL = {
            -2, -1, 0,
            -1, 0, 1,
            0, 1, 2
    };

    /** Variant that adds 128 to each channel after the kernel. The default variant is 0. */
    public static final int EMBOSS_VARIANT = 1;

    private int[] kernel = {0, 0, 0, 0, 1, 0, 0, 0, 0};
    private int variant;

    /** Sets the 3x3 kernel, row-major (9 weights). */
    public void setKernel(int[] kernel) {
        this.kernel = kernel.clone();
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    /**
     * Returns a new width*height array; the input is only read.
     */
    public int[] filter(int[] pixels, int width, int height) {
        int offset = variant == EMBOSS_VARIANT ? 128 : 0;
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = 0;
                int g = 0;
                int b = 0;
                for (int ky = -1; ky <= 1; ky++) {
                    int sy = Math.max(0, Math.min(height - 1, y + ky));
                    for (int kx = -1; kx <= 1; kx++) {
                        int sx = Math.max(0, Math.min(width - 1, x + kx));
                        int color = pixels[sy * width + sx];
                        int weight = kernel[(ky + 1) * 3 + (kx + 1)];
                        r += weight * ((color >> 16) & 0xFF);
                        g += weight * ((color >> 8) & 0xFF);
                        b += weight * (color & 0xFF);
                    }
                }
                int alpha = pixels[y * width + x] & 0xFF000000;
                out[y * width + x] = alpha | (clamp(r + offset) << 16) | (clamp(g + offset) << 8)
                        | clamp(b + offset);
            }
        }
        return out;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
