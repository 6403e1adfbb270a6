/*
 * Content-list entry for a chapter test that reports TYPE_TEST from getType. It repeats the
 * chapter number, name, size and best score, with chapterId as a long. It can also hold a full
 * Chapter through setChapter and getChapter.
 */
package com.solrifen.textzhitu.phone.entity.course;

/**
 * 章节测试实体
 * */

public class ShowTest implements IContnet{
    public long userId;
    public String courseId;
    public long chapterId;
    public String chapterNo;
    public String chapterName;
    public int size;
    public int bestScore;
    /**
     * Null until setChapter stores the given reference.
     */
    private Chapter chapter;

    public ShowTest() {
    }

    public ShowTest(long userId, String courseId) {
        this.userId = userId;
        this.courseId = courseId;
    }

    public String toPrint() {
        return "chapterNo= " + chapterNo + ", chapterName= " + chapterName
                + ", size= " + size + "; ";
    }

    @Override
    public int getType() {
        return TYPE_TEST;
    }

    /**
     * @param cha {@link #chapter}
     */
    public void setChapter(Chapter cha) {
        chapter = cha;
    }

    /**
     * @return {@link #chapter}
     */
    public Chapter getChapter() {
        return chapter;
    }
}
