package viva.reader.classlive.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The viewer's entry to a live class room: the room id, its teacher and students, and the viewer's
 * own id, role and room token.
 */
public class ClassRoomMessageBean implements Serializable {
	/**
	 * The public fields are written directly, with no accessors for id, Students or startVideo.
	 */
	public int id;
	public long teacherId;
	public String role;
	public List<ClassRoomStuMessageBean> Students;
	public boolean startVideo;
	private long userId;
	private String token;
	/**
	 * teacher and student are flags set apart from role, and nothing here keeps them consistent
	 * with each other.
	 */
	private boolean teacher;
	private boolean student;

	public long getTeacherId() {
		return teacherId;
	}

	public String getRole() {
		return role;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isTeacher() {
		return teacher;
	}

	public void setTeacher(boolean teacher) {
		this.teacher = teacher;
	}

	public boolean isStudent() {
		return student;
	}

	public void setStudent(boolean student) {
		this.student = student;
	}
}
