/*
 * Declares two callbacks one screen part can call on another: leave, or subscribe with an integer
 * type.
 */
package viva.reader.shortvideo.interface_video;

//Activity和Fragment事件交互暴露出来的方法
public interface ActivityActiveListener {

    //退出
    void back();

    void subscribe(int subType);
}
