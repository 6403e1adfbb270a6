package com.solrifen.textzhitu.phone.entity.course;

import java.util.List;
import java.util.Map;

/**
 * Mutable record of one lecture item within a course, chapter and section, holding playback
 * position, status and download state. Most fields match lecture-table columns in DbHelper.
 * Download state comes in two parallel sets: downStatus, start, end and filePath, and a cache set
 * of four fields.
 */
public class Lecture {
    public long userId;
    public String courseId;
    public String chapterNo;
    public String chapterId;
    public String sectionNo;
    public String sectionId;
    public String lectureId;
    public String lectureName;
    public String courseSesstionId;
    public String lectureOrder;
    public int itemType;
    public int meta;
    public int lastPos;
    public int maxPos;
    public int isUpdate;
    public int status;
    public int downStatus;
    public int isOver;
    /**
     * start and end are long, while cacheStart and cacheEnd below are int.
     */
    public long start;
    public long end;
    public String filePath;

    public int cacheDownStatus ;
    public int cacheStart;
    public int cacheEnd;
    public String cacheFilePath;

    public String url;
    public String accessFlag;
    /**
     * Has no lecture-table column and starts as null.
     */
    public List<Map<String, String>> subList;

    public Lecture() {
    }

    /**
     * Sets only the four parent ids; lectureId, url and all status fields stay at their defaults.
     */
    public Lecture(long userId, String courseId, String chapterId, String sectionId) {
        this.userId = userId;
        this.courseId = courseId;
        this.chapterId = chapterId;
        this.sectionId = sectionId;
    }

    public String toPrint() {
        return "lectureId= " + lectureId + ", lectureName= " + lectureName
                + ", contentType= " + itemType + ", downStatus= "
                + downStatus + ", url= " + url + ", filePath= " + filePath
                + ", meta= " + meta + "; ";
    }
}
