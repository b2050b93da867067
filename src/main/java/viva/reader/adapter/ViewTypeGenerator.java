/*
 * Maps arbitrary int keys to compact view types from 1 upward, giving each new key the next number
 * and returning the same number for that key afterward.
 */
package viva.reader.adapter;

import android.util.SparseIntArray;

public class ViewTypeGenerator {
    private final SparseIntArray intArray=new SparseIntArray();
    private int mNextType=1;//底层type=0,不可随意更改

    public int reGenViewType(int key){
        // SparseIntArray.get returns 0 for an absent key, so type <= 0 means unseen; keys 500, 7,
        // 500 yield 1, 2, 1.
        int type=intArray.get(key);
        if(type<=0){
            type=mNextType;
            mNextType++;
            intArray.put(key,type);
        }
        return type;
    }
}
