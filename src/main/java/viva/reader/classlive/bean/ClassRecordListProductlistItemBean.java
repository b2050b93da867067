/*
 * Adds a user id to the inherited fields; its toString prints only that id.
 */
package viva.reader.classlive.bean;

public class ClassRecordListProductlistItemBean extends FreeTestClassBean {
    public long userId;

    @Override
    public String toString() {
        return "ClassRecordListProductlistItemBean{" +
                "userId=" + userId +
                '}';
    }
}
