/*
 * Holds a teacher's nickname and head portrait; each getter returns an empty string whenever
 * StringUtil.isEmpty reports the field as empty, and returns the stored value otherwise.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

import viva.reader.util.StringUtil;

public class TeacherBean implements Serializable{
	public String nickName;
	public String headPortrait;
	@Override
	public String toString() {
		return "TeacherBean{" +
				"nickName='" + nickName + '\'' +
				", headPortrait='" + headPortrait + '\'' +
				'}';
	}

	public String getNickName() {
		return !StringUtil.isEmpty(nickName)?nickName:"";
	}

	public String getHeadPortrait() {
		return !StringUtil.isEmpty(headPortrait)?headPortrait:"";
	}
}
