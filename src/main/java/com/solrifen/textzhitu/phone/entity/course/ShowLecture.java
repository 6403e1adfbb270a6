/*
 * Content-list entry for a lecture that reports TYPE_LECTURE from getType. It keeps its own ids,
 * url, file path, durations and status. It can also hold a linked Lecture and a DownloadInfo
 * through its setters; both references start as null and are stored as given.
 */
package com.solrifen.textzhitu.phone.entity.course;

import com.solrifen.textzhitu.phone.entity.DownloadInfo;

public class ShowLecture implements IContnet {
    public String uid;
    public String vid;
    public long chapterId;
    public String chapterNo;
    public long userId;
    /**
     * A long here, whereas Lecture keeps lectureId as a String.
     */
    public long lectureId;
    public String nodeId;
    public String lectureNo;
    public String lectureName;
    public int lectureNum;
    public String url;
    public String filePath;
    public int duration;
    public int downStatus;
    public int status;

    public int isOver;
    public long start;
    public long end;
    public int myDuration;
    public int maxDuration;
    public int sortId;
    public int isUpdate;
    public String introduction;
    public int contentType;
    private DownloadInfo downloadInfo;

    public ShowLecture() {
    }

    public ShowLecture(long chapterId, long userId) {
        this.chapterId = chapterId;
        this.userId = userId;
    }

    public String toPrint() {
        return "lectureId= " + lectureId + ", lectureName= " + lectureName
                + ", contentType= " + contentType + ", downStatus= "
                + downStatus + ", uid= " + uid + ", vid= " + vid + ", url= "
                + url + ", filePath= " + filePath + ", duration= " + duration
                + "; ";
    }

    @Override
    public int getType() {
        return TYPE_LECTURE;
    }

    /**
     * Linked Lecture record, null until setLecture is called.
     */
    private Lecture lecture;

    /**
     * @param lec {@link #lecture}
     */
    public void setLecture(Lecture lec) {
        lecture = lec;
    }

    /**
     * @return {@link #lecture}
     */
    public Lecture getLecture() {
        return lecture;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    /**
     * Returns the stored DownloadInfo when one is set. Otherwise it returns a new DownloadInfo
     * that is not stored, so each such call yields a fresh object and changes made to it are not
     * kept.
     */
    public DownloadInfo getDownloadInfoNotNull() {
        return downloadInfo != null ? downloadInfo : new DownloadInfo();
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }


}
