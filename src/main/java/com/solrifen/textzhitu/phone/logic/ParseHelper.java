/*
 * Turns a JSON array of course packages into Course objects appended to the caller's list. It
 * reads the package id, name and session, the cover and preview video addresses, and the course
 * and learner counts. Absent fields come back as "" or 0 from the opt getters, and the list is
 * added to, not cleared.
 */
package com.solrifen.textzhitu.phone.logic;

import com.solrifen.textzhitu.phone.entity.Course;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseHelper {

	/**
	 * 解析课程包列表，每个课程包一个 Course；封面和片花取数组的第一项
	 */
	public static void parseNewCourses(JSONArray array, List<Course> list) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject pJson = array.optJSONObject(i);
			Course course = new Course();
			course.id = pJson.optString("packageId");
			course.courseName = pJson.optString("packageName");
			course.courseSessionId = pJson.optString("sessionId");
			course.courseCoverUrl = first(pJson.optJSONArray("coverUrl"));
			course.courseVideoUrl = first(pJson.optJSONArray("videoUrl"));
			course.courseCount = pJson.optInt("courseCount");
			course.learnCount = pJson.optInt("learnCount");
			list.add(course);
		}
	}

	/**
	 * Takes element 0 of an address array, or "" when the array is missing or empty, so the cover
	 * and video fields always get a string.
	 */
	private static String first(JSONArray urls) {
		return urls != null && urls.length() != 0 ? urls.optString(0) : "";
	}
}
