/*
 * Describes a student linked to a work item; the nickname, head portrait and area getters return
 * an empty string for null, while getStudentId returns the raw value.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class StudentBean implements Serializable{
	/**
	 * 学生id
	 */
	public String studentId;
	/**
	 * 昵称
	 */
	public String nickName;
	/**
	 * 学生头像图片地址
	 */
	public String headPortrait;
	/**
	 * 地域名称（XX省XX市）
	 */
	public String areaName;
	@Override
	public String toString() {
		return "StudentBean{" +
				"studentId=" + studentId +
				", nickName='" + nickName + '\'' +
				", headPortrait='" + headPortrait + '\'' +
				", areaName='" + areaName + '\'' +
				'}';
	}
	/**
	 * Unlike the other getters here, this returns null when studentId was never set.
	 */
	public String getStudentId() {
	    return studentId;
	}

	public String getNickName() {
	    return nickName==null?"":nickName;
	}
	public String getHeadPortrait() {
	    return headPortrait==null?"":headPortrait;
	}
	public String getAreaName() {
	    return areaName==null?"":areaName;
	}
}
