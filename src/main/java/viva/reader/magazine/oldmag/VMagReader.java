package viva.reader.magazine.oldmag;

/**
 * Random-access byte source for a magazine file. Implementations return null instead of throwing.
 */
public interface VMagReader {
	
	/**
	 * 
	 * @param offset 开始字节
	 * @param length 总字节数
	 * @return 字节数组，异常时返回null 
	 */
	public byte[] getBytes(int offset, int length);

}
