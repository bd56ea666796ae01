package com.dranedor.visionboard.filters;

/**
 * Grey pencil sketch over an ARGB int array. Each pixel's grey is 0.299r + 0.587g + 0.114b; its
 * edge strength is |grey - mean grey of its 3x3 neighbourhood| (neighbours outside the image take
 * the nearest pixel inside). The output is opaque grey 255 - min(255, edge * intensity * 16), so
 * flat areas of any colour are white and a larger intensity draws darker lines. At intensity 0.15
 * a black/white edge (edge strength 85) gives grey 51 on both sides.
 */
public class SketchFilter {
    private static final float SCALE = 16f;

    private float intensity;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /**
     * Returns a new width*height array of opaque grey pixels; the input is only read.
     */
    public int[] filter(int[] pixels, int width, int height) {
        float[] grey = new float[width * height];
        for (int i = 0; i < grey.length; i++) {
            int color = pixels[i];
            grey[i] = 0.299f * ((color >> 16) & 0xFF) + 0.587f * ((color >> 8) & 0xFF)
                    + 0.114f * (color & 0xFF);
        }
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float sum = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    int sy = Math.max(0, Math.min(height - 1, y + dy));
                    for (int dx = -1; dx <= 1; dx++) {
                        int sx = Math.max(0, Math.min(width - 1, x + dx));
                        sum += grey[sy * width + sx];
                    }
                }
                float edge = Math.abs(grey[y * width + x] - sum / 9f);
                int value = 255 - Math.min(255, Math.round(edge * intensity * SCALE));
                out[y * width + x] = 0xFF000000 | (value << 16) | (value << 8) | value;
            }
        }
        return out;
    }
}
