/*
 * Content-list entry for a section that reports TYPE_SECTION from getType. sectionId is a long
 * here while chapterId stays a String. toPrint labels the number with the field's own spelling,
 * secitonNo.
 */
package com.solrifen.textzhitu.phone.entity.course;

public class ShowSection implements IContnet {
    public long userId;
    public String courseId;
    public String chapterId;
    public long sectionId;
    public String secitonNo;
    public String sectionName;
    public int size;
    public int bestScore;

    public ShowSection() {
    }

    public ShowSection(long userId, String courseId) {
        this.userId = userId;
        this.courseId = courseId;
    }

    public String toPrint() {
        return "secitonNo= " + secitonNo + ", sectionName= " + sectionName
                + ", size= " + size + "; ";
    }

    @Override
    public int getType() {
        return TYPE_SECTION;
    }

}
