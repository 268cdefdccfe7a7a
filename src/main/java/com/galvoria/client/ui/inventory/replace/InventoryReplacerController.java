package com.galvoria.client.ui.inventory.replace;

import androidx.annotation.Nullable;

import evlaria.content.inventory.InventoryReplacer;

/** Holds the replacer the replace screen works on, set by its host before the screen opens. */
public class InventoryReplacerController {
    @Nullable
    private InventoryReplacer replacer;

    public void setReplacer(@Nullable InventoryReplacer replacer) {
        this.replacer = replacer;
    }

    @Nullable
    public InventoryReplacer getReplacer() {
        return replacer;
    }
}
