/*
 * Two boolean flags, both false when constructed, read through isEditMode and isChecked.
 */
package com.pelverix.holder;

/**
 * The state of a shelf cell: whether the shelf is in edit mode and whether the cell is checked.
 */
public class BookShelfStatus {

    private boolean editMode;
    private boolean checked;

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isChecked() {
        return checked;
    }
}
