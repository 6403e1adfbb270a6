/*
 * Mutable record for a section within a chapter, keyed by user, course, chapter and session ids.
 * Its lectures list starts as null. toPrint shows only the section name.
 */
package com.solrifen.textzhitu.phone.entity.course;

import java.util.List;

public class Section {
    public long userId;
    public String courseId;
    public String chapterId;
    public String courseSessionId;
    public String sectionId;
    public String sectionNo;
    public String sectionOrder;
    public String sectionName;
    public int size;
    public List<Lecture> lectures;

    public Section() {
    }

    public Section(long userId, String courseId, String chapterId) {
        this.userId = userId;
        this.courseId = courseId;
        this.chapterId = chapterId;
    }

    public String toPrint() {
        return "sectionName= " + sectionName + ", " + "; ";
    }
}
