/*
 * Serializable holder for a course's full detail, including sign-up, study and validity date
 * ranges, pricing, progress, the last lecture and position, teachers, attributes, a schedule and
 * chapters. Most values are Strings, including counts and week numbers. The four constructors set,
 * in turn, the id, then the name, then the session id and media urls, leaving everything else at
 * its default. attributes, teachers and courses start as empty collections, while chapters starts
 * as null.
 */
package com.solrifen.textzhitu.phone.entity.course;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 课程详细信息
 */
public class CourseInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String courseName;
    public String courseCoverUrl;
    public String courseVideoUrl;
    public String courseCount;
    public String learnCount;
    public String startDate;
    public String endDate;
    public String leftTime;
    public String hourPerWeek;
    public String signupleftTime;
    public String studyStartDate;
    public String studyEndDate;
    public String studyLeftTime;
    public String vaildStartDate;
    public String vaildEndDate;
    public String vaildLeftTime;
    public String courseLanguage;
    public String captionLanguage;
    public String totalWeek;
    public String elapsedWeek;
    public String price;
    public boolean coupons;
    public String studentPrice;
    public String tjurl;
    public String lastLectureId;
    public String lastPosition;
    public String start;
    public String end;
    public int progress;
    public int status;
    /**
     * Each entry is a String-to-String map; the list starts empty rather than null.
     */
    public List<Map<String, String>> attributes = new ArrayList<Map<String, String>>();// 属性
    public List<Teacher> teachers = new ArrayList<Teacher>();// 老师列表
    /**
     * LinkedHashMap keeps keys in insertion order, so iterating the schedule returns groups in the
     * order they were added.
     */
    public Map<String, List<Course>> courses = new LinkedHashMap<String, List<Course>>();// 课表信息
    public List<Chapter> chapters;// 课程正文
    public String sessionId;
    public String sessionName;
    public boolean selected; // 是否被选中
    public boolean isStar=false; //是否是收藏状态



    public  CourseInfo(){

    }
    public CourseInfo(String id) {
        this.id = id;
    }

    public CourseInfo(String id, String courseName) {
        this.id = id;
        this.courseName = courseName;
    }

    public CourseInfo(String id, String courseName, String sessionId,
                      String courseCoverUrl, String courseVideoUrl) {
        this.id = id;
        this.courseName = courseName;
        this.sessionId = sessionId;
        this.courseCoverUrl = courseCoverUrl;
        this.courseVideoUrl = courseVideoUrl;
    }

    public String toPrint() {
        return "id= " + id + ", courseName= " + courseName + "; ";
    }
}
