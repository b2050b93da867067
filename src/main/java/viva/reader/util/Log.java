package viva.reader.util;

/**
 * 日志：与 VivaLog 是同一个工具，沿用 VivaLog 的全部方法
 */
public class Log extends VivaLog {
}
