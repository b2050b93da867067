/*
 * Callback interface through which an implementer receives a Typeface via setTypeFace.
 */
package viva.reader.mine.interf;

import android.graphics.Typeface;

public interface TypeFaceInterface {
    void setTypeFace(Typeface typeface);
}
