/*
 * Holds a serializable list of PhotoInfo entries for picture selection.
 */
package viva.reader.recordset.bean;

import java.io.Serializable;
import java.util.ArrayList;

import viva.reader.bean.PhotoInfo;

/**
 * 图片选择列表
 */
public class ChooseListBean implements Serializable {
    public ArrayList<PhotoInfo> list;
}
