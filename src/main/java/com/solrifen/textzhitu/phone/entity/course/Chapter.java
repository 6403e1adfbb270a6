/*
 * Serializable record for one chapter of a course, identified by user, course, session and chapter
 * ids, with its sections nested in a list. The section list starts as null until a caller assigns
 * it. toPrint shows only number, name and size.
 */
package com.solrifen.textzhitu.phone.entity.course;

import java.io.Serializable;
import java.util.List;

public class Chapter implements Serializable {

    private static final long serialVersionUID = 1L;
    public long userId;
    public String courseId;
    public List<Section> section;
    public String courseSessionId;
    public String chapterId;
    public String chapterNo;
    public String chapterName;
    public int size;
    public int bestScore;
    public String ChartOrder;

    public Chapter() {
    }

    public Chapter(long userId, String courseId) {
        this.userId = userId;
        this.courseId = courseId;
    }

    public String toPrint() {
        return "chapterNo= " + chapterNo + ", chapterName= " + chapterName
                + ", size= " + size + "; ";
    }
}
