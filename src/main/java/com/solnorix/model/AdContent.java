/*
 * Plain serializable holder of the file names, text and media paths that describe one ad's
 * content.
 */
package com.solnorix.model;

import java.io.Serializable;

public class AdContent implements Serializable{
    public  String fileName;
    public  String url;
    public  String title;
    public  String content;
    public  String theme;
    public  String fileName2;
    public  String fileName3;
    //第三方广告路径
    public String coverFile;
    public String popTheme;
    public String popFile;
    public String soundFile;

}
