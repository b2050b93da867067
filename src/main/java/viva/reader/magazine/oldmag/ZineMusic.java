/*
 * Audio resource whose static Volume field is shared by every instance.
 */
package viva.reader.magazine.oldmag;

/**
 * Audio stream object.
 */
public class ZineMusic extends ZineObjectSimple {
    public int id = 0;
    public byte cmd = 0x00;
    public String musicType= "audio/mpeg";
    public static int Volume = 100;//控制音量
}
