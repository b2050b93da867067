/*
 * Plain record pairing a long id with an int status, with a readable toString.
 */
package viva.reader.home.phb.bean;

public class XgzFullroom {

    public long id;
    public int status;

    @Override
    public String toString() {
        return "XgzFullroom{" +
                "id=" + id +
                ", status=" + status +
                '}';
    }
}
