/*
 * Groups up to three AlbumSet entries into a left, middle and right slot, so one row can show
 * three sets. Each slot is set independently and may be null.
 */
package viva.reader.recordset.bean;

import java.io.Serializable;

public class RecordSetGroup implements Serializable {
    private AlbumSet leftSet;
    private AlbumSet middleSet;
    private AlbumSet rightSet;

    public AlbumSet getLeftSet() {
        return leftSet;
    }

    public void setLeftSet(AlbumSet leftSet) {
        this.leftSet = leftSet;
    }

    public AlbumSet getMiddleSet() {
        return middleSet;
    }

    public void setMiddleSet(AlbumSet middleSet) {
        this.middleSet = middleSet;
    }

    public AlbumSet getRightSet() {
        return rightSet;
    }

    public void setRightSet(AlbumSet rightSet) {
        this.rightSet = rightSet;
    }
}
