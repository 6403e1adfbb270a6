package com.solrifen.textzhitu.phone.entity.course;

/**
 * @description 定义课程中正文章节的接口类
 */
public interface IContnet {
    /**
     * Interface fields are implicitly public static final. The four values must stay distinct
     * because getType tells row kinds apart.
     */
    static int TYPE_CHAPTER = 0;
    static int TYPE_LECTURE = 1;
    static int TYPE_TEST = 2;
    static int TYPE_SECTION = 3;

    /**
     * @return {@link #TYPE_CHAPTER} or {@link #TYPE_LECTURE} or {@link #TYPE_TEST}or{@link #TYPE_SECTION}
     */
    int getType();
}
