// Stand-in for bubblepicker's item: a titled bubble with its colours and selected state.
package com.igalata.bubblepicker.model;

public class PickerItem {
    private String title;
    private int color;
    private int textColor;
    private float overlayAlpha;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Kept but never read here; the library uses it to fade the bubble overlay.
     */
    public void setOverlayAlpha(float overlayAlpha) {
        this.overlayAlpha = overlayAlpha;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
