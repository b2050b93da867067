package viva.reader.util;

/**
 * 二进制数据读取工具：与 BytesUtilService 是同一个工具，沿用其全部方法
 */
public class BytesUtil extends BytesUtilService {
}
