/*
 * Serializable record of one course in a package, with id, name, session id, cover address and
 * type set through plain setters or the public fields. MyExpandableListViewAdapter shows its
 * courseName and coverUrl.
 */
package com.solrifen.textzhitu.phone.entity.course;

import java.io.Serializable;

/**
 * 课程包中的一门课程
 */
public class Course implements Serializable {
	private static final long serialVersionUID = 1L;
	public String courseId;
	public String courseName;
	public String sessionId;
	public String coverUrl;
	public String type;

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setType(String type) {
		this.type = type;
	}
}
