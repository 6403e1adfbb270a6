/*
 * Content-list entry for a chapter that reports TYPE_CHAPTER from getType. Unlike Chapter, it
 * stores chapterId as a long and holds no nested sections.
 */
package com.solrifen.textzhitu.phone.entity.course;

public class ShowChapter implements IContnet {
    public long userId;
    public String courseId;
    public long chapterId;
    public String chapterNo;
    public String chapterName;
    public int size;
    public int bestScore;

    public ShowChapter() {
    }

    public ShowChapter(long userId, String courseId) {
        this.userId = userId;
        this.courseId = courseId;
    }

    public String toPrint() {
        return "chapterNo= " + chapterNo + ", chapterName= " + chapterName
                + ", size= " + size + "; ";
    }

    @Override
    public int getType() {
        return TYPE_CHAPTER;
    }
}
