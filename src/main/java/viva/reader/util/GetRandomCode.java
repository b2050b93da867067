/*
 * Builds a random code from a fresh UUID and a count passed in by the caller, which is also stored
 * through VivaApplication.config. The 32 hex digits are cut into four 8-digit chunks. From each
 * chunk's value the character code of one letter of viva_2 is subtracted, and the result is
 * written back as hex padded with x. These joined pieces are reversed and shifted by add. The code
 * is that shifted text, then v, the count, i, and each original chunk reversed.
 */
package viva.reader.util;

import java.util.UUID;

import viva.reader.app.VivaApplication;

public class GetRandomCode {
	/*
	 * 随机码：将随机UUID分段变换后，与记录的失败回传次数拼接生成
	 */
	private String[] uStr = new String[4];
	private final char[] viva_2 = {'v', 'i', 'v' ,'a'};
	private final int aveCount = 8;

	public String createCode(long errorBackCount) {
		VivaApplication.config.setErrorBackCount(errorBackCount);
		String uuid = getUUID();
		for (int i = 0; i < uStr.length; i++) {
			if (i < uStr.length - 1) {
				uStr[i] = uuid.substring(i * aveCount,
						(i + 1) * aveCount);
			} else {
				uStr[i] = uuid.substring(i * aveCount,
						uuid.length());
			}
		}
		
		StringBuffer s1 = new StringBuffer();
		StringBuffer s2 = new StringBuffer();
		StringBuffer s3 = new StringBuffer();
		
		for (int i = 0; i < uStr.length; i++) {
			Long la = Long.parseLong(uStr[i], 16);
			la = la - viva_2[i];
			String s = Long.toHexString(la);
			int padCount = 8 - s.length();
			if (padCount > 0) {
				for (int j = 0; j < padCount; j++) {
					s = s + "x";
				}
			}
			s1.append(s);
			String temp = uStr[i];
			int tempPadCount = 8 - temp.length();
			if (tempPadCount > 0) {
				for (int j = 0; j < tempPadCount; j++) {
					temp = temp + "x";
				}
				String tempStr = trans(temp);
				s2.append(tempStr);
			}
			else
			{
				String tempStr = trans(temp);
				s2.append(tempStr);
			}
		}
		String result = add(trans(s1.toString()));
		s3.append(result).append("v").append(errorBackCount).append("i").append(s2.toString());
		return s3.toString();
	}

	private String trans(String s) {
		char[] cs = s.toCharArray();
		char c;
		for (int i = 0; i < cs.length / 2; i++) {
			c = cs[i];
			cs[i] = cs[cs.length - i - 1];
			cs[cs.length - i - 1] = c;
		}
		return new String(cs);
	}


	private String getUUID() {
		String s = UUID.randomUUID().toString();
		// 去掉“-”符号
		return s.replaceAll("-", "");
	}
	
	/**
	 * Maps each character: x becomes y, f becomes g, and every other hex digit goes up by one, so
	 * 9 becomes a and a becomes b.
	 */
	public String add(String code) {
		StringBuffer s1 = new StringBuffer();
		for (int i = 0, len = code.length(); i < len; i++) {
			String temp = code.substring(i, i + 1);
			if ("x".equals(temp)) {
				s1.append("y");
				continue;
			}
			int in = Integer.parseInt(temp, 16);
			if (in > 14) {
				s1.append("g");
				continue;
			}
			in++;
			s1.append(Integer.toHexString(in));
		}
		return s1.toString();
	}

}
