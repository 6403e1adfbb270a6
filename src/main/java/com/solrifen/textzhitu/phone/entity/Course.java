/*
 * Mutable record of one course as shown in a list, holding ids, session, display text, teacher and
 * school, dates, week counts, progress and counters in public fields. Many fields share names with
 * the my_course column constants in DbHelper. toPrint reports only id, name, cover url and
 * progress.
 */
package com.solrifen.textzhitu.phone.entity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @description 封装课程
 */
public class Course {
    public String id;
    public String courseCoverUrl;
    public String courseName;
    /**
     * Starts as an empty list, so callers can add tags without a null check.
     */
    public List<String> tags = new ArrayList<String>();
    public int progress;
    public boolean selected;

    public String courseSessionId;
    public String courseSessionName;
    public String courseVideoUrl;
    public int status;
    public String teacherName;
    public String teacherHeadUrl;
    public int courseCount;
    public int learnCount;
    public String courseSchoolName;
    public String courseStartDate;
    public String leftTime;
    public String endDate;
    public int courseTotalWeek;
    public int courseElapsedWeek;
    public long userId;
    public int downloadNum;


    public Course() {
    }

    public Course(String courseName){
        this.courseName=courseName;
    }

    public String toPrint() {
        return "id= " + id + ", courseName= " + courseName
                + ", courseCoverUrl= " + courseCoverUrl + ", progress= "
                + progress + "; ";
    }
}
