/*
 * Describes one class assistant by id, name, phone number and binding state; the name and phone
 * getters return an empty string in place of null.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassAssisTantItemBean implements Serializable {
    public long id;//班助教id
    public String name;//班助教名字
    public String tel;//班助教手机号
    /**
     * Starts at 1 (bound) unless the incoming data overwrites it; it has no getter, so callers
     * read the field directly.
     */
    public int bind = 1;//班助教绑定情况：0解绑 1绑定

    public long getId() {
        return id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getTel() {
        return tel == null ? "" : tel;
    }

}
