/*
 * Plain serializable holder for one entry in a city hierarchy: a name, an optional list of child
 * entries of the same type, a check flag, a depth level and a has-child flag, none of which is
 * derived from the others.
 */
package viva.reader.meta.city;

import java.io.Serializable;
import java.util.ArrayList;

public class CityName implements Serializable {
    private String cityname;
    private ArrayList<CityName> childcitylist;
    private boolean isCheck;
    //当前项的父级下的所有的子级列表
    private ArrayList<String> childName = new ArrayList<String>();
    private int level; //当前所在层级
    private boolean isHaveChild;//判断是否有子级

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public ArrayList<CityName> getChildcitylist() {
        return childcitylist;
    }

    public void setChildcitylist(ArrayList<CityName> childcitylist) {
        this.childcitylist = childcitylist;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public ArrayList<String> getChildName() {
        return childName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isHaveChild() {
        return isHaveChild;
    }

    public void setHaveChild(boolean isHaveChild) {
        this.isHaveChild = isHaveChild;
    }
}
