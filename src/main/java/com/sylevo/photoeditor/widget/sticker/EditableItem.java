/*
 * Lets callers switch any collage item's edit state through one method.
 */
package com.sylevo.photoeditor.widget.sticker;

/**
 * An item on the collage that can be put into or taken out of its edit state (frame and handles).
 */
public interface EditableItem {

    void setInEdit(boolean isInEdit);
}
