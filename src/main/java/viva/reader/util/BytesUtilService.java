/*
 * Reads raw bytes from input streams and decodes little-endian short and int values from byte
 * arrays. The skipping readBytes overload advances the stream, then hands off to the overload that
 * reads to end of stream. inputStream2String reads text line by line.
 */
package viva.reader.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 二进制数据读取工具
 */
public class BytesUtilService {

    /**
     * 从inputStream中读取剩余的全部数据
     * @param in  可从中读取数据的输入流
     * @param length 未使用
     * @return byte array 成功返回数据，输入流为null时返回null
     */
    public static byte[] readBytes(InputStream in, int length) throws IOException {
        if (in == null) {
            return null;
        }
        // Buffers 4096 bytes at a time until read returns −1; an already exhausted stream yields
        // an empty array.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int ins = 0;
        while ((ins = in.read(buffer, 0, buffer.length)) != -1)
        {
            baos.write(buffer, 0, ins);
        }
        baos.flush();
        return baos.toByteArray();
    }
    /**
     * 从inputStream中跳过<b>to</b>字节后读取剩余的数据
     * @param in  可从中读取数据的输入流
     * @param to  需要读取数据在流中相对起始位置
     * @param length 需要读取数据的长度，须大于0
     * @return byte array 成功返回数据，否则返回null
     */
    public static byte[] readBytes(InputStream in,int to,int length) throws IOException {
        if (in == null || to <0 || length <=0) {
            return null;
        }
        // 跳过to位置的字节数
        long total = 0;
        long skip = 0;
        // skip may return 0 before end of stream, so one byte is read to tell the cases apart.
        // Example with to = 10: skip returns 6, then 0; one read brings total to 7 and skipping
        // resumes.
        while (skip >= 0 && total < to ) {
            skip = in.skip(to - total);
            if (skip == 0) {
                if (in.read() == -1) {
                    // The stream is shorter than to: the loop stops, and the call below returns an
                    // empty array.
                    break;
                }
                skip = 1;
            }
            total += skip;
        }
        // Reads everything after the skipped bytes through the overload above.
        return readBytes(in,length);
    }

    /**
     * inputStream转字符串
     * @param is
     * @return
     */
    public static String inputStream2String(InputStream is) {
        try {
            BufferedReader in=new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer=new StringBuffer();
            String line=null;
            // readLine drops line breaks, so "a\nb" becomes "ab"; bytes are decoded with the
            // platform default charset.
            while((line=in.readLine())!=null){
                buffer.append(line);
            }
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException.
        return null;
    }

    /**
     * 从bytes的第0个字节开始读取数据并转化为 short 类型
     * @param bytes
     * @return
     */
    public static short getShort(byte[] bytes) {
        return getShort(bytes,0);
    }
    /**
     * 从bytes的指定下标开始读取数据并转化为 short 类型
     * @param bytes
     * @return
     */
    public static short getShort(byte[] bytes, int n) {
        // An empty array gives 0; otherwise bytes n and n + 1 must exist.
        if(bytes.length == 0)
            return 0;
        short r = 0;
        for (int i = 0;i < 2;i++) {
            // Little-endian: byte n is the low byte, so {0x34, 0x12} gives 0x1234; a high byte of
            // 0x80 or more makes the result negative.
            r |= (bytes[n + i] & 0xff) << (8 * i);
        }
        return r;
    }

    /**
     * 从bytes的第0个字节开始读取数据并转化为 int 类型
     * @param bytes
     * @return
     */
    public static int getInt(byte[] bytes) {
        return getInt(bytes, 0);
    }
    /**
     * 从bytes的指定下标开始读取数据并转化为 int 类型
     * @param bytes
     * @return
     */
    public static int getInt(byte[] bytes, int n) {
        int r = 0;
        for (int i = 0;i < 4;i++) {
            // Little-endian over bytes n..n+3 with no length check; {1, 0, 0, 0} gives 1.
            r |= (bytes[n + i] & 0xff) << (8 * i);
        }
        return r;
    }
}
