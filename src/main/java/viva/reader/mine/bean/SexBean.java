/*
 * One sex option with an id, an int icon, a name and a selected flag, all reached through getters
 * and setters.
 */
package viva.reader.mine.bean;

/**实体类
 */
public class SexBean {
    private int sexId;              //性别id
    private int    sexIcon;       //性别图标
    private String sexName;          //性别名称
    private boolean isSelected;         //是否选中性别

    public int getSexId() {
        return sexId;
    }

    public void setSexId(int sexId) {
        this.sexId = sexId;
    }

    public int getSexIcon() {
        return sexIcon;
    }

    public void setSexIcon(int sexIcon) {
        this.sexIcon = sexIcon;
    }

    public String getSexName() {
        return sexName;
    }

    public void setSexName(String sexName) {
        this.sexName = sexName;
    }

    /**
     * The getter and setter drop the "is" prefix from isSelected, and the flag stays false until
     * setSelected(true) is called.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
