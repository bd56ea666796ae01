package com.dranedor.visionboard;

/**
 * Told which board layer the user is working on. StickerView reports a touched photo layer
 * through setSelectedLayer.
 */
public interface LayerListener {
    void setSelectedLayer(StickerView selectedLayer);

    void onTextLayerSelected(ItemEditor item);
}
